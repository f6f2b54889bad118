/*
 * Handles the combustion generator block and its unlit-by-default LIT state. Holding a fuel item
 * that the fuel handler's slot 0 accepts inserts it on the server. Any other item, or an empty
 * hand, shows the generator's report on the action bar. On the server it ticks the
 * GeneratorBlockEntity. On the client every display tick offers the generator loop to
 * MachineSounds. Comparators read the entity's fuelSignal, and read 0 when no generator entity is
 * present.
 */
package com.obnerel.chipfoundry.generator;

import com.obnerel.chipfoundry.client.MachineSounds;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

/**
 * Der Verbrennungsgenerator: Treibstoff von Hand hinein, ein Klick ohne Treibstoff zeigt,
 * was er gerade tut, der Komparator liest den Treibstoffvorrat.
 */
public class GeneratorBlock extends Block implements EntityBlock {
    /** Dieselbe Eigenschaft wie BlockStateProperties.LIT, die MachineSounds liest. */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public GeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A generator starts unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GeneratorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // There is no ticker on the client or for any block entity type other than GENERATOR_BE.
        return level.isClientSide || blockEntityType != ModBlocks.GENERATOR_BE.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<GeneratorBlockEntity>) GeneratorBlockEntity::serverTick;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Nur Treibstoff geht hinein; alles andere faellt auf den Klick ohne Gegenstand durch.
        if (!(level.getBlockEntity(pos) instanceof GeneratorBlockEntity generator) || !generator.fuel().isItemValid(0, stack)) {
            // Passing to the default interaction makes the game call useWithoutItem next, which
            // shows the report.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only returns success so the arm swings; the insertion happens on the server
        // alone.
        if (!level.isClientSide) {
            // A copy is inserted and the held stack keeps the remainder. For example, 64 coal with
            // room for 16 leaves the hand holding 48.
            ItemStack rest = generator.fuel().insertItem(0, stack.copy(), false);
            stack.setCount(rest.getCount());
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof GeneratorBlockEntity generator) {
            // With true the report goes to the action bar rather than chat, so repeated clicks
            // replace the line instead of piling up.
            player.displayClientMessage(generator.report(), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Auf dem Client: bietet MachineSounds die Generatorschleife an, solange er brennt. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The loop is offered unconditionally with the current state, lit or not, and
        // MachineSounds makes the choice from there.
        MachineSounds.offer(level, pos, state, ModSounds.GENERATOR_LOOP);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators always query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof GeneratorBlockEntity generator ? generator.fuelSignal() : 0;
    }
}
