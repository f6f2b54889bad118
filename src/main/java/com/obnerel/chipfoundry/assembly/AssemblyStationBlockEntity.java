/*
 * Runs a six-input machine that turns matching inputs plus a blueprint slot into one output per
 * completed recipe, paying energy each tick. The server tick repeats the recipe lookup only when
 * inputs or the blueprint change or the recipe index generation moves. It then spends energy and
 * advances progress until finish takes the inputs and fills the output slot. The same item handler
 * backs the menu, while automation sees a filtered view that inserts only valid ingredients and
 * extracts only from the output. Energy, progress and status are packed into container data for
 * the menu; items, energy, progress and the recipe id are saved.
 */
package com.obnerel.chipfoundry.assembly;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.recipe.AssemblyIndex;
import com.obnerel.chipfoundry.recipe.AssemblyInput;
import com.obnerel.chipfoundry.recipe.AssemblyRecipe;
import com.obnerel.chipfoundry.recipe.RecipeIndex;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class AssemblyStationBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Slot layout: indices 0 to 5 are inputs, 6 is the output and 7 the blueprint, giving 8 slots;
     * the menu adds its station slots in this same order.
     */
    public static final int INPUTS = 6;
    public static final int SLOT_OUTPUT = INPUTS;
    public static final int SLOT_BLUEPRINT = INPUTS + 1;
    public static final int SLOTS = INPUTS + 2;

    /**
     * Indices into menuData. Energy and capacity each take two entries, low and high 16 bits,
     * because container data values are synced to the client as shorts.
     */
    public static final int DATA_ENERGY_LO = 0;
    public static final int DATA_ENERGY_HI = 1;
    public static final int DATA_CAPACITY_LO = 2;
    public static final int DATA_CAPACITY_HI = 3;
    public static final int DATA_PROGRESS = 4;
    public static final int DATA_TIME = 5;
    public static final int DATA_STATUS = 6;
    public static final int DATA_COUNT = 7;

    /**
     * Values of status, worked out fresh each tick; a full output is checked before power, so a
     * blocked output reports full even with no energy.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_NO_POWER = 2;
    public static final int STATUS_OUTPUT_FULL = 3;
    public static final int STATUS_NO_BLUEPRINT = 4;

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            // Only input or blueprint changes can alter the matching recipe, so the output slot
            // does not force a new lookup; every change still marks the block for saving.
            if (slot < INPUTS || slot == SLOT_BLUEPRINT) recipeDirty = true;
            setChanged();
        }
    };
    private final Energy energy = new Energy();
    private final IItemHandler automation = new Automation();

    private int stored;
    private int progress;
    private int time;
    private int status;

    /**
     * Starts true so the first tick does a lookup; recipeId is saved so progress can carry on with
     * the same recipe after loading.
     */
    private boolean recipeDirty = true;
    private boolean blueprintMissing;
    @Nullable private ResourceLocation recipeId;
    @Nullable private RecipeHolder<AssemblyRecipe> cached;
    private int cachedGeneration = -1;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Example: stored 70000 gives low 4464 and high 1, which the menu rebuilds as 1 *
                // 65536 + 4464.
                case DATA_ENERGY_LO -> stored & 0xFFFF;
                case DATA_ENERGY_HI -> stored >>> 16;
                case DATA_CAPACITY_LO -> capacity() & 0xFFFF;
                case DATA_CAPACITY_HI -> capacity() >>> 16;
                case DATA_PROGRESS -> progress;
                case DATA_TIME -> time;
                case DATA_STATUS -> status;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public AssemblyStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.ASSEMBLY_BE.get(), pos, state);
    }

    /**
     * Read from config on every call, so the buffer size in use is whatever the config holds at
     * that moment.
     */
    private static int capacity() {
        return Config.MACHINE_BUFFER.get();
    }

    public ItemStackHandler items() {
        return items;
    }

    public IItemHandler automation() {
        return automation;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    public ContainerData menuData() {
        return data;
    }

    public int stored() {
        return stored;
    }

    public int progress() {
        return progress;
    }

    public int status() {
        return status;
    }

    /**
     * Returns the handler's own stacks for slots 0 to 5 in order, not copies, and finish passes
     * these stacks to the recipe's consume.
     */
    public List<ItemStack> inputs() {
        List<ItemStack> stacks = new ArrayList<>(INPUTS);
        for (int i = 0; i < INPUTS; i++) stacks.add(items.getStackInSlot(i));
        return stacks;
    }

    public ItemStack blueprint() {
        return items.getStackInSlot(SLOT_BLUEPRINT);
    }

    private AssemblyInput input() {
        return new AssemblyInput(inputs(), blueprint());
    }

    @Nullable
    private RecipeHolder<AssemblyRecipe> currentRecipe(Level level) {
        return AssemblyIndex.find(level.getRecipeManager(), input());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AssemblyStationBlockEntity station) {
        station.tick(level, pos, state);
    }

    /**
     * Refreshes the cached recipe when flagged or when the recipe index generation differs, then
     * either does one tick of work or records why it can't.
     */
    private void tick(Level level, BlockPos pos, BlockState state) {
        int generation = RecipeIndex.generation();
        if (recipeDirty || cachedGeneration != generation) {
            RecipeHolder<AssemblyRecipe> found = currentRecipe(level);
            // Progress resets when nothing matches or a recipe other than the remembered one
            // matches; with recipeId null, as on a fresh station, a new match keeps progress.
            if (found == null || (recipeId != null && !found.id().equals(recipeId))) progress = 0;
            recipeId = found == null ? null : found.id();
            // Separates inputs that lack the right blueprint from a plain idle station, which
            // drives the no-blueprint status.
            blueprintMissing = found == null && AssemblyIndex.needsBlueprint(level.getRecipeManager(), input());
            cached = found;
            cachedGeneration = generation;
            recipeDirty = false;
        }

        RecipeHolder<AssemblyRecipe> holder = cached;
        int newStatus = STATUS_IDLE;
        boolean lit = false;

        if (holder != null) {
            AssemblyRecipe recipe = holder.value();
            time = recipe.time();
            // Spreads the scaled recipe cost over its time and rounds up: 1000 energy over 200
            // ticks at a factor of 1 costs 5 per tick.
            int perTick = (int) Math.ceil(recipe.energy() * Config.ENERGY_FACTOR.get() / recipe.time());

            if (!canTake(recipe.result())) newStatus = STATUS_OUTPUT_FULL;
            else if (stored < perTick) newStatus = STATUS_NO_POWER;
            else {
                stored -= perTick;
                progress++;
                newStatus = STATUS_RUNNING;
                lit = true;
                // Completion is checked after the increment, so a recipe with time 200 finishes on
                // the 200th powered tick.
                if (progress >= recipe.time()) finish(recipe);
                // Flags the chunk for saving, since stored and progress changed.
                level.blockEntityChanged(pos);
            }
        } else {
            time = 0;
            if (blueprintMissing) newStatus = STATUS_NO_BLUEPRINT;
        }

        status = newStatus;
        // The lit state is written only when it differs, which avoids a block update every tick.
        if (state.getValue(AssemblyStationBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(AssemblyStationBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    private boolean canTake(ItemStack result) {
        ItemStack out = items.getStackInSlot(SLOT_OUTPUT);
        // && binds tighter than ||, so an empty output always accepts; otherwise the result must
        // match item and components and fit, e.g. 60 + 8 in a 64 stack reports full.
        return out.isEmpty() || ItemStack.isSameItemSameComponents(out, result)
                && out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    private void finish(AssemblyRecipe recipe) {
        progress = 0;
        List<ItemStack> stacks = inputs();
        // Inputs are checked again at completion because they may have been taken out mid-craft;
        // if they fall short, progress is lost and the recipe is looked up again.
        if (recipe.runs(new AssemblyInput(stacks, blueprint())) < 1) {
            recipeDirty = true;
            return;
        }
        // consume is passed the live slot stacks; any slot that is empty afterwards is set to
        // EMPTY through setStackInSlot, which runs the change hook.
        recipe.consume(stacks, 1);
        for (int i = 0; i < INPUTS; i++) {
            if (stacks.get(i).isEmpty()) items.setStackInSlot(i, ItemStack.EMPTY);
        }

        ItemStack out = items.getStackInSlot(SLOT_OUTPUT);
        // An empty output gets a copy, so the recipe's own result stack is never placed in a slot;
        // growing an existing stack does not run the change hook, hence setChanged below.
        if (out.isEmpty()) items.setStackInSlot(SLOT_OUTPUT, recipe.result().copy());
        else out.grow(recipe.result().getCount());

        recipeDirty = true;
        setChanged();
    }

    public List<ItemStack> contents() {
        List<ItemStack> all = new ArrayList<>();
        for (int i = 0; i < items.getSlots(); i++) all.add(items.getStackInSlot(i));
        return all;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        tag.putInt("Energy", stored);
        tag.putInt("Progress", progress);
        // Only the id is saved, not the recipe; after loading, the next lookup compares against it
        // to decide whether saved progress still applies.
        if (recipeId != null) tag.putString("RecipeId", recipeId.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Deserializing into a separate handler takes its slot count from the saved data; copying
        // only the first SLOTS slots keeps the live handler at 8 slots whatever size was saved.
        ItemStackHandler saved = new ItemStackHandler();
        saved.deserializeNBT(registries, tag.getCompound("Items"));
        items.setSize(SLOTS);
        for (int i = 0; i < Math.min(SLOTS, saved.getSlots()); i++) {
            items.setStackInSlot(i, saved.getStackInSlot(i));
        }
        // Energy is clamped to 0..capacity and progress to non-negative, so saved values outside
        // those ranges are pulled back in.
        stored = Math.max(0, Math.min(capacity(), tag.getInt("Energy")));
        progress = Math.max(0, tag.getInt("Progress"));
        recipeDirty = true;
        cached = null;
        // tryParse gives null for a malformed id, which acts like having no remembered recipe.
        recipeId = tag.contains("RecipeId", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString("RecipeId"))
                : null;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new AssemblyStationMenu(containerId, inventory, this);
    }

    /**
     * Slot view for automation: extraction only from the output, insertion only where isItemValid
     * allows, and never into the output, whose index is neither below INPUTS nor the blueprint
     * slot.
     */
    private final class Automation implements IItemHandler {
        @Override
        public int getSlots() {
            return SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack)) return stack;
            return items.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == SLOT_OUTPUT ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot == SLOT_BLUEPRINT) return acceptsBlueprint(stack);
            // An ingredient already present in another input slot is refused, so each distinct
            // stack kind fills one slot; the recipe index must also accept it alongside the other
            // inputs and the blueprint.
            return slot < INPUTS && level != null
                    && !heldElsewhere(stack, slot)
                    && acceptsInput(stack, slot);
        }
    }

    private boolean heldElsewhere(ItemStack stack, int slot) {
        for (int i = 0; i < INPUTS; i++) {
            if (i == slot) continue;
            if (ItemStack.isSameItemSameComponents(items.getStackInSlot(i), stack)) return true;
        }
        return false;
    }

    /**
     * Checks the stack against the other five input slots, leaving out the target slot so its
     * current contents don't count; false with no level.
     */
    public boolean acceptsInput(ItemStack stack, int slot) {
        if (level == null) return false;
        List<ItemStack> others = new ArrayList<>();
        for (int i = 0; i < INPUTS; i++) {
            if (i != slot) others.add(items.getStackInSlot(i));
        }
        return AssemblyIndex.accepts(level.getRecipeManager(), stack, others, blueprint());
    }

    public boolean acceptsBlueprint(ItemStack stack) {
        // Checks against all six inputs; false until the block entity has a level.
        return level != null && AssemblyIndex.acceptsBlueprint(level.getRecipeManager(), stack, inputs());
    }

    /**
     * Receive-only storage backed by stored; extraction always yields 0.
     */
    private final class Energy implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // Clamped to free space and to at least 0, which covers negative offers and a stored
            // value above a lowered capacity; e.g. capacity 10000, stored 9500, an offer of 1000
            // takes 500.
            int taken = Math.max(0, Math.min(amount, capacity() - stored));
            if (!simulate && taken > 0) {
                stored += taken;
                setChanged();
            }
            return taken;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0;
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
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
