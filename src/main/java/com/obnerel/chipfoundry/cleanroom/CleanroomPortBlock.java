package com.obnerel.chipfoundry.cleanroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * A port block for the cleanroom multiblock: item, fluid and energy requests on a face are
 * passed through to the block on the opposite side of the port. It has no block entity —
 * {@link #registerCapabilities} binds the pass-through.
 */
public class CleanroomPortBlock extends Block {
    public CleanroomPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The port's logic is capability-driven and owns no state. Side-less queries get null. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event, Block port) {
        // A query on face side is forwarded to the block behind the port, asked on that same face.
        // For example, NORTH on a port at z=0 asks the block at z=1 on NORTH. A row of ports
        // therefore forwards along the line to the first block that is not a port.
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
                (level, pos, state, be, side) -> side == null ? null
                        : level.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(side.getOpposite()), side),
                port);
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, be, side) -> side == null ? null
                        : level.getCapability(Capabilities.EnergyStorage.BLOCK, pos.relative(side.getOpposite()), side),
                port);
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
                (level, pos, state, be, side) -> side == null ? null
                        : level.getCapability(Capabilities.FluidHandler.BLOCK, pos.relative(side.getOpposite()), side),
                port);
    }

    // The pass-through answer depends on the neighbours, so the level's cached capability
    // is dropped whenever this port is placed or removed or a neighbour changes, making it
    // re-resolve straightaway.
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only when the block itself changes, not on a mere state change of this port.
        if (!level.isClientSide && !oldState.is(state.getBlock())) level.invalidateCapabilities(pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!level.isClientSide && !newState.is(state.getBlock())) level.invalidateCapabilities(pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, fromPos, movedByPiston);
        // Any neighbour change can change what lies behind, so this invalidates unconditionally.
        if (!level.isClientSide) level.invalidateCapabilities(pos);
    }
}
