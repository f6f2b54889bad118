// Stand-in for NeoForge's SizedFluidIngredient: a fluid ingredient with an amount in millibuckets.
package net.neoforged.neoforge.fluids.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.fluids.FluidStack;

public record SizedFluidIngredient(FluidIngredient ingredient, int amount) {
    /** The ingredient's fields inline, plus "amount". */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = new MapCodec<SizedFluidIngredient>() {
        @Override
        public DataResult<SizedFluidIngredient> decode(JsonObject input) {
            // A missing amount is an error here, whereas NeoForge's flat codec falls back to 1000
            // millibuckets.
            if (!input.has("amount") || !input.get("amount").isJsonPrimitive() || input.get("amount").getAsInt() <= 0) {
                return DataResult.error(() -> "A sized fluid ingredient needs a positive amount: " + input);
            }
            return FluidIngredient.MAP_CODEC.decode(input).map(i -> new SizedFluidIngredient(i, input.get("amount").getAsInt()));
        }

        @Override
        public DataResult<JsonObject> encode(SizedFluidIngredient value, JsonObject into) {
            into.addProperty("amount", value.amount);
            return FluidIngredient.MAP_CODEC.encode(value.ingredient, into);
        }
    }.codec();

    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.of(
            (buf, sized) -> {
                // The ingredient goes over the wire as JSON text, unlike NeoForge, which writes it
                // with the ingredient's own stream codec.
                buf.writeUtf(FluidIngredient.MAP_CODEC.encode(sized.ingredient, new JsonObject()).getOrThrow().toString());
                buf.writeVarInt(sized.amount);
            },
            buf -> {
                JsonObject fields = com.google.gson.JsonParser.parseString(buf.readUtf()).getAsJsonObject();
                return new SizedFluidIngredient(FluidIngredient.MAP_CODEC.decode(fields).getOrThrow(), buf.readVarInt());
            });

    public FluidStack[] getFluids() {
        return Arrays.stream(ingredient.getStacks()).map(s -> s.copyWithAmount(amount)).toArray(FluidStack[]::new);
    }
}
