package com.obnerel.chipfoundry.cleanroom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Forge Energy port for a cleanroom hull: energy offered from outside goes into the room's
 * buffer, and any remainder is passed on to neighbouring blocks inside the room.
 * Extraction is never allowed — this is a feed.
 */
public class EnergyPortBlock extends Block {
    public EnergyPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** A receive-only face onto the cleanroom whose hull holds the port, seen from {@code side}. */
    private record Feed(Level level, BlockPos pos, @Nullable Direction side) implements IEnergyStorage {
        private @Nullable CleanroomControllerBlockEntity room() {
            return Cleanrooms.ofHull(level, pos);
        }

        private boolean inward(CleanroomControllerBlockEntity room) {
            // The neighbour on the queried face lies inside the room, so the caller is inside. A
            // side-less query is never inward.
            return side != null && room.contains(pos.relative(side));
        }

        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            CleanroomControllerBlockEntity room = room();
            // an inward-facing face accepts nothing
            if (room == null || amount <= 0 || passing || inward(room)) return 0;
            // The room buffer is filled first; only the remainder goes on. For example, with 1000
            // offered and 600 buffered, the first inside neighbour is offered 400.
            int taken = room.energy().receiveEnergy(amount, simulate);
            // pass-through: offer the remainder to every neighbour inside the room.
            // Reentry guarded because a neighbour we query may in turn be another port.
            passing = true;
            try {
                for (Direction out : Direction.values()) {
                    if (taken >= amount) break;
                    BlockPos adjacent = pos.relative(out);
                    // Only positions inside the room are offered energy, so the outside source is
                    // never fed back.
                    if (!room.contains(adjacent)) continue;
                    IEnergyStorage neighbor = level.getCapability(
                            Capabilities.EnergyStorage.BLOCK, adjacent, out.getOpposite());
                    if (neighbor != null && neighbor.canReceive())
                        taken += neighbor.receiveEnergy(amount - taken, simulate);
                }
            } finally {
                // Cleared in finally so an exception from a neighbour cannot leave every feed
                // refusing energy.
                passing = false;
            }
            // simulate is passed to the buffer and each neighbour, so a simulated call reports
            // what a real one would take.
            return taken;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0; // a feed is never a source
        }

        @Override
        public int getEnergyStored() {
            CleanroomControllerBlockEntity room = room();
            return room == null ? 0 : room.energy().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            CleanroomControllerBlockEntity room = room();
            return room == null ? 0 : room.energy().getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            // an inward face is not a connection
            CleanroomControllerBlockEntity room = room();
            return room == null || !inward(room);
        }

        /** The block face this feed answers through, or null for a side-less query. */
        @org.jetbrains.annotations.Nullable
        public Direction side() {
            return side;
        }
    }

    /** Re-entrancy guard for the pass-through. */
    private static boolean passing = false;

    /** Drop the level's cached capability when this port is placed or removed, same
     *  pattern as {@link CleanroomPortBlock}. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!level.isClientSide && !oldState.is(state.getBlock())) level.invalidateCapabilities(pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        if (!level.isClientSide && !newState.is(state.getBlock())) level.invalidateCapabilities(pos);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event, Block port) {
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, be, side) -> new Feed(level, pos.immutable(), side), port);
    }

}
