// Stand-in for Jade's BlockAccessor: an aimed block, its state and block entity.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    BlockState getBlockState();

    @Nullable
    BlockEntity getBlockEntity();

    BlockPos getPosition();

    /**
     * Jade's builder also sets the level, the player and the server data, which this one cannot.
     */
    interface Builder {
        Builder from(BlockAccessor accessor);

        Builder blockState(BlockState state);

        Builder blockEntity(BlockEntity blockEntity);

        Builder hit(BlockHitResult hit);

        BlockAccessor build();
    }
}
