package com.obnerel.chipfoundry.machine;

import com.obnerel.chipfoundry.client.MachineSounds;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The block of every machine type. Its block entity does the work; the block faces the player who
 * placed it, opens the menu, halts on redstone and reports its outputs to comparators.
 */
public class MachineBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * The vanilla property itself: MachineSounds reads BlockStateProperties.LIT.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * The same object as the parts' property, so StructurePartBlock reads controllers through it.
     */
    public static final BooleanProperty FORMED = StructurePartBlock.FORMED;

    private final MachineType type;

    public MachineBlock(MachineType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false)
                .setValue(FORMED, false));
    }

    public MachineType type() {
        return type;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT, FORMED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return ModelShapes.of(type.getSerializedName(), state.getValue(FACING));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MachineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Machines work on the server only.
        return level.isClientSide || blockEntityType != ModBlocks.MACHINE_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<MachineBlockEntity>) MachineBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            // The position travels with the menu, so the client finds the same machine.
            serverPlayer.openMenu(machine, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, fromPos, movedByPiston);
        // A redstone signal halts the machine; its craft resumes once the signal is gone.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            machine.setHalted(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A broken controller releases its parts before its block entity goes.
        if (!level.isClientSide && !newState.is(this) && state.getValue(FORMED)
                && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            machine.showParts(false);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** Client side: offers the type's loop to MachineSounds while lit, unless the machine is muted. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        ModSounds.Loop loop = ModSounds.loop(type);
        if (loop != null && !(level.getBlockEntity(pos) instanceof MachineBlockEntity machine && machine.muted())) {
            MachineSounds.offer(level, pos, state, loop);
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof MachineBlockEntity machine ? machine.outputSignal() : 0;
    }
}
