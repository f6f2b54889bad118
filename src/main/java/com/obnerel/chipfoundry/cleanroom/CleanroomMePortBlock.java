package com.obnerel.chipfoundry.cleanroom;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cleanroom port block whose block entity is supplied through the {@link Factory} handoff.
 * Without a registered factory it has no block entity at all.
 */
public class CleanroomMePortBlock extends Block implements EntityBlock {
    /** Creates the block entity on demand. */
    public interface Factory {
        BlockEntity create(BlockPos pos, BlockState state);
    }

    /**
     * Volatile, so a factory set on one thread is seen by block creation on another.
     */
    @Nullable
    public static volatile Factory factory;

    /** Implemented by the block entity: called when the block is placed by an entity. */
    public interface PlacedBy {
        void placedBy(LivingEntity placer);
    }

    private final boolean dense;

    public CleanroomMePortBlock(BlockBehaviour.Properties properties, boolean dense) {
        super(properties);
        this.dense = dense;
    }

    public boolean dense() {
        return dense;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Read once into a local so the null check and the call see the same factory.
        Factory make = factory;
        return make == null ? null : make.create(pos, state); // no block entity without a factory
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs only on the server, when an entity placed the block and its block entity implements
        // PlacedBy. With no factory there is no block entity and nothing happens.
        if (placer != null && !level.isClientSide && level.getBlockEntity(pos) instanceof PlacedBy placed)
            placed.placedBy(placer);
    }
}
