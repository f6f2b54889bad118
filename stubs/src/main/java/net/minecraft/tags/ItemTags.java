// Stand-in for Minecraft's ItemTags: creates item tag keys; WOOL is the one vanilla tag the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> WOOL = create(ResourceLocation.withDefaultNamespace("wool"));

    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation id) {
        return TagKey.create(Registries.ITEM, id);
    }
}
