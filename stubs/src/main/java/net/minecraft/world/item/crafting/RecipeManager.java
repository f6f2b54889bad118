// Stand-in for Minecraft's RecipeManager: reads data/<ns>/recipe/*.json through each serializer's codec.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    /** Replaces every recipe with those decoded from the given files; a file that fails is logged and skipped. */
    public void apply(Map<ResourceLocation, String> files) {
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        files.forEach((id, text) -> {
            // Any runtime exception while parsing is caught and logged, wider than the game, which
            // catches only its parse and argument errors.
            try {
                JsonElement json = JsonParser.parseString(text);
                DataResult<? extends Recipe<?>> recipe = decode(json);
                if (recipe.isError()) {
                    LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.error().get().message());
                } else {
                    loaded.put(id, new RecipeHolder<>(id, recipe.getOrThrow()));
                }
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        byId = loaded;
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static DataResult<? extends Recipe<?>> decode(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            return DataResult.error(() -> "Missing type");
        }
        ResourceLocation type = ResourceLocation.tryParse(json.getAsJsonObject().get("type").getAsString());
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(type);
        if (serializer == null) {
            return DataResult.error(() -> "Unknown recipe serializer " + json.getAsJsonObject().get("type"));
        }
        return serializer.codec().decode(json.getAsJsonObject());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values()) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        return found;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byId.values();
    }
}
