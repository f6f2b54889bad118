// Stand-in for NeoForge's SizedIngredient: an ingredient with a count.
package net.neoforged.neoforge.common.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record SizedIngredient(Ingredient ingredient, int count) {
    /** The ingredient's fields inline with an optional "count" (default 1). */
    public static final Codec<SizedIngredient> FLAT_CODEC = new Codec<>() {
        @Override
        public DataResult<SizedIngredient> parse(JsonElement json) {
            if (!json.isJsonObject()) {
                return DataResult.error(() -> "Not a sized ingredient: " + json);
            }
            JsonObject fields = json.getAsJsonObject().deepCopy();
            JsonElement count = fields.remove("count");
            if (count != null && (!count.isJsonPrimitive() || count.getAsInt() <= 0)) {
                return DataResult.error(() -> "Count must be positive: " + count);
            }
            return Ingredient.CODEC_NONEMPTY.parse(fields).map(i -> new SizedIngredient(i, count == null ? 1 : count.getAsInt()));
        }

        @Override
        public DataResult<JsonElement> encodeStart(SizedIngredient value) {
            return Ingredient.CODEC_NONEMPTY.encodeStart(value.ingredient).map(json -> {
                JsonObject fields = json.getAsJsonObject();
                if (value.count != 1) {
                    fields.addProperty("count", value.count);
                }
                return fields;
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.of(
            (buf, sized) -> {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, sized.ingredient);
                buf.writeVarInt(sized.count);
            },
            buf -> new SizedIngredient(Ingredient.CONTENTS_STREAM_CODEC.decode(buf), buf.readVarInt()));

    public ItemStack[] getItems() {
        return Arrays.stream(ingredient.getItems()).map(s -> s.copyWithCount(count)).toArray(ItemStack[]::new);
    }

    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }
}
