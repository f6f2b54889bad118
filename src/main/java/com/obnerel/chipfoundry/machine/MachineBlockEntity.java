package com.obnerel.chipfoundry.machine;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.cleanroom.Cleanrooms;
import com.obnerel.chipfoundry.recipe.MachineInput;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;
import com.obnerel.chipfoundry.recipe.RecipeIndex;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModSounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jetbrains.annotations.Nullable;

/**
 * The shared machine block entity. An ordinary machine has two input slots, a catalyst slot, a module slot and six output slots; the packaging line has twelve outputs. Nothing is consumed or produced unless the outputs of every run in the craft fit at once.
 *
 * <p>Recipes come from the {@link RecipeIndex} in its order: the first recipe that matches the contents and can run wins.
 *
 * <p>Energy: a machine buffer receives FE and spends it per tick; without enough energy the craft waits. The mute slot is a separate handler that automation never sees.
 *
 * <p>The multiblock structure is re-checked periodically, and an unformed machine does not work. The packaging line owns outputs 4-15 on the same inventory and handler.
 */
public class MachineBlockEntity extends BlockEntity implements MenuProvider {

    /** Input slot A. */
    public static final int SLOT_INPUT_A = 0;
    /** Input slot B. */
    public static final int SLOT_INPUT_B = 1;
    /** The catalyst slot. */
    public static final int SLOT_CATALYST = 2;
    /** The module slot. */
    public static final int SLOT_MODULE = 3;
    /** First output slot. */
    public static final int SLOT_OUTPUT = 4;
    /** Outputs for an ordinary machine. */
    public static final int OUTPUTS = 6;
    /** Total slots for an ordinary machine. */
    public static final int SLOTS = SLOT_OUTPUT + OUTPUTS;
    /** Outputs for the packaging line. */
    public static final int LINE_OUTPUTS = 12;
    /** Runs per craft on the packaging line without throughput modules. */
    public static final int LINE_PARALLEL = 4;

    /** Data slot: machine buffer energy, low word. */
    public static final int DATA_ENERGY_LO = 0;
    /** Data slot: machine buffer energy, high word. */
    public static final int DATA_ENERGY_HI = 1;
    /** Data slot: machine buffer capacity, low word. */
    public static final int DATA_CAPACITY_LO = 2;
    /** Data slot: machine buffer capacity, high word. */
    public static final int DATA_CAPACITY_HI = 3;
    /** Data slot: progress ticks of the current craft. */
    public static final int DATA_PROGRESS = 4;
    /** Data slot: ticks the current craft needs. */
    public static final int DATA_TIME = 5;
    /** Data slot: local cleanliness in thousandths. */
    public static final int DATA_CLEANLINESS = 6;
    /** Data slot: predicted yield in thousandths; -1 when the recipe has no purity stage. */
    public static final int DATA_YIELD = 7;
    /** Data slot: how many times the current recipe runs per craft. */
    public static final int DATA_RUNS = 8;
    /** Data slot: fluid in buffer, millibuckets. */
    public static final int DATA_FLUID_IN = 9;
    /** Data slot: registry id of the fluid in buffer. */
    public static final int DATA_FLUID_IN_ID = 10;
    /** Data slot: fluid out buffer, millibuckets. */
    public static final int DATA_FLUID_OUT = 11;
    /** Data slot: registry id of the fluid out buffer. */
    public static final int DATA_FLUID_OUT_ID = 12;
    /** Data slot: the display status, {@link MachineStatus#ordinal()}. */
    public static final int DATA_STATUS = 13;
    /** Data slot: good goods of the last craft. */
    public static final int DATA_LAST_GOOD = 14;
    /** Data slot: lost goods of the last craft. */
    public static final int DATA_LAST_LOST = 15;
    /** Data slot: structure problem X relative to the controller; zero when formed. */
    public static final int DATA_PROBLEM_X = 16;
    /** Data slot: structure problem Y relative to the controller. */
    public static final int DATA_PROBLEM_Y = 17;
    /** Data slot: structure problem Z relative to the controller. */
    public static final int DATA_PROBLEM_Z = 18;
    /** Data slot: the packed side configuration, two bits per side. */
    public static final int DATA_SIDES = 19;
    /** Number of synced data slots. */
    public static final int DATA_COUNT = 20;

    /** Bit offset of the eject flag in {@link #DATA_SIDES}. */
    public static final int SIDES_EJECT_BIT = 12;

    /** Bit offset of the pull flag in {@link #DATA_SIDES}. */
    public static final int SIDES_PULL_BIT = 13;

    /** Ticks between automation transfers; the scan itself runs only while there is something to move. */
    public static final int AUTOMATION_INTERVAL = 10;

    /** Ticks between structure verification scans. */
    private static final int STRUCTURE_INTERVAL = 40;
    /** Capacity of each of the two fluid tanks, mB. */
    public static final int TANK = 16000;
    /** Maximum fluid moved per transfer, mB. */
    private static final int INTAKE = 1000;
    /** Ticks the lit state lingers after work stops, so steady work never flickers. */
    private static final int LIT_LINGER = 20;
    /** How long one craft may be advertised to {@link #DATA_TIME}: the synced data is shorts, and a longer craft scales the bar instead. */
    private static final int MAX_SYNCED_TIME = 30000;

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            recipeDirty = true;
            setChanged();
        }

        // Only stacks some recipe accepts reach the input and catalyst slots.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                // Each input is judged together with the other input's current stack, so what A
                // accepts depends on what B holds, and the reverse.
                case SLOT_INPUT_A -> isInput(stack, getStackInSlot(SLOT_INPUT_B));
                case SLOT_INPUT_B -> isInput(stack, getStackInSlot(SLOT_INPUT_A));
                case SLOT_CATALYST -> isCatalyst(stack);
                case SLOT_MODULE -> stack.is(ModItems.MODULES);
                default -> true;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // The module stack is capped by config. modules() caps the count again in case a
            // larger stack was placed under an earlier setting.
            return slot == SLOT_MODULE ? Config.MAX_MODULES.get() : super.getSlotLimit(slot);
        }
    };
    // A separate handler, so the mute slot's view only ever sees this one slot.
    private final ItemStackHandler mute = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Pushes the muted flag to clients.
            if (level != null && !level.isClientSide) {
                // The update tag carries only the muted flag, so only a server-side change needs
                // sending.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.MUTE_UPGRADE.get());
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };
    private final Energy energy = new Energy();
    private final FluidTank fluidIn = new FluidTank(TANK) {
        @Override
        public boolean isFluidValid(FluidStack stack) {
            return isFluidInput(stack);
        }

        @Override
        protected void onContentsChanged() {
            fluidChanged();
        }
    };
    private final FluidTank fluidOut = new FluidTank(TANK) {
        @Override
        protected void onContentsChanged() {
            fluidChanged();
        }
    };
    // One cached view per direction plus the null (unsided) view, built on demand.
    private final Fluids[] fluidViews = new Fluids[7];
    private final Automation[] itemViews = new Automation[7];
    // Block capability caches toward each outside face, created on first use.
    private final Map<Face, BlockCapabilityCache<IFluidHandler, Direction>> fluidNeighbours = new HashMap<>();
    private final Map<Face, BlockCapabilityCache<IItemHandler, Direction>> itemNeighbours = new HashMap<>();
    // The side configuration. Unconfigured, every side allows both directions and the out tank flushes to the controller's neighbours.
    private final SideMode[] sides = new SideMode[6];
    private boolean configured;
    private boolean eject;
    private boolean pull;
    /** A machine's view toward one structure face: the block position and the world direction of the touch. */
    public record Face(BlockPos pos, Direction direction) {}

    private final ContainerData data = new MachineData();

    private int stored;
    private int progress;
    // How many times the current recipe runs per craft.
    private int runs;
    private boolean recipeDirty = true;
    private boolean halted;
    // Null means formed; otherwise the first position that failed validation.
    @Nullable
    private BlockPos structureProblem;
    // False until the first check, so the structure is checked on the first tick.
    private boolean structureChecked;
    // The recipe index generation the cached recipe was chosen under; a reload makes the cache stale.
    private int recipeGeneration = -1;
    // The last completed craft, synced for display.
    private int lastGood;
    private int lastLost;
    // Whether this machine's recipes can use water, recomputed once per recipe generation.
    private boolean takesWater;
    // Ticks since the last productive tick, for the lit linger.
    private int idleTicks = LIT_LINGER;
    // Re-resolved by id after a recipe reload.
    @Nullable
    private ProcessingRecipe recipe;
    @Nullable
    private ResourceLocation recipeId;

    /** Opens the machine block entity at the position for its block's type. */
    public MachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.MACHINE_BE.get(), pos, state);
        // Unconfigured, every side behaves as it always did: anything can be drained or fed from anywhere.
        Arrays.fill(sides, SideMode.BOTH);
        // The packaging line needs more output slots than the default handler has.
        if (items.getSlots() != slots()) {
            // The field initialiser sizes for an ordinary machine; the packaging line grows to 16
            // slots here, while the handler is still empty.
            items.setSize(slots());
        }
    }

    public static int outputsOf(MachineType type) {
        return type == MachineType.PACKAGING_LINE ? LINE_OUTPUTS : OUTPUTS;
    }

    public static int slotsOf(MachineType type) {
        return SLOT_OUTPUT + outputsOf(type);
    }

    /** Number of output slots for this machine's type. */
    public int outputs() {
        return outputsOf(type());
    }

    public int slots() {
        return slotsOf(type());
    }

    /** The machine type of this entity, read from its block. */
    public MachineType type() {
        return ((MachineBlock) getBlockState().getBlock()).type();
    }

    public ItemStackHandler items() {
        return items;
    }

    /** The mute-upgrade slot, shown in the GUI but invisible to automation. */
    public ItemStackHandler muteSlot() {
        return mute;
    }

    /** Whether the mute upgrade is installed. */
    public boolean muted() {
        return mute.getStackInSlot(0).is(ModItems.MUTE_UPGRADE.get());
    }

    /** Whether any recipe for this machine takes a catalyst; true while no level is set. */
    public boolean usesCatalyst() {
        if (level == null) {
            // Without a level, catalyst support is assumed so the slot stays usable.
            return true;
        }
        for (ProcessingRecipe candidate : RecipeIndex.of(level.getRecipeManager(), type())) {
            if (candidate.catalyst().isPresent()) {
                return true;
            }
        }
        return false;
    }

    /** Clients learn only whether the mute upgrade is installed. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Muted", muted());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        if (!packet.getTag().isEmpty()) {
            handleUpdateTag(packet.getTag(), registries);
        }
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // The client never sees the real stack; it rebuilds a single upgrade or an empty slot from
        // the flag alone.
        mute.setStackInSlot(0, tag.getBoolean("Muted") ? new ItemStack(ModItems.MUTE_UPGRADE.get()) : ItemStack.EMPTY);
    }

    /** The automation view of the item slots without a side restriction. Inputs and the catalyst accept inserts, outputs can be drained, and the mute slot is never reachable. */
    public IItemHandler automation() {
        return automation(null);
    }

    /**
     * The automation view of the item slots, narrowed by the side configuration.
     *
     * @param face the queried world direction, or {@code null} for the unrestricted view
     */
    public IItemHandler automation(@Nullable Direction face) {
        // One cached view per direction; index 6 is the unsided view.
        int index = face == null ? 6 : face.get3DDataValue();
        Automation view = itemViews[index];
        if (view == null) {
            view = this.itemViews[index] = new Automation(face);
        }
        return view;
    }

    public IEnergyStorage energy() {
        return energy;
    }

    /**
     * The fluid views. Tank 0 is the input tank, tank 1 the output tank; each face's insert, extract, or both follows that side's configuration.
     */
    public IFluidHandler fluids() {
        return fluids(null);
    }

    public IFluidHandler fluids(@Nullable Direction face) {
        // get3DDataValue gives 0-5, so slot 6 holds the unsided view.
        int index = face == null ? 6 : face.get3DDataValue();
        Fluids view = fluidViews[index];
        if (view == null) {
            view = this.fluidViews[index] = new Fluids(face);
        }
        return view;
    }

    /** The facing this machine sits at, read from its block state; north for a state that lacks the property. */
    private Direction facing() {
        return getBlockState().hasProperty(MachineBlock.FACING)
                ? getBlockState().getValue(MachineBlock.FACING)
                : Direction.NORTH;
    }

    /** The stored mode of one side, for the panel. */
    public SideMode sideMode(Side side) {
        return sides[side.ordinal()];
    }

    /** The mode for a world direction; null means unrestricted. */
    private SideMode modeAt(@Nullable Direction face) {
        // Modes are stored per machine-local side, so the same setting follows the block when its
        // facing changes.
        return face == null ? SideMode.BOTH : sides[Side.of(face, facing()).ordinal()];
    }

    /** Whether automatic ejection is on. */
    public boolean ejects() {
        return eject;
    }

    /** Whether automatic pulling is on. */
    public boolean pulls() {
        return pull;
    }

    /** Sets one side from the configurator screen. */
    public void setSideMode(Side side, SideMode mode) {
        sides[side.ordinal()] = mode;
        // Any configuration switches moveFluids from flushing the out tank to eject and pull, and
        // makes the side modes part of the save.
        configured = true;
        setChanged();
    }

    /** Turns automatic ejection on or off. */
    public void setEject(boolean engaged) {
        eject = engaged;
        configured = true;
        setChanged();
    }

    /** Turns automatic pulling on or off. */
    public void setPull(boolean engaged) {
        pull = engaged;
        configured = true;
        setChanged();
    }

    /** The whole configuration, two bits per side, plus the eject and pull flags. */
    private int packedSides() {
        int packed = 0;
        for (Side side : Side.values()) {
            // Sides occupy bits 0-11, so every mode ordinal has to fit in two bits. For example,
            // side 2 with mode ordinal 3 adds 3 << 4 = 48, and eject on adds 1 << 12 = 4096.
            packed |= sides[side.ordinal()].ordinal() << (side.ordinal() * 2);
        }
        return packed
                | (eject ? 1 << SIDES_EJECT_BIT : 0)
                | (pull ? 1 << SIDES_PULL_BIT : 0);
    }

    /** The positions just outside the structure, each with the direction toward it. Without a structure, or when only the controller is asked for, these are the controller's six neighbours. */
    public List<Face> faces(boolean controllerOnly) {
        Structure structure = controllerOnly ? null : Structures.of(type());
        List<Face> found = new ArrayList<>();
        if (structure == null) {
            for (Direction direction : Direction.values()) {
                found.add(new Face(worldPosition.relative(direction), direction));
            }
            return found;
        }
        Set<BlockPos> parts = new HashSet<>();
        parts.add(worldPosition);
        // Kept as an immutable copy, since the position handed to the callback may be reused for
        // the next part, which would corrupt the set.
        structure.forEachPart(worldPosition, facing(), part -> parts.add(part.immutable()));
        for (BlockPos part : parts) {
            for (Direction direction : Direction.values()) {
                BlockPos next = part.relative(direction);
                // Only positions outside the structure count. One outside position touching two
                // parts appears once per direction, because a Face is keyed by both position and
                // direction.
                if (!parts.contains(next)) {
                    found.add(new Face(next, direction));
                }
            }
        }
        return found;
    }

    /** The name of the first non-air block against one machine-local side, for the panel; null when there is none. */
    @Nullable
    public Component neighbourAt(Side side) {
        if (level == null) {
            return null;
        }
        Direction direction = side.toWorld(facing());
        // Every outside face in the queried direction is tried in turn, and the first loaded
        // non-air block wins.
        for (Face face : faces(false)) {
            if (face.direction() != direction || !level.isLoaded(face.pos())) {
                continue;
            }
            BlockState neighbour = level.getBlockState(face.pos());
            if (!neighbour.isAir()) {
                return neighbour.getBlock().getName();
            }
        }
        return null;
    }

    private boolean anyOutput() {
        for (int slot = SLOT_OUTPUT; slot < slots(); slot++) {
            if (!items.getStackInSlot(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether any input or catalyst slot has room, so a puller has somewhere to deliver to. */
    private boolean inputRoom() {
        for (int slot = SLOT_INPUT_A; slot <= SLOT_CATALYST; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.isEmpty()
                    || stack.getCount() < Math.min(items.getSlotLimit(slot), stack.getMaxStackSize())) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private IItemHandler itemsAt(ServerLevel level, Face touch) {
        if (!level.isLoaded(touch.pos())) {
            return null;
        }
        // The neighbour is asked on its side facing the machine. An unloaded neighbour has already
        // returned null above, without adding a cache entry.
        return itemNeighbours.computeIfAbsent(touch, face -> BlockCapabilityCache.create(
                Capabilities.ItemHandler.BLOCK, level, face.pos(), face.direction().getOpposite())).getCapability();
    }

    @Nullable
    private IFluidHandler fluidsAt(ServerLevel level, Face touch) {
        if (!level.isLoaded(touch.pos())) {
            return null;
        }
        return fluidNeighbours.computeIfAbsent(touch, face -> BlockCapabilityCache.create(
                Capabilities.FluidHandler.BLOCK, level, face.pos(), face.direction().getOpposite())).getCapability();
    }

    /**
     * Automatic eject and pull: every outside face whose side allows it moves items and fluids out of or into the machine. Unconfigured machines never run this.
     */
    private void automate(ServerLevel level) {
        // Decided once up front, so an idle machine skips the face scan entirely.
        boolean ejectItems = eject && anyOutput();
        boolean ejectFluid = eject && !fluidOut.isEmpty();
        boolean pullItems = pull && inputRoom();
        boolean pullFluid = pull && fluidIn.getSpace() > 0;
        if (!ejectItems && !ejectFluid && !pullItems && !pullFluid) {
            return;
        }
        for (Face face : faces(false)) {
            SideMode mode = modeAt(face.direction());
            if (mode == SideMode.OFF) {
                continue;
            }
            if (mode.canExtract()) {
                if (ejectItems) {
                    ejectItemsTo(itemsAt(level, face));
                }
                if (ejectFluid) {
                    pushFluidTo(fluidsAt(level, face));
                }
            }
            if (mode.canInsert()) {
                if (pullItems) {
                    pullItemsFrom(itemsAt(level, face));
                }
                if (pullFluid) {
                    pullFluidFrom(fluidsAt(level, face));
                }
            }
        }
    }

    /** Eject: offer every output slot to the target; only what fits leaves. */
    private void ejectItemsTo(@Nullable IItemHandler target) {
        if (target == null) {
            return;
        }
        for (int slot = SLOT_OUTPUT; slot < slots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // Offered, then simulated into the target, and only the amount accepted there is taken
            // out. Nothing leaves a slot that the target would refuse.
            ItemStack offer = items.extractItem(slot, stack.getCount(), true);
            int accepted = offer.getCount() - ItemHandlerHelper.insertItemStacked(target, offer, true).getCount();
            if (accepted > 0) {
                ItemStack moved = items.extractItem(slot, accepted, false);
                ItemStack rest = ItemHandlerHelper.insertItemStacked(target, moved, false);
                if (!rest.isEmpty()) { // the real insert may take less than simulated; the remainder goes back rather than vanishing
                    items.insertItem(slot, rest, false);
                }
            }
        }
    }

    /** Pull: take what the source offers into the first input or catalyst slot that accepts it. */
    private void pullItemsFrom(@Nullable IItemHandler source) {
        if (source == null) {
            return;
        }
        for (int from = 0; from < source.getSlots(); from++) {
            // At most 64 items are taken per source slot per pass. The offer is tried against A,
            // then B, then the catalyst; the first slot that takes any of it ends the search for
            // that source slot.
            ItemStack offer = source.extractItem(from, 64, true);
            if (offer.isEmpty()) {
                continue;
            }
            for (int slot = SLOT_INPUT_A; slot <= SLOT_CATALYST; slot++) {
                // Inserting through the main handler applies its recipe checks, so a puller can
                // deliver only what some recipe accepts.
                int accepted = offer.getCount() - items.insertItem(slot, offer, true).getCount();
                if (accepted > 0) {
                    ItemStack taken = source.extractItem(from, accepted, false);
                    ItemStack rest = items.insertItem(slot, taken, false);
                    if (!rest.isEmpty()) {
                        // Items the input slot refused after extraction go back into the source
                        // rather than being dropped.
                        ItemHandlerHelper.insertItemStacked(source, rest, false);
                    }
                    break;
                }
            }
        }
    }

    /** Eject: drain the out tank into the neighbour's handler. */
    private void pushFluidTo(@Nullable IFluidHandler target) {
        if (target == null || fluidOut.isEmpty()) {
            return;
        }
        FluidStack offer = fluidOut.drain(INTAKE, IFluidHandler.FluidAction.SIMULATE);
        // The target is filled for real from a simulated drain, then exactly the accepted amount
        // leaves the out tank, so the two always agree.
        int accepted = offer.isEmpty() ? 0 : target.fill(offer, IFluidHandler.FluidAction.EXECUTE);
        if (accepted > 0) {
            fluidOut.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /** Pull: fill the in tank from whatever the neighbour offers that a recipe can use. */
    private void pullFluidFrom(@Nullable IFluidHandler source) {
        if (source == null) {
            return;
        }
        for (int tank = 0; tank < source.getTanks(); tank++) {
            FluidStack inside = source.getFluidInTank(tank);
            if (inside.isEmpty() || !fluidIn.isFluidValid(inside)) {
                continue;
            }
            // Asked by fluid, not by amount, so another fluid in the same source tank is never
            // drawn. Each source tank moves at most INTAKE and never more than the free space
            // here.
            FluidStack wanted = inside.copyWithAmount(Math.min(INTAKE, fluidIn.getSpace()));
            FluidStack offer = source.drain(wanted, IFluidHandler.FluidAction.SIMULATE);
            int accepted = offer.isEmpty() ? 0 : fluidIn.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (accepted > 0) {
                // Drains only what the in tank's simulated fill accepted, which already applied
                // the recipe acceptance rule.
                FluidStack real = source.drain(wanted.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
                fluidIn.fill(real, IFluidHandler.FluidAction.EXECUTE);
            }
        }
    }

    /** The fluid input tank, readable by the screen. */
    public FluidTank fluidIn() {
        return fluidIn;
    }

    /** The fluid output tank, readable by the screen. */
    public FluidTank fluidOut() {
        return fluidOut;
    }

    private void fluidChanged() {
        // Only an idle machine re-resolves its recipe when a tank changes.
        if (runs == 0) {
            // While a craft runs, tank changes leave its run count alone. finish drains and fills
            // the tanks while runs is still set, so its own fluid changes never mark the recipe
            // dirty.
            recipeDirty = true;
        }
        unsaved();
    }

    /** Whether any recipe for this machine takes the fluid; this is the input tank's acceptance rule. */
    private boolean isFluidInput(FluidStack stack) {
        if (level == null) {
            return true; // no level yet: accept anything
        }
        for (ProcessingRecipe candidate : RecipeIndex.of(level.getRecipeManager(), type())) {
            if (candidate.fluidInput().isPresent() && candidate.fluidInput().get().ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves fluids on its own. Unconfigured, the out tank flushes to the controller's neighbours. Configured, fluids move only through automatic eject and pull on the sides that allow it. Water is taken from a source block below only when a recipe can use it.
     */
    private void moveFluids(ServerLevel level, BlockPos pos) {
        if (!configured) {
            if (!fluidOut.isEmpty()) {
                for (Face face : faces(true)) { // only the controller's own neighbours
                    // At most INTAKE per face per tick, stopping as soon as the tank is empty.
                    pushFluidTo(fluidsAt(level, face));
                    if (fluidOut.isEmpty()) {
                        break;
                    }
                }
            }
        } else if ((eject || pull) && formed() && (level.getGameTime() + Math.floorMod(pos.hashCode(), AUTOMATION_INTERVAL)) % AUTOMATION_INTERVAL == 0) {
            // Staggered by position, so machines do not all scan on the same tick.
            automate(level);
        }
        // At most 1000 mB every 20 ticks. A full INTAKE of free space is required, so the fill is
        // never partial.
        if (takesWater && level.getGameTime() % 20 == 0 && fluidIn.getSpace() >= INTAKE) {
            FluidState below = level.getFluidState(pos.below());
            if (below.isSource() && below.is(FluidTags.WATER)) {
                fluidIn.fill(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, INTAKE), IFluidHandler.FluidAction.EXECUTE); // the source block is not consumed
            }
        }
    }

    /** The synced data the menu reads. */
    public ContainerData menuData() {
        return data;
    }

    public int progress() {
        return progress;
    }

    public void setHalted(boolean halted) {
        this.halted = halted;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A redstone signal already present on load halts the machine at once.
        if (level != null && !level.isClientSide) {
            // Later redstone changes reach the machine through setHalted.
            halted = level.hasNeighborSignal(worldPosition);
        }
    }

    /** Whether the multiblock structure validated; also true before the first check. */
    public boolean formed() {
        return structureProblem == null;
    }

    /** The position where validation failed, or null when formed. */
    @Nullable
    public BlockPos structureProblem() {
        return structureProblem;
    }

    /** Runs structure validation; on the server it updates the formed state of the machine and its parts and plays a sound when it changes. */
    public void checkStructure() {
        var structure = Structures.of(type());
        structureChecked = true;
        // With no structure for this type, or no level, the machine counts as formed.
        structureProblem = structure == null || level == null
                ? null : structure.firstProblem(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // Only the server updates the parts and the block state.
        if (structure != null && level != null && !level.isClientSide) {
            boolean now = structureProblem == null;
            boolean was = getBlockState().getValue(MachineBlock.FORMED);
            // Parts are refreshed whenever the structure is or was formed.
            if (now || was) {
                // Parts are refreshed before the controller's own state changes. A machine that
                // neither is nor was formed leaves its parts untouched on every check.
                showParts(now);
            }
            if (now != was) {
                level.setBlock(worldPosition, getBlockState().setValue(MachineBlock.FORMED, now), Block.UPDATE_ALL);
                level.playSound(null, worldPosition, now ? ModSounds.STRUCTURE_FORM : ModSounds.STRUCTURE_BREAK,
                        SoundSource.BLOCKS, 1.5f, 1.0f);
            }
        }
    }

    /** Whether the position is one of this controller's structure parts. */
    public boolean holds(BlockPos pos) {
        var structure = Structures.of(type());
        if (structure == null) {
            return false;
        }
        // A one-element array, so the lambda can record a match.
        boolean[] found = new boolean[1];
        structure.forEachPart(worldPosition, getBlockState().getValue(MachineBlock.FACING),
                part -> found[0] |= part.equals(pos));
        return found[0];
    }

    /** Sets the formed state of every loaded structure part that differs, and links the parts to this controller or unlinks them.
     *
     * @param formed whether the parts show as formed
     */
    public void showParts(boolean formed) {
        var structure = Structures.of(type());
        if (structure == null || level == null || level.isClientSide) {
            return;
        }
        structure.forEachPart(worldPosition, getBlockState().getValue(MachineBlock.FACING), pos -> {
            if (!level.isLoaded(pos)) {
                return; // unloaded cells are left as they are
            }
            BlockState part = level.getBlockState(pos);
            // Only parts whose state differs are rewritten; the link is always refreshed.
            if (part.hasProperty(StructurePartBlock.FORMED) && part.getValue(StructurePartBlock.FORMED) != formed) {
                level.setBlock(pos, part.setValue(StructurePartBlock.FORMED, formed), Block.UPDATE_CLIENTS);
            }
            // Parts are linked to this controller only while formed; any other case passes null,
            // which unlinks them.
            StructurePartBlock.link(level, pos.immutable(), formed && part.getBlock() instanceof StructurePartBlock ? worldPosition : null);
        });
    }

    /** Everything the HUD and the block state derive from, in one place. */
    public MachineStatus status() {
        // The checks run in priority order: structure, redstone halt, empty inputs, no recipe,
        // then the reasons a matched recipe cannot run.
        if (!formed()) {
            return MachineStatus.NOT_FORMED;
        }
        if (halted) {
            return MachineStatus.HALTED;
        }
        MachineInput input = input();
        if (input.first().isEmpty() && input.second().isEmpty()) {
            return MachineStatus.EMPTY;
        }
        if (recipe == null) {
            // Inputs some recipe would take with a mask.
            if (level != null) {
                for (ProcessingRecipe candidate : RecipeIndex.of(level.getRecipeManager(), type())) {
                    // A positive count here means the inputs would match if a mask were present.
                    if (candidate.runsWithoutMask(input) > 0) {
                        return MachineStatus.NO_MASK;
                    }
                }
            }
            return MachineStatus.NO_MATERIAL;
        }
        if (runs > 0) {
            // A craft in flight only ever waits on energy.
            return stored >= costPerTick(recipe, runs) ? MachineStatus.RUNNING : MachineStatus.NO_POWER;
        }
        // A pending re-resolve counts as running.
        if (recipeDirty) {
            return MachineStatus.RUNNING;
        }
        if (recipe.fluidInput().isPresent()) {
            SizedFluidIngredient required = recipe.fluidInput().get();
            if (!required.ingredient().test(fluidIn.getFluid()) || fluidIn.getFluidAmount() < required.amount()) {
                return MachineStatus.NO_FLUID;
            }
        }
        if (!recipe.fluidOutput().isEmpty()) {
            boolean refused = !fluidOut.isEmpty() && !FluidStack.isSameFluidSameComponents(fluidOut.getFluid(), recipe.fluidOutput());
            if (refused || fluidOut.getSpace() < recipe.fluidOutput().getAmount()) {
                return MachineStatus.TANK_FULL;
            }
        }
        // Whatever remains when a recipe matches, zero runs are possible and neither tank explains
        // it.
        return MachineStatus.OUTPUT_FULL;
    }

    /** The comparator signal: how full the output slots are. */
    public int outputSignal() {
        float fullness = 0;
        boolean any = false;
        for (int slot = SLOT_OUTPUT; slot < slots(); slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty()) {
                fullness += (float) stack.getCount() / Math.min(items.getSlotLimit(slot), stack.getMaxStackSize());
                any = true;
            }
        }
        // Result is 0 when all outputs are empty, at least 1 when any output holds something, and
        // 15 when all are full. For example, six outputs holding two full stacks and one half
        // stack give floor(2.5 / 6 * 14) + 1 = 6.
        return Mth.floor(fullness / outputs() * 14f) + (any ? 1 : 0);
    }

    /** Maximum runs per craft: 4 on the packaging line, 1 otherwise, doubled by each throughput module. */
    public int parallel() {
        // For example, the packaging line with two throughput modules runs 4 << 2 = 16 times per
        // craft; an ordinary machine with one module runs 2.
        return (type() == MachineType.PACKAGING_LINE ? LINE_PARALLEL : 1) << modules(ModItems.THROUGHPUT_MODULE);
    }

    /** The registered block-entity ticker. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, MachineBlockEntity machine) {
        machine.tick(level, pos, state);
    }

    private void tick(Level level, BlockPos pos, BlockState state) {
        // Structure checks run once per STRUCTURE_INTERVAL ticks, staggered by position.
        if (!structureChecked || (level.getGameTime() + Math.floorMod(pos.hashCode(), STRUCTURE_INTERVAL)) % STRUCTURE_INTERVAL == 0) {
            // floorMod keeps the offset within 0..39 even for a negative hash code, so every
            // position still checks exactly once per interval.
            checkStructure();
            // checkStructure may have rewritten the block state; without this re-read, the LIT
            // update below would write back the stale state and undo FORMED.
            state = getBlockState();
        }
        if (recipeGeneration != RecipeIndex.generation()) {
            recipeGeneration = RecipeIndex.generation();
            recipeDirty = true;
            takesWater = isFluidInput(new FluidStack(net.minecraft.world.level.material.Fluids.WATER, 1));
        }
        if (level instanceof ServerLevel server) {
            moveFluids(server, pos);
        }
        if (recipeDirty) {
            recipeDirty = false;
            ProcessingRecipe found = find(level);
            // Identity comparison: a different recipe instance restarts the craft.
            int possible = found == null ? 0 : possibleRuns(found);
            // Otherwise the craft in flight keeps its run count and its progress, even when more
            // runs have become possible; mid-craft the count can only drop.
            boolean other = recipe != null && found != recipe;
            if (other || runs == 0 || possible < runs) {
                // A new recipe, an idle machine, or fewer possible runs restarts the craft.
                runs = possible;
                progress = 0;
            }
            recipe = found;
            recipeId = found == null ? null : RecipeIndex.idOf(level.getRecipeManager(), found);
        }
        boolean working = false;
        if (recipe != null && !halted && formed()) {
            // Halted or unformed with a recipe set, the craft keeps its runs and progress and
            // resumes later.
            if (runs > 0) { // runs is zero while the craft cannot start: progress freezes
                int cost = costPerTick(recipe, runs);
                if (stored >= cost) {
                    stored -= cost;
                    progress++;
                    working = true;
                    if (progress >= recipe.time()) {
                        finish(level, pos, recipe, runs);
                        progress = 0;
                        runs = 0;
                    }
                    unsaved();
                }
            }
        } else if (recipe == null && (runs != 0 || progress != 0)) {
            // No recipe: drop the craft in flight.
            runs = 0;
            progress = 0;
            unsaved();
        }
        // The count saturates at LIT_LINGER. The machine stays lit for 19 idle ticks after the
        // last working tick and goes dark on the 20th; a fresh machine starts dark.
        idleTicks = working ? 0 : Math.min(idleTicks + 1, LIT_LINGER);
        boolean lit = idleTicks < LIT_LINGER;
        if (state.getValue(MachineBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(MachineBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    private void unsaved() {
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    /** Resolves the recipe for the current contents: the cached recipe is kept while it still matches, a reloaded one re-resolves by id, and otherwise the first matching recipe that can run wins, else the first that matches at all. */
    @Nullable
    private ProcessingRecipe find(Level level) {
        MachineInput input = input();
        if (input.first().isEmpty() && input.second().isEmpty()) {
            return null;
        }
        List<ProcessingRecipe> recipes = RecipeIndex.of(level.getRecipeManager(), type());
        // A recipe reload replaces instances: re-resolve the cached one by id.
        if (recipe != null && RecipeIndex.idOf(level.getRecipeManager(), recipe) == null) {
            ProcessingRecipe successor = RecipeIndex.byId(level.getRecipeManager(), recipeId);
            // The successor is kept only if it still belongs to this machine type; otherwise the
            // cache is cleared and the search below starts over.
            recipe = successor != null && successor.machine() == type() ? successor : null;
        }
        // The cached recipe stays while it matches and either a craft is already under way or it
        // can start. That stops an earlier-listed recipe from taking over a running craft.
        if (recipe != null && recipe.runs(input) > 0 && (runs > 0 || possibleRuns(recipe) > 0)) {
            return recipe;
        }
        ProcessingRecipe waiting = null; // the first match that cannot start yet
        for (ProcessingRecipe candidate : recipes) {
            if (candidate.runs(input) <= 0) {
                continue;
            }
            if (possibleRuns(candidate) > 0) {
                return candidate;
            }
            if (waiting == null) {
                waiting = candidate;
            }
        }
        // Returning a match that cannot start lets status() report fluid or output room instead of
        // missing material.
        return waiting;
    }

    private MachineInput input() {
        return new MachineInput(type(), items.getStackInSlot(SLOT_INPUT_A), items.getStackInSlot(SLOT_INPUT_B), items.getStackInSlot(SLOT_CATALYST));
    }

    /**
     * How many times the recipe runs in one craft: limited by the inputs, the parallel limit, the catalyst's remaining durability, both tanks and the output room.
     */
    private int possibleRuns(ProcessingRecipe recipe) {
        int possible = Math.min(recipe.runs(input()), parallel());
        ItemStack catalyst = items.getStackInSlot(SLOT_CATALYST);
        if (recipe.catalyst().isPresent() && catalyst.isDamageableItem()) {
            // Each run costs one point of durability, as finish hurts the catalyst by the run
            // count. For example, max damage 250 at damage 247 allows 3 runs.
            possible = Math.min(possible, catalyst.getMaxDamage() - catalyst.getDamageValue());
        }
        if (recipe.fluidInput().isPresent()) {
            SizedFluidIngredient required = recipe.fluidInput().get();
            // For example, 1000 mB in the tank at 250 mB per run allows 4 runs; a fluid the
            // ingredient does not accept allows none.
            possible = required.ingredient().test(fluidIn.getFluid()) ? Math.min(possible, fluidIn.getFluidAmount() / required.amount()) : 0;
        }
        if (!recipe.fluidOutput().isEmpty()) {
            boolean other = !fluidOut.isEmpty() && !FluidStack.isSameFluidSameComponents(fluidOut.getFluid(), recipe.fluidOutput());
            // The out tank must be empty or already hold the same fluid with the same components.
            // For example, 1000 mB of space at 400 mB per run allows 2 runs.
            possible = other ? 0 : Math.min(possible, fluidOut.getSpace() / recipe.fluidOutput().getAmount());
        }
        // Output room may be short: binary-search the largest run count that fits.
        if (possible > 0 && !fits(recipe, possible)) {
            // Binary search keeping fits(fitting) true and fits(tooMany) false. For example,
            // possible 8 with room for 5 runs tries 4 (fits), 6 (no), 5 (fits) and returns 5. This
            // assumes that whenever n runs fit, every smaller count fits too.
            int fitting = 0;
            int tooMany = possible;
            while (tooMany - fitting > 1) {
                int middle = (fitting + tooMany) / 2;
                if (fits(recipe, middle)) {
                    fitting = middle;
                } else {
                    tooMany = middle;
                }
            }
            return fitting;
        }
        // Never negative, so callers can treat the result as a run count directly.
        return Math.max(0, possible);
    }

    /** Whether the outputs of the given number of runs fit the output slots. */
    private boolean fits(ProcessingRecipe recipe, int runs) {
        int units = recipe.result().getCount() * runs;
        // Fast path: with single rejects, enough empty slots hold good and rejected goods together.
        if (recipe.rejects() && recipe.reject().getCount() == 1) {
            // One stack size serves both the good products and the rejects, so it is the smallest
            // of the slot limit and the two max stack sizes.
            int stackSize = Math.min(items.getSlotLimit(SLOT_OUTPUT),
                    Math.min(recipe.result().getMaxStackSize(), recipe.reject().getMaxStackSize()));
            int empty = 0;
            for (int slot = SLOT_OUTPUT; slot < slots(); slot++) {
                if (items.getStackInSlot(slot).isEmpty()) {
                    empty++;
                }
            }
            // With single rejects, good and rejected goods add up to exactly units, and together
            // they need at most units / stackSize + 2 stacks. For example, units 130 with stackSize 64
            // needs 4 empty slots; a split of 100 good and 30 lost takes 3 of them.
            if (units / stackSize + 2 <= empty) {
                return true;
            }
        }
        // Otherwise simulate on a copy of the output slots.
        ItemStackHandler copy = new ItemStackHandler(outputs());
        for (int i = 0; i < outputs(); i++) {
            copy.setStackInSlot(i, items.getStackInSlot(SLOT_OUTPUT + i).copy());
        }
        // The simulation reserves room for every unit as a good product and every unit as a reject
        // at once, so any yield the random draw produces afterwards still fits.
        if (!insertAll(copy, recipe.result(), units)) {
            return false;
        }
        return !recipe.rejects() || insertAll(copy, recipe.reject(), units * recipe.reject().getCount());
    }

    /** Inserts count items like the template in stacks of at most the template's max stack size; false when some did not fit. */
    private static boolean insertAll(IItemHandler handler, ItemStack template, int count) {
        int max = template.getMaxStackSize();
        while (count > 0) {
            int part = Math.min(count, max);
            // Any remainder means the count does not fit. The handler keeps whatever was inserted
            // before that point.
            if (!ItemHandlerHelper.insertItemStacked(handler, template.copyWithCount(part), false).isEmpty()) {
                return false;
            }
            count -= part;
        }
        return true;
    }

    /** The capped count in the module slot. */
    private int modules(DeferredItem<Item> kind) {
        ItemStack stack = items.getStackInSlot(SLOT_MODULE);
        // Any other item in the module slot counts as zero of this kind.
        return stack.is(kind) ? Math.min(stack.getCount(), Config.MAX_MODULES.get()) : 0;
    }

    /** The recipe's sensitivity, scaled by the precision factor once per precision module. */
    public double sensitivity(ProcessingRecipe recipe) {
        // For example, sensitivity 0.4 with a precision factor of 0.5 and two modules gives 0.4 *
        // 0.5^2 = 0.1.
        return recipe.sensitivity() * Math.pow(Config.PRECISION_FACTOR.get(), modules(ModItems.PRECISION_MODULE));
    }

    private int costPerTick(ProcessingRecipe recipe, int runs) {
        double total = recipe.energy() * Config.ENERGY_FACTOR.get() * runs
                * Math.pow(Config.EFFICIENCY_FACTOR.get(), modules(ModItems.EFFICIENCY_MODULE));
        // Ceiling of the whole craft's energy spread over its ticks, capped before the int cast.
        // For example, energy 2000, factor 1.0, 4 runs, one efficiency module at 0.8 and time 200
        // costs 6400 / 200 = 32 FE per tick; with time 300 it is 21.33, rounded up to 22.
        return (int) Math.min(Integer.MAX_VALUE, Math.ceil(total / recipe.time()));
    }

    private void finish(Level level, BlockPos pos, ProcessingRecipe recipe, int runs) {
        for (SizedIngredient sized : recipe.ingredients()) {
            int left = sized.count() * runs;
            // Each ingredient is taken from A first and then B, up to count * runs, skipping any
            // slot whose stack the ingredient does not accept.
            for (int slot = SLOT_INPUT_A; slot <= SLOT_INPUT_B && left > 0; slot++) {
                if (sized.ingredient().test(items.getStackInSlot(slot))) {
                    left -= items.extractItem(slot, left, false).getCount();
                }
            }
        }
        ItemStack catalyst = items.getStackInSlot(SLOT_CATALYST);
        if (recipe.catalyst().isPresent() && catalyst.isDamageableItem() && level instanceof ServerLevel server) {
            // Wear equals the run count. A catalyst that breaks leaves its slot empty through the
            // library's own handling.
            catalyst.hurtAndBreak(runs, server, null, item -> {
            });
            recipeDirty = true; // wear changes how many runs the catalyst allows
        }
        if (recipe.fluidInput().isPresent()) {
            fluidIn.drain(recipe.fluidInput().get().amount() * runs, IFluidHandler.FluidAction.EXECUTE);
        }
        if (!recipe.fluidOutput().isEmpty()) {
            fluidOut.fill(recipe.fluidOutput().copyWithAmount(recipe.fluidOutput().getAmount() * runs), IFluidHandler.FluidAction.EXECUTE);
        }
        int units = recipe.result().getCount() * runs; // the yield then decides good from bad
        // units is result count times runs. For example, 4 units per run over 2 runs gives 8
        // units, each then judged good or lost.
        int good = good(units, ProcessingRecipe.yieldAt(sensitivity(recipe), Cleanrooms.cleanliness(level, pos)), level.random);
        if (recipe.sensitivity() > 0) { // only recorded where the yield can vary
            lastGood = good;
            // Records from crafts with no sensitivity are left out, so the display keeps the last
            // craft whose yield could vary.
            lastLost = units - good;
        }
        IItemHandler out = new OutputView();
        insertAll(out, recipe.result(), good);
        if (recipe.rejects()) { // rejected goods go to the output slots too; whatever does not fit is lost
            insertAll(out, recipe.reject(), (units - good) * recipe.reject().getCount());
        }
    }

    private static int good(int units, double yield, RandomSource random) {
        // A yield of 1 or more skips the random draws entirely.
        if (yield >= 1) {
            return units;
        }
        int good = 0;
        for (int i = 0; i < units; i++) {
            // Each unit is drawn on its own. For example, at a yield of 0.75, 8 units average 6
            // good, but any single craft may differ.
            if (random.nextDouble() < yield) {
                good++;
            }
        }
        return good;
    }

    // Recipe-driven slot validation fails open while no level is set.
    private boolean isInput(ItemStack stack, ItemStack other) {
        if (level == null) {
            return true;
        }
        for (ProcessingRecipe candidate : RecipeIndex.of(level.getRecipeManager(), type())) {
            if (candidate.wantsTogether(stack, other)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCatalyst(ItemStack stack) {
        if (level == null) {
            return true;
        }
        for (ProcessingRecipe candidate : RecipeIndex.of(level.getRecipeManager(), type())) {
            if (candidate.catalyst().isPresent() && candidate.catalyst().get().test(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.serializeNBT(registries));
        if (muted()) { // without the upgrade the slot simply reads back as empty
            tag.put("Mute", mute.serializeNBT(registries));
        }
        tag.putInt("Energy", stored);
        tag.putInt("Progress", progress);
        tag.putInt("Runs", runs);
        tag.putInt("LastGood", lastGood);
        tag.putInt("LastLost", lastLost);
        tag.put("FluidIn", fluidIn.writeToNBT(registries, new CompoundTag()));
        tag.put("FluidOut", fluidOut.writeToNBT(registries, new CompoundTag()));
        // Written only once a player has configured anything: an untouched machine reads back as both-ways.
        if (configured) {
            CompoundTag modes = new CompoundTag();
            for (Side side : Side.values()) {
                modes.putString(side.key(), sides[side.ordinal()].key());
            }
            tag.put("SideModes", modes);
            tag.putBoolean("AutoEject", eject);
            tag.putBoolean("AutoPull", pull);
        }
        // The recipe is not saved: it re-resolves after loading.
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("Items"));
        // The saved size may differ from this type's slot count: resize and copy what fits.
        if (items.getSlots() != slots()) {
            // The main handler has already taken the saved size, so the tag is read again into a
            // scratch handler. Saved stacks beyond this type's slot count are dropped.
            ItemStackHandler saved = new ItemStackHandler();
            saved.deserializeNBT(registries, tag.getCompound("Items"));
            items.setSize(slots());
            for (int i = 0; i < Math.min(slots(), saved.getSlots()); i++) {
                items.setStackInSlot(i, saved.getStackInSlot(i));
            }
        }
        // Without the upgrade no Mute tag was saved, so the slot reads back empty.
        mute.deserializeNBT(registries, tag.getCompound("Mute"));
        // Clamped: a corrupted negative here must never become an instantly finished run.
        stored = Math.max(0, tag.getInt("Energy"));
        progress = Math.max(0, tag.getInt("Progress"));
        runs = Math.max(0, tag.getInt("Runs"));
        lastGood = Math.max(0, tag.getInt("LastGood"));
        lastLost = Math.max(0, tag.getInt("LastLost"));
        fluidIn.readFromNBT(registries, tag.getCompound("FluidIn"));
        fluidOut.readFromNBT(registries, tag.getCompound("FluidOut"));
        // Side modes are saved by name; older saves hold a byte array of mode ids.
        boolean byName = tag.contains("SideModes", Tag.TAG_COMPOUND);
        boolean legacy = tag.contains("SideModes", Tag.TAG_BYTE_ARRAY);
        configured = byName || legacy;
        CompoundTag named = byName ? tag.getCompound("SideModes") : new CompoundTag();
        byte[] modes = legacy ? tag.getByteArray("SideModes") : new byte[0];
        for (Side side : Side.values()) {
            int i = side.ordinal();
            SideMode mode = SideMode.BOTH;
            // A legacy array shorter than six leaves the remaining sides at BOTH.
            if (legacy && i < modes.length) {
                mode = SideMode.byId(modes[i]);
            } else if (byName) {
                mode = SideMode.byKey(named.getString(side.key()));
            }
            sides[i] = mode;
        }
        // The flags are read only from a configured save, so an unconfigured machine never ejects
        // or pulls.
        eject = configured && tag.getBoolean("AutoEject");
        pull = configured && tag.getBoolean("AutoPull");
        recipeDirty = true;
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new MachineMenu(containerId, inventory, this);
    }

    // The item handler exposed to automation, one per queried side: inputs and catalyst accept inserts, outputs can be extracted, each gated by the side's mode. The mute slot is not part of it.
    private final class Automation implements IItemHandler {

        /** Null for the unsided view, otherwise the queried world face. */
        @Nullable
        private final Direction face;

        Automation(@Nullable Direction face) {
            this.face = face;
        }

        @Override
        public int getSlots() {
            return slots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Only slots 0-2 accept inserts. The module slot, 3, falls outside both this test and
            // the extract test below, so automation can never reach it.
            return slot <= SLOT_CATALYST && modeAt(face).canInsert() ? items.insertItem(slot, stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot >= SLOT_OUTPUT && modeAt(face).canExtract() ? items.extractItem(slot, amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot <= SLOT_CATALYST && modeAt(face).canInsert() && items.isItemValid(slot, stack);
        }
    }

    // The output slots alone, where a finished craft places its products.
    private final class OutputView implements IItemHandler {
        @Override
        public int getSlots() {
            return outputs();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items.getStackInSlot(SLOT_OUTPUT + slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return items.insertItem(SLOT_OUTPUT + slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return items.extractItem(SLOT_OUTPUT + slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return items.getSlotLimit(SLOT_OUTPUT + slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true;
        }
    }

    private final class Energy implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // The upper bound drops to zero or below when stored exceeds a lowered buffer setting,
            // and a negative amount is clamped to zero as well.
            int taken = Math.max(0, Math.min(amount, getMaxEnergyStored() - stored));
            if (!simulate && taken > 0) {
                stored += taken;
                unsaved();
            }
            return taken;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            // The buffer is fill-only; energy leaves only through the per-tick craft cost.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            return Config.MACHINE_BUFFER.get();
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

    // Both tanks behind one handler per queried face: fills go to the input tank, drains come from the output tank, each gated by the side's mode.
    private final class Fluids implements IFluidHandler {

        /** Null for the unsided view, otherwise the queried world face. */
        @Nullable
        private final Direction face;

        Fluids(@Nullable Direction face) {
            this.face = face;
        }

        @Override
        public int getTanks() {
            return 2;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Any index other than 0 reads the output tank.
            return tank == 0 ? fluidIn.getFluid() : fluidOut.getFluid();
        }

        @Override
        public int getTankCapacity(int tank) {
            return TANK;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only tank 0 accepts fluid, and only on a side that allows inserts.
            return tank == 0 && modeAt(face).canInsert() && fluidIn.isFluidValid(stack);
        }

        @Override
        public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
            // Fills always reach the input tank, whatever tank index a caller had in mind, and
            // drains always come from the output tank.
            return modeAt(face).canInsert() ? fluidIn.fill(resource, action) : 0;
        }

        @Override
        public FluidStack drain(FluidStack resource, IFluidHandler.FluidAction action) {
            return modeAt(face).canExtract() ? fluidOut.drain(resource, action) : FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) {
            return modeAt(face).canExtract() ? fluidOut.drain(maxDrain, action) : FluidStack.EMPTY;
        }
    }

    // Energy and capacity are split into 16-bit halves; crafts longer than MAX_SYNCED_TIME scale their progress to it.
    private final class MachineData implements ContainerData {
        @Override
        public int get(int index) {
            return switch (index) {
                // Each half is at most 0xFFFF. For example, stored 100000 sends lo 34464 and hi 1,
                // and 1 * 65536 + 34464 = 100000. Halves above 32767 travel as negative shorts, so
                // the reader has to mask each half with 0xFFFF before joining them.
                case DATA_ENERGY_LO -> stored & 0xFFFF;
                case DATA_ENERGY_HI -> stored >>> 16;
                case DATA_CAPACITY_LO -> Config.MACHINE_BUFFER.get() & 0xFFFF;
                case DATA_CAPACITY_HI -> Config.MACHINE_BUFFER.get() >>> 16;
                // Scaled to stay inside the synced short: a longer craft reads MAX_SYNCED_TIME*progress/time.
                case DATA_PROGRESS -> (recipe == null || recipe.time() <= MAX_SYNCED_TIME) ? progress : (int) ((long) progress * MAX_SYNCED_TIME / recipe.time());
                case DATA_TIME -> recipe == null ? 0 : Math.min(recipe.time(), MAX_SYNCED_TIME);
                // Thousandths. For example, a cleanliness of 0.873 is sent as 873.
                case DATA_CLEANLINESS ->
                    level == null ? 0 : (int) Math.round(Cleanrooms.cleanliness(level, worldPosition) * 1000);
                case DATA_YIELD -> recipe == null || recipe.sensitivity() <= 0 || level == null ? -1
                        : (int) Math.round(ProcessingRecipe.yieldAt(sensitivity(recipe), Cleanrooms.cleanliness(level, worldPosition)) * 1000);
                case DATA_RUNS -> runs;
                case DATA_FLUID_IN -> fluidIn.getFluidAmount();
                case DATA_FLUID_IN_ID -> BuiltInRegistries.FLUID.getId(fluidIn.getFluid().getFluid());
                case DATA_FLUID_OUT -> fluidOut.getFluidAmount();
                case DATA_FLUID_OUT_ID -> BuiltInRegistries.FLUID.getId(fluidOut.getFluid().getFluid());
                case DATA_STATUS -> status().ordinal();
                case DATA_LAST_GOOD -> lastGood;
                case DATA_LAST_LOST -> lastLost;
                // Relative to the controller and zero when formed.
                case DATA_PROBLEM_X -> structureProblem == null ? 0 : structureProblem.getX() - worldPosition.getX();
                case DATA_PROBLEM_Y -> structureProblem == null ? 0 : structureProblem.getY() - worldPosition.getY();
                case DATA_PROBLEM_Z -> structureProblem == null ? 0 : structureProblem.getZ() - worldPosition.getZ();
                case DATA_SIDES -> packedSides();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
