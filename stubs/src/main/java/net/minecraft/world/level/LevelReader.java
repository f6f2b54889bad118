// Stand-in for Minecraft's LevelReader: a block getter that knows what is loaded.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean isLoaded(BlockPos pos);
}
