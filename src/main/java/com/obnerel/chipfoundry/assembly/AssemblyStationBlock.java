/*
 * Defines the assembly station block, which carries a LIT state that starts false and is backed by
 * an AssemblyStationBlockEntity. On the server it attaches that entity's serverTick, and an
 * empty-hand click opens the station's menu at its position. When the station is replaced by a
 * different block, every stack its block entity reports through contents() is dropped as an item
 * at the position. Clients get no ticker and do no menu work.
 */
package com.obnerel.chipfoundry.assembly;

import com.obnerel.chipfoundry.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The assembly station block: opens its menu and drops its contents when broken. */
public class AssemblyStationBlock extends Block implements EntityBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public AssemblyStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AssemblyStationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The ticker is null on the client and for any other block entity type, so serverTick only
        // ever receives an AssemblyStationBlockEntity. The double cast bridges the generic T.
        return level.isClientSide || blockEntityType != ModBlocks.ASSEMBLY_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<AssemblyStationBlockEntity>) AssemblyStationBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client the player is never a ServerPlayer, so only the server opens the menu.
        // Passing pos writes the position into the buffer the client menu reads.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof AssemblyStationBlockEntity station) {
            serverPlayer.openMenu(station, pos);
        }
        // This returns SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Inputs, output and blueprint all drop when the station itself goes.
        if (!newState.is(this) && level.getBlockEntity(pos) instanceof AssemblyStationBlockEntity station) {
            // The newState.is(this) check keeps a state change on the same block, such as LIT
            // toggling, from dropping the contents.
            station.contents().forEach(stack -> popResource(level, pos, stack));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
