// Stand-in for Minecraft's Ingredient: accepts stacks of listed items or of item tags.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** One value ({"item": id} or {"tag": id}) or an array of them; an empty array is the empty ingredient. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public DataResult<Ingredient> parse(JsonElement json) {
            List<JsonElement> entries = new ArrayList<>();
            if (json.isJsonArray()) {
                json.getAsJsonArray().forEach(entries::add);
            } else {
                entries.add(json);
            }
            List<Value> values = new ArrayList<>();
            for (JsonElement entry : entries) {
                DataResult<Value> value = value(entry);
                if (value.isError()) {
                    return DataResult.error(() -> value.error().get().message());
                }
                values.add(value.getOrThrow());
            }
            return DataResult.success(new Ingredient(values));
        }

        @Override
        public DataResult<JsonElement> encodeStart(Ingredient ingredient) {
            JsonArray array = new JsonArray();
            for (Value value : ingredient.values) {
                JsonObject object = new JsonObject();
                if (value instanceof ItemValue item) {
                    object.addProperty("item", BuiltInRegistries.ITEM.getKey(item.item().getItem()).toString());
                } else if (value instanceof TagValue tag) {
                    object.addProperty("tag", tag.tag().location().toString());
                }
                array.add(object);
            }
            return DataResult.success(array.size() == 1 ? array.get(0) : array);
        }
    };
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(ingredient -> ingredient.values.isEmpty()
            ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ingredient));

    /**
     * Sends the ingredient as JSON text with tags kept as tags; the game sends the list of
     * matching item stacks, with tags already expanded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> buf.writeUtf(CODEC.encodeStart(ingredient).getOrThrow().toString()),
            buf -> CODEC.parse(com.google.gson.JsonParser.parseString(buf.readUtf())).getOrThrow());

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    private static DataResult<Value> value(JsonElement json) {
        if (!json.isJsonObject()) {
            return DataResult.error(() -> "Not an ingredient: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("item") && object.has("tag")) {
            return DataResult.error(() -> "An ingredient has an item or a tag, not both: " + json);
        }
        if (object.has("item")) {
            ResourceLocation id = ResourceLocation.tryParse(object.get("item").getAsString());
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return DataResult.error(() -> "Unknown item: " + object.get("item").getAsString());
            }
            return DataResult.success(new ItemValue(new ItemStack(BuiltInRegistries.ITEM.get(id))));
        }
        if (object.has("tag")) {
            ResourceLocation id = ResourceLocation.tryParse(object.get("tag").getAsString());
            return id == null ? DataResult.error(() -> "Bad tag: " + object.get("tag"))
                    : DataResult.success(new TagValue(ItemTags.create(id)));
        }
        return DataResult.error(() -> "An ingredient needs an item or a tag: " + json);
    }

    /**
     * Neither of these factories drops empty or air stacks, so such an entry keeps the ingredient
     * non-empty yet matches nothing; the game filters them out.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(item -> (Value) new ItemValue(new ItemStack(item))).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).map(stack -> (Value) new ItemValue(stack.copyWithCount(1))).toList());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack fails even the empty ingredient, which in the game matches an empty
        // stack.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        for (Value value : values) {
            if (value instanceof ItemValue item ? stack.is(item.item().getItem()) : stack.is(((TagValue) value).tag())) {
                return true;
            }
        }
        return false;
    }

    public ItemStack[] getItems() {
        List<ItemStack> stacks = new ArrayList<>();
        for (Value value : values) {
            if (value instanceof ItemValue item) {
                stacks.add(item.item().copy());
            } else {
                BuiltInRegistries.ITEM.tagged(((TagValue) value).tag()).forEach(item -> stacks.add(new ItemStack(item)));
            }
        }
        return stacks.toArray(ItemStack[]::new);
    }

    public Value[] getValues() {
        return values.toArray(Value[]::new);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The stand-in has no custom ingredient types. */
    public boolean isCustom() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ingredient other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Ingredient" + values;
    }

    public interface Value {
    }

    public record ItemValue(ItemStack item) implements Value {
        @Override
        public boolean equals(Object o) {
            return o instanceof ItemValue other && ItemStack.matches(item, other.item);
        }

        @Override
        public int hashCode() {
            return item.getItem().hashCode();
        }

        @Override
        public String toString() {
            return item.getItem().toString();
        }
    }

    public record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public String toString() {
            return "#" + tag.location();
        }
    }
}
