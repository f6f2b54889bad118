// Stand-in for Minecraft's BlockTags: creates block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static TagKey<Block> create(ResourceLocation id) {
        return TagKey.create(Registries.BLOCK, id);
    }
}
