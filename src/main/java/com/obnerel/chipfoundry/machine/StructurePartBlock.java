/*
 * A wall block for multiblock machines whose FORMED flag hides its model, enables random ticks and
 * sends right-clicks to a controller. A controller is found by scanning the 9x9x9 cube around the
 * part for a loaded, formed MachineBlockEntity that holds the position. Breaking a formed part
 * makes every formed machine in that cube recheck its structure, and a random tick clears FORMED
 * once no holder is found. Separately, link records a part-to-controller position per level and
 * linked reads it back, invalidating the part's capabilities whenever the recorded controller
 * changes.
 */
package com.obnerel.chipfoundry.machine;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * One block of a multiblock's walls. Once formed it is hidden and
 * right-clicking it opens the menu of the controller that holds it.
 */
public class StructurePartBlock extends Block {

    /**
     * Whether this block is part of a formed structure.
     */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    /**
     * How far around a part its controller is searched for.
     */
    private static final int REACH = 4;

    /**
     * True for the see-through variant, which hides faces shared with the same block, renders
     * unshaded and lets skylight pass down.
     */
    private final boolean glass;

    /**
     * Every part starts unformed, so it renders as a normal model until a controller marks it.
     */
    public StructurePartBlock(BlockBehaviour.Properties properties, boolean glass) {
        super(properties);
        this.glass = glass;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return state.getValue(FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // newState.is(this) skips the case where only a property of this same block changes, such
        // as FORMED being cleared, so no structure recheck is triggered then.
        if (!level.isClientSide && state.getValue(FORMED) && !newState.is(this)) {
            // A formed part is gone: nearby formed controllers recheck their structure.
            for (BlockPos near : BlockPos.betweenClosed(pos.offset(-REACH, -REACH, -REACH), pos.offset(REACH, REACH, REACH))) {
                if (level.isLoaded(near) && level.getBlockEntity(near) instanceof MachineBlockEntity machine
                        && machine.getBlockState().getValue(FORMED)) machine.checkStructure();
            }
        }
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only formed parts tick, so unformed walls cost nothing.
        return state.getValue(FORMED);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Drop the formed state when no controller holds this block any more.
        if (controller(level, pos) == null) level.setBlock(pos, state.setValue(FORMED, false), Block.UPDATE_CLIENTS);
    }

    /**
     * Per level, the controller position each linked part belongs to.
     */
    private static final Map<Level, Long2LongOpenHashMap> LINKS = new WeakHashMap<>();

    static void link(Level level, BlockPos part, @Nullable BlockPos controller) {
        var links = LINKS.computeIfAbsent(level, key -> {
            var map = new Long2LongOpenHashMap();
            // Long.MIN_VALUE is the "no link" answer from get, put and remove, which lets link and
            // linked tell a missing entry from a stored position.
            map.defaultReturnValue(Long.MIN_VALUE);
            return map;
        });
        // Both branches yield the previous controller, or Long.MIN_VALUE if none. For a removal
        // the expected value is also Long.MIN_VALUE, so removing an absent link, or relinking to
        // the same controller, leaves capabilities untouched.
        long before = controller == null ? links.remove(part.asLong()) : links.put(part.asLong(), controller.asLong());
        if (before != (controller == null ? Long.MIN_VALUE : controller.asLong())) {
            level.invalidateCapabilities(part);
        }
    }

    @Nullable
    public static MachineBlockEntity linked(Level level, BlockPos part, BlockState state) {
        var links = LINKS.get(level);
        // state must not be null. An unformed part never reports a controller, even while a
        // link remains.
        if (links == null || !state.getValue(FORMED)) return null;
        // Reads the recorded link instead of scanning, so the answer is the controller last passed
        // to link for this position.
        long controller = links.get(part.asLong());
        if (controller == Long.MIN_VALUE) return null;
        BlockPos pos = BlockPos.of(controller);
        // The stored controller counts only while its chunk is loaded and its block entity is
        // still a formed machine.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof MachineBlockEntity machine
                        && machine.getBlockState().getValue(FORMED) ? machine : null;
    }

    /**
     * The nearby formed controller that holds this position, or null.
     */
    @Nullable
    public static MachineBlockEntity controller(Level level, BlockPos pos) {
        // Visits up to 729 positions and returns the first one in iteration order that qualifies.
        for (BlockPos near : BlockPos.betweenClosed(pos.offset(-REACH, -REACH, -REACH), pos.offset(REACH, REACH, REACH))) {
            if (level.isLoaded(near)
                    && level.getBlockEntity(near) instanceof MachineBlockEntity machine
                    && machine.getBlockState().getValue(FORMED)
                    && machine.holds(pos)) return machine;
        }
        return null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS lets an unformed wall act like an ordinary block.
        if (!state.getValue(FORMED)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer serverPlayer) {
            MachineBlockEntity machine = controller(level, pos);
            // The controller's position is sent with the menu, so the client opens the
            // controller's menu and not this part's.
            if (machine != null) serverPlayer.openMenu(machine, machine.getBlockPos());
        }
        // Reports success on both sides even when no controller was found, so the click is still
        // consumed.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction side) {
        // Parsed as (glass && adjacent.is(this)) || super, so solid variants fall back to the
        // default face culling.
        return glass && adjacent.is(this) || super.skipRendering(state, adjacent, side);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Glass and formed parts are not shaded.
        return glass || state.getValue(FORMED) ? 1.0f : super.getShadeBrightness(state, level, pos);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return glass;
    }
}
