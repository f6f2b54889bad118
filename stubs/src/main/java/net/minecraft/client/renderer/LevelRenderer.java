// Stand-in for Minecraft's LevelRenderer: the packed light at a position, from the block's own light under full sky.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBlockState(pos).getLightEmission(), 15);
    }
}
