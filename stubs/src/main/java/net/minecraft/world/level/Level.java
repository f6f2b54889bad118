// Stand-in for Minecraft's Level: blocks, block entities, entities and time of one world, with the game's update rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

import standin.World;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final World world;

    protected Level(World world, boolean clientSide) {
        this.world = world;
        this.isClientSide = clientSide;
    }

    public World world() {
        return world;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return world.state(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return world.blockEntity(pos);
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        return world.isLoaded(pos);
    }

    @Override
    public long getGameTime() {
        return world.gameTime();
    }

    public RecipeManager getRecipeManager() {
        return world.recipes();
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public int getMaxBuildHeight() {
        return World.MAX_Y + 1;
    }

    /**
     * Puts a state at a position: the old block's onRemove, the new one's onPlace, its block entity made, kept or
     * dropped, then neighbours told (flag 1) and their shapes updated (unless flag 16).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) {
            return false;
        }
        pos = pos.immutable();
        BlockState old = world.state(pos);
        if (old == state) {
            return false;
        }
        world.put(pos, state);
        if (!isClientSide) {
            old.onRemove(this, pos, state, false);
        } else if (old.hasBlockEntity() && !old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (!isClientSide) {
            state.onPlace(this, pos, old, false);
        }
        if (state.hasBlockEntity() && world.state(pos) == state) {
            BlockEntity existing = world.blockEntity(pos);
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if (!old.is(state.getBlock()) || old.hasBlockEntity() != state.hasBlockEntity()) {
            world.invalidate(pos);
        }
        // Flag 1 here never leads to the comparator update the game makes when the new state has
        // an analog output signal. Flag 2 never reaches sendBlockUpdated, which the game calls to
        // pass the change on.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(pos, old.getBlock());
        }
        // There is no depth limit here, while the game stops chained shape updates after 512
        // levels.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (isLoaded(next)) {
                    BlockState neighbour = world.state(next);
                    BlockState updated = neighbour.updateShape(direction.getOpposite(), world.state(pos), this, next, pos);
                    // As the game's Block.updateOrDestroy: a neighbour turned to air is destroyed with its drops (the
                    // flags passed on here never suppress them).
                    if (updated != neighbour) {
                        if (updated.isAir()) {
                            destroyBlock(next, true);
                        } else {
                            setBlock(next, updated, flags & ~(Block.UPDATE_NEIGHBORS | 32));
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // Always sets air and ignores movedByPiston, while the game leaves the position's fluid
        // behind as a block and passes the piston flag on.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks a block as a player with a pickaxe would, dropping what its loot table names when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // Drops come from the world's drops(state). The game also plays the break effect and, as
        // in removeBlock, leaves the position's fluid in place rather than air.
        if (drop) {
            world.drops(state).forEach(stack -> Block.popResource(this, pos, stack));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // There is no check that the state at the position has a block entity, while the game
        // refuses such a block entity with a warning.
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity old = world.blockEntity(pos);
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        world.putBlockEntity(pos, blockEntity);
        blockEntity.onLoad();
        world.invalidate(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = world.removeBlockEntity(pos);
        if (removed != null) {
            removed.setRemoved();
            world.invalidate(pos);
        }
    }

    public void updateNeighborsAt(BlockPos pos, Block from) {
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (isLoaded(next)) {
                world.state(next).handleNeighborChanged(this, next, from, pos, false);
            }
        }
    }

    /**
     * Only the block's own signal, while the game's getSignal also counts the strong power a
     * conducting block receives from its neighbours.
     */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // except is ignored, so the sound is played for everyone, while the game leaves that
        // player out.
        world.playSound(pos, sound, source, volume, pitch);
    }

    /**
     * Empty here, while in the game this passes the change on to clients and renderers.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
        world.markDirty(pos);
    }

    public void invalidateCapabilities(BlockPos pos) {
        world.invalidate(pos);
    }

    /** The version of a position's capabilities; it changes whenever they may have. */
    public long capabilityVersion(BlockPos pos) {
        return world.capabilityVersion(pos);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, @Nullable BlockEntity be, C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    public boolean addFreshEntity(Entity entity) {
        // Always true here, while in the game adding an entity can fail and return false.
        world.addEntity(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : world.entities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        return world.entities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }
}
