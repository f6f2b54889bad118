/*
 * Tracks, for each of the six faces, whether the adjacent block is this same glass block, using
 * six boolean block-state properties. The constructor clears them all, placement reads every
 * neighbour, and updateShape refreshes one face when its neighbour changes.
 */
package com.obnerel.chipfoundry.cleanroom;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Cleanroom glass that joins with adjacent glass of the same block: it picks its per-face
 * "joined" state when placed and re-evaluates it when a neighbour changes.
 */
public class CleanroomGlassBlock extends TransparentBlock {
    /**
     * Every Direction maps to a property, so the get calls below never return null.
     */
    private static final Map<Direction, net.minecraft.world.level.block.state.properties.BooleanProperty> JOINED =
            new EnumMap<>(Direction.class);
    static {
        JOINED.put(Direction.NORTH, BlockStateProperties.NORTH);
        JOINED.put(Direction.EAST, BlockStateProperties.EAST);
        JOINED.put(Direction.SOUTH, BlockStateProperties.SOUTH);
        JOINED.put(Direction.WEST, BlockStateProperties.WEST);
        JOINED.put(Direction.UP, BlockStateProperties.UP);
        JOINED.put(Direction.DOWN, BlockStateProperties.DOWN);
    }

    public CleanroomGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Clearing every property after any() gives an all-false default whichever state any()
        // returns.
        BlockState defaultState = this.stateDefinition.any();
        for (net.minecraft.world.level.block.state.properties.BooleanProperty property : JOINED.values())
            defaultState = defaultState.setValue(property, false);
        this.registerDefaultState(defaultState);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The properties must be registered here, or setValue on them would throw.
        JOINED.values().forEach(builder::add);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        // A face becomes true only when that neighbour is this very block; other blocks, including
        // other glass, give false.
        for (Direction side : Direction.values())
            state = state.setValue(JOINED.get(side), context.getLevel()
                    .getBlockState(context.getClickedPos().relative(side)).is(this));
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only the face toward the changed neighbour is recomputed: placing this glass to the east
        // sets EAST true and leaves the other five unchanged.
        return state.setValue(JOINED.get(side), neighbour.is(this));
    }
}
