/*
 * Defines the cleanroom controller block, which has a horizontal FACING and a LIT state. On
 * placement it faces away from the player's look direction, so the player stands in front of it.
 * It creates a CleanroomControllerBlockEntity and gives it a ticker only on the server. On the
 * server a click first sends the controller's report to the player's chat and then opens the
 * controller's menu, whose client side finds the controller by the position passed with it.
 */
package com.obnerel.chipfoundry.cleanroom;

import com.obnerel.chipfoundry.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The cleanroom controller, set into the hull with its front outward: the room is searched
 * behind it. LIT shows whether the room holds.
 */
public class CleanroomControllerBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CleanroomControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new controller starts facing north and unlit until placement or the block entity
        // changes these values.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player outside; the room lies the other way.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CleanroomControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The ticker is null on the client or for a foreign block entity type; the cast is safe
        // only because the type was checked to be CONTROLLER_BE.
        return level.isClientSide || blockEntityType != ModBlocks.CONTROLLER_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<CleanroomControllerBlockEntity>) CleanroomControllerBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CleanroomControllerBlockEntity controller) {
            // With false the report goes to chat rather than the action bar. It is sent before the
            // menu opens, so it stays readable after the menu closes.
            serverPlayer.displayClientMessage(controller.report(), false);
            serverPlayer.openMenu(controller, pos);
        }
        // SUCCESS on the client swings the arm; CONSUME on the server ends the interaction there.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
