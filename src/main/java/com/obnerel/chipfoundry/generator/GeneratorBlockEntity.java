package com.obnerel.chipfoundry.generator;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Ein Generator: ein Steckplatz Treibstoff, jedes Stueck brennt so viele Ticks wie
 * seine Brenndauer und gibt jedes Tick {@code GENERATOR_OUTPUT} FE in den Puffer,
 * der an die Nachbarn auf allen sechs Seiten verteilt wird.
 */
public class GeneratorBlockEntity extends BlockEntity {
    /** Mindestgroesse des Puffers. */
    private static final int CAPACITY = 100_000;

    private final ItemStackHandler fuel = new ItemStackHandler(1) {
        // tick() takes one item with extractItem and never puts a remainder back, so items that
        // leave one are refused.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // nur was brennt und keinen Rest (z. B. einen leeren Eimer) hinterlaesst
            return stack.getBurnTime(null) > 0 && !stack.hasCraftingRemainingItem();
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so the slot contents get saved.
            GeneratorBlockEntity.this.setChanged();
        }
    };

    /** Zugang von aussen: Einfuellen ja, Entnehmen nie. */
    private final IItemHandler intake = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return fuel.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Insertion goes through fuel, so its isItemValid also filters what automation puts
            // in.
            return fuel.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Nothing can be pulled out from outside, not even inserted fuel.
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return fuel.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return fuel.isItemValid(slot, stack);
        }
    };

    private final Output output = new Output();

    /**
     * Java cannot create generic arrays, hence the raw array. There is one cache per side, indexed
     * by get3DDataValue.
     */
    @SuppressWarnings("unchecked")
    private final BlockCapabilityCache<IEnergyStorage, Direction>[] neighbours =
        new BlockCapabilityCache[6];

    /** Energie im Puffer. */
    private int stored;
    /** Verbleibende Ticks des aktuellen Stuecks Treibstoff. */
    private int burning;

    public GeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GENERATOR_BE.get(), pos, state);
    }

    /**
     * Puffer = vier Ticks Output, mindestens {@link #CAPACITY}, auf int gekappt.
     */
    private static int capacity() {
        // This is computed in long so that four times a large output cannot overflow. An output of
        // 1,000,000,000 gives 4,000,000,000, which is capped to Integer.MAX_VALUE. An output of
        // 10,000 gives 40,000, which is raised to 100,000. The value follows the config on every
        // call.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(CAPACITY, 4L * Config.GENERATOR_OUTPUT.get()));
    }

    public ItemStackHandler fuel() {
        return fuel;
    }

    public IItemHandler intake() {
        return intake;
    }

    public IEnergyStorage energy() {
        return output;
    }

    /** Ticks, die das aktuelle Stueck Treibstoff noch brennt. */
    public int burning() {
        return burning;
    }

    /** Server-Ticker. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, GeneratorBlockEntity generator) {
        generator.tick(level, pos, state);
    }

    private void tick(Level level, BlockPos pos, BlockState state) {
        int rate = Config.GENERATOR_OUTPUT.get();
        // nur brennen, wenn der Puffer den ganzen Tick-Ertrag aufnehmen kann
        boolean room = stored + rate <= capacity();

        // New fuel is only taken when there is room, so a full buffer does not use up fuel.
        if (burning == 0 && room) {
            ItemStack next = fuel.getStackInSlot(0);
            int time = next.isEmpty() ? 0 : next.getBurnTime(null);
            if (time > 0) {
                // ein Stueck nachlegen
                fuel.extractItem(0, 1, false);
                burning = time;
            }
        }

        // With a full buffer, the current piece pauses and keeps its remaining ticks.
        if (burning > 0 && room) {
            burning--;
            stored += rate;
            // Marks the chunk as changed so stored and burning get saved.
            level.blockEntityChanged(pos);
        }

        // BlockCapabilityCache needs a ServerLevel, so pushing only happens on the server.
        if (stored > 0 && level instanceof ServerLevel serverLevel) {
            push(serverLevel, pos);
            // Marks the chunk as changed so the drained buffer gets saved, burning or not.
            level.blockEntityChanged(pos);
        }

        // Blockzustand LIT dem Brennen nachfuehren
        boolean lit = burning > 0;
        // The block is only set when LIT changes, so it is not rewritten every tick.
        if (state.getValue(GeneratorBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(GeneratorBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * Verteilt den Puffer an die aufnahmebereiten Nachbarn: erst gleichmaessig
     * aufgeteilt, dann der Rest der Reihe nach. Was keiner nimmt, bleibt im Puffer.
     */
    private void push(ServerLevel level, BlockPos pos) {
        IEnergyStorage[] targets = new IEnergyStorage[6];
        int count = 0;

        for (Direction side : Direction.values()) {
            int index = side.get3DDataValue();
            BlockCapabilityCache<IEnergyStorage, Direction> cache = neighbours[index];
            if (cache == null) {
                // Each cache is created once per side and then reused. The neighbour is asked on
                // the face that touches this block.
                cache = BlockCapabilityCache.create(
                    Capabilities.EnergyStorage.BLOCK, level, pos.relative(side), side.getOpposite());
                neighbours[index] = cache;
            }

            IEnergyStorage target = cache.getCapability();
            // A dry run with the whole buffer keeps only neighbours that would take something.
            if (target != null && target.canReceive() && target.receiveEnergy(stored, true) > 0) {
                targets[count++] = target;
            }
        }

        for (int i = 0; i < count && stored > 0; i++) {
            // Each target is offered an equal share of what is left. With 900 FE and three
            // targets, the first is offered 300. If it takes only 100, the remaining 800 is
            // offered as 400 and 400. Math.max(1, ...) keeps the offer above 0 when fewer FE than
            // targets remain.
            stored -= targets[i].receiveEnergy(Math.max(1, stored / (count - i)), false);
        }
        // A second pass, in side order, offers what capped receivers left over to anyone still
        // taking it.
        for (int i = 0; i < count && stored > 0; i++) {
            stored -= targets[i].receiveEnergy(stored, false);
        }
        // Keeps stored from going negative if a receiver reports more than it was offered.
        stored = Math.max(0, stored);
    }

    /** Was der Generator gerade tut, als Text. */
    public Component report() {
        ItemStack waiting = fuel.getStackInSlot(0);
        if (burning > 0) {
            // Remaining ticks are rounded up to whole seconds at 20 ticks each: 21 ticks show as
            // 2, and 1 tick shows as 1.
            return Component.translatable(
                "chipfoundry.generator.burning",
                Config.GENERATOR_OUTPUT.get(),
                (burning + 19) / 20,
                waiting.getCount(),
                String.format("%,d", stored)
            );
        }
        if (!waiting.isEmpty()) {
            // Treibstoff liegt da, aber der Puffer ist voll
            return Component.translatable("chipfoundry.generator.full", String.format("%,d", stored))
                .withStyle(ChatFormatting.GRAY);
        }
        return Component.translatable("chipfoundry.generator.empty", String.format("%,d", stored))
            .withStyle(ChatFormatting.GOLD);
    }

    /** Fuellstand fuer den Komparator, 0-15. */
    public int fuelSignal() {
        ItemStack waiting = fuel.getStackInSlot(0);
        if (waiting.isEmpty()) {
            // solange noch ein Stueck brennt, nicht 0 melden
            return burning > 0 ? 1 : 0;
        }
        // A non-empty slot maps to 1..15. With a stack size of 64, one item gives 1 + 14/64 = 1,
        // 32 items give 8, and 64 give 15.
        return 1 + waiting.getCount() * 14 / waiting.getMaxStackSize();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Fuel", fuel.serializeNBT(registries));
        tag.putInt("Energy", stored);
        tag.putInt("Burning", burning);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // deserializeNBT takes over the saved slot count.
        fuel.deserializeNBT(registries, tag.getCompound("Fuel"));
        // gespeicherte Inventare anderer Groesse auf einen Steckplatz bringen
        if (fuel.getSlots() != 1) {
            fuel.setSize(1);
        }
        // Clamped to the current capacity, so energy above a lowered config limit is dropped.
        stored = Math.max(0, Math.min(capacity(), tag.getInt("Energy")));
        burning = Math.max(0, tag.getInt("Burning"));
    }

    /** Der Puffer nach aussen. Nur Entnahme, kein Einspeisen. */
    private final class Output implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            // A negative request takes nothing.
            int taken = Math.max(0, Math.min(amount, stored));
            if (!simulate && taken > 0) {
                stored -= taken;
                // level is null before the block entity is placed in a world.
                if (level != null) {
                    level.blockEntityChanged(worldPosition);
                }
            }
            return taken;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity();
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    }
}
