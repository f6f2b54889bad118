// Stand-in for Minecraft's BuiltInRegistries: one registry per key, items, blocks and fluids defaulted.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    /**
     * Vanilla BuiltInRegistries has no fluid type registry; NeoForge keeps fluid types in
     * NeoForgeRegistries.FLUID_TYPES, and this stub files them here beside the vanilla ones.
     */
    public static final Registry<FluidType> FLUID_TYPE = create(NeoForgeRegistries.Keys.FLUID_TYPES, null);
    public static final Registry<Fluid> FLUID = create(Registries.FLUID, "empty");
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL, null);
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    static {
        // A block item makes its block answer asItem().
        ITEM.onRegister(item -> {
            if (item instanceof BlockItem blockItem) {
                Item.BY_BLOCK.put(blockItem.getBlock(), item);
            }
            return null;
        });
    }

    private BuiltInRegistries() {}

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, @Nullable String defaultPath) {
        Registry<T> registry = new Registry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        ALL.put(key, registry);
        return registry;
    }

    /** The registry behind a key, in the order the game binds them. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) ALL.get(key);
        if (registry == null) {
            throw new IllegalArgumentException("No registry " + key.location());
        }
        return registry;
    }

    public static Iterable<ResourceKey<?>> keys() {
        return ALL.keySet();
    }
}
