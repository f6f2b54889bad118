/*
 * Hosts one managed AE2 grid node per placed ME port so that an ME network can connect to the
 * block from any side. The constructor builds the node with a save callback and, for a dense port,
 * the dense-capacity flag. placedBy records the owning player. onLoad creates the node in the
 * world on the server only, and setRemoved or onChunkUnloaded destroys it again. The node's state
 * is written into and read from the block entity's own NBT tag, and any change the node reports
 * marks the block entity changed so it gets saved.
 */
package com.obnerel.chipfoundry.ae2integration;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;

import com.obnerel.chipfoundry.cleanroom.CleanroomMePortBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The block entity of both ME ports: its own in-world grid node host, so an ME network reaches
 * through the cleanroom hull. The dense port carries dense capacity.
 */
public class MePortBlockEntity extends BlockEntity implements IInWorldGridNodeHost, CleanroomMePortBlock.PlacedBy {
    private final IManagedGridNode node;

    public MePortBlockEntity(BlockPos pos, BlockState state) {
        super(Ae2Integration.ME_PORT_BE.get(), pos, state);
        // When the block is not a CleanroomMePortBlock, dense is false and the node gets an empty
        // flag array, so it has ordinary capacity.
        boolean dense = state.getBlock() instanceof CleanroomMePortBlock port && port.dense();
        // A node change that needs saving marks the block entity.
        node = GridHelper.createManagedNode(this, (MePortBlockEntity port, IGridNode changed) -> port.setChanged())
                .setFlags(dense ? new GridFlags[] {GridFlags.DENSE_CAPACITY} : new GridFlags[0])
                .setInWorldNode(true);
    }

    public IManagedGridNode node() {
        return node;
    }

    @Nullable
    @Override
    public IGridNode getGridNode(Direction dir) {
        // The direction is ignored, so every side exposes the same node, which may be null as the
        // annotation allows.
        return node.getNode();
    }

    @Override
    public void placedBy(LivingEntity placer) {
        // A placer that is not a player leaves the node without an owner.
        if (placer instanceof Player player) {
            node.setOwningPlayer(player);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The node joins the world only on the server.
        if (level != null && !level.isClientSide) {
            node.create(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroying the node here and on chunk unload takes it out of the grid; onLoad creates it
        // again when the chunk comes back.
        node.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        node.destroy();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The node stores its data in the same tag as the block entity, and loadAdditional reads
        // it back from there.
        node.saveToNBT(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        node.loadFromNBT(tag);
    }
}
