/*
 * Provides the shared container menu for all machines, wiring the machine's item handler, a
 * separate mute-upgrade handler and the player inventory into one slot list. A server menu wraps a
 * real block entity and its live data. A client menu looks up the block entity from the position
 * sent in the buffer and receives a blank data array, which the menu's data slots then keep in
 * sync. The settings panel toggles settingsOpen to hide machine slots, and sends button ids that
 * clickMenuButton turns into side-mode and eject/pull changes. Getters unpack the synced ints,
 * including 32-bit values split into two halves and side modes packed two bits per face.
 */
package com.obnerel.chipfoundry.machine;

import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * One container for all machines. The catalyst slot and the output grid's width and position
 * vary with the machine and are decided here.
 */
public class MachineMenu extends AbstractContainerMenu {
    /** Panel coordinates, shared with the screen. */
    public static final int INPUT_X = 30, INPUT_Y = 20;
    /**
     * The catalyst slot sits under the two inputs, which are at x 30 and 48.
     */
    public static final int CATALYST_X = 39, CATALYST_Y = 44;
    /**
     * Machines with more than the usual number of outputs start their grid further left, at
     * LINE_OUTPUT_X.
     */
    public static final int OUTPUT_X = 102, LINE_OUTPUT_X = 96, OUTPUT_Y = 20;
    public static final int MODULE_X = 152, MODULE_Y = 60;
    /**
     * The player inventory rows are placed at MACHINE_INVENTORY_Y. INVENTORY_Y is not used in this
     * class.
     */
    public static final int INVENTORY_Y = 96, MACHINE_INVENTORY_Y = 110;
    /** The mute upgrade slot, below the module slot. */
    public static final int MUTE_X = 152, MUTE_Y = 78;

    /**
     * Null on the client when no machine block entity is found at the received position.
     */
    @Nullable
    private final MachineBlockEntity machine;
    /**
     * Used by stillValid to check that the machine's block is still in place and the player is
     * near it.
     */
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final Block block;

    /**
     * Output slot count, used both to build the grid and to find where the player inventory starts
     * in quickMoveStack.
     */
    public final int outputs;
    public final int outputX;
    public final boolean usesCatalyst;
    /** Index of the mute upgrade slot. */
    public final int muteIndex;
    /** While true, the machine's slots are hidden behind the settings panel. */
    public boolean settingsOpen;

    /**
     * Client-side constructor. It reads the machine position from the buffer and resolves it
     * against the client level. A null buffer or any other block entity leaves the machine null.
     */
    public MachineMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extra) {
        this(containerId, inventory,
                extra != null && inventory.player.level().getBlockEntity(extra.readBlockPos()) instanceof MachineBlockEntity be
                        ? be : null, new SimpleContainerData(MachineBlockEntity.DATA_COUNT));
    }

    /**
     * Server-side constructor, backed by the machine's own synced data.
     */
    public MachineMenu(int containerId, Inventory inventory, MachineBlockEntity machine) {
        this(containerId, inventory, machine, machine.menuData());
    }

    private MachineMenu(int containerId, Inventory inventory, @Nullable MachineBlockEntity machine, ContainerData data) {
        super(ModRecipes.MACHINE_MENU.get(), containerId);
        this.machine = machine;
        this.data = data;

        IItemHandler items;
        if (machine != null) {
            // The access and block captured here are what stillValid compares against later.
            this.access = ContainerLevelAccess.create(machine.getLevel(), machine.getBlockPos());
            this.block = machine.getBlockState().getBlock();
            items = machine.items();
        } else {
            // No block entity found: a stand-in handler with room for every slot.
            this.access = ContainerLevelAccess.NULL;
            this.block = Blocks.AIR;
            // Without a machine, a fresh handler sized to every machine slot lets the slot layout
            // be built the same way.
            items = new ItemStackHandler(MachineBlockEntity.SLOTS);
        }
        // Without a machine, the catalyst slot is shown and the default output count is used, so
        // the layout does not collapse.
        this.usesCatalyst = machine == null || machine.usesCatalyst();
        this.outputs = machine == null ? MachineBlockEntity.OUTPUTS : machine.outputs();
        this.outputX = outputs > MachineBlockEntity.OUTPUTS ? LINE_OUTPUT_X : OUTPUT_X;

        addSlot(new MachineSlot(items, MachineBlockEntity.SLOT_INPUT_A, INPUT_X, INPUT_Y));
        addSlot(new MachineSlot(items, MachineBlockEntity.SLOT_INPUT_B, 48, INPUT_Y));
        // The catalyst slot is hidden for machines without a catalyst, on top of being hidden by
        // the settings panel.
        addSlot(new MachineSlot(items, MachineBlockEntity.SLOT_CATALYST, CATALYST_X, CATALYST_Y) {
            @Override
            public boolean isActive() {
                return usesCatalyst && super.isActive();
            }
        });
        addSlot(new MachineSlot(items, MachineBlockEntity.SLOT_MODULE, MODULE_X, MODULE_Y));
        // Output slots accept nothing from the player.
        for (int i = 0; i < outputs; i++) {
            // The outputs form a grid three columns wide. For example, output 4 lands in column 1,
            // row 1, at (outputX + 18, 38).
            addSlot(new MachineSlot(items, MachineBlockEntity.SLOT_OUTPUT + i, outputX + i % 3 * 18, OUTPUT_Y + i / 3 * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // Main inventory rows use inventory indices 9 to 35, and the hotbar after them uses 0 to
        // 8.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, MACHINE_INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, MACHINE_INVENTORY_Y + 58));
        }

        // The mute slot is added after the whole player inventory, so its index equals the number
        // of slots added before it.
        muteIndex = slots.size();
        // The mute upgrade has its own one-slot handler on the machine, index 0, not a slot in the
        // main item handler.
        addSlot(new MachineSlot(machine == null ? new ItemStackHandler(1) : machine.muteSlot(), 0, MUTE_X, MUTE_Y));

        // Registers the data array so the server's values are sent to the client copy.
        addDataSlots(data);
    }

    /** A machine slot, hidden while the settings panel is open. */
    private class MachineSlot extends SlotItemHandler {
        MachineSlot(IItemHandler items, int index, int x, int y) {
            super(items, index, x, y);
        }

        @Override
        public boolean isActive() {
            return !settingsOpen;
        }
    }

    /** Side mode and eject/pull toggles from the settings panel, applied on the server. */
    public boolean clickMenuButton(Player player, int id) {
        // Rejects buttons from a menu with no machine or from a player who is no longer valid for
        // it.
        if (machine == null || !stillValid(player)) {
            return false;
        }
        // Ids 0 to 5 step a face's mode forward, using the Side ordinal. For example, id 2 cycles
        // LEFT.
        if (id >= BUTTON_SIDE_NEXT && id < BUTTON_SIDE_NEXT + 6) {
            Side side = Side.values()[id - BUTTON_SIDE_NEXT];
            machine.setSideMode(side, machine.sideMode(side).next());
            return true;
        }
        // Ids 10 to 15 step a face's mode back. For example, id 12 gives index 2, which is LEFT.
        if (id >= BUTTON_SIDE_PREVIOUS && id < BUTTON_SIDE_PREVIOUS + 6) {
            Side side = Side.values()[id - BUTTON_SIDE_PREVIOUS];
            machine.setSideMode(side, machine.sideMode(side).previous());
            return true;
        }
        if (id == BUTTON_EJECT) {
            machine.setEject(!machine.ejects());
            return true;
        }
        if (id == BUTTON_PULL) {
            machine.setPull(!machine.pulls());
            return true;
        }
        return false;
    }

    /**
     * Button ids shared with the screen. Ids 8 and 9 fall through to false.
     */
    public static final int BUTTON_SIDE_NEXT = 0, BUTTON_EJECT = 6, BUTTON_PULL = 7, BUTTON_SIDE_PREVIOUS = 10;

    private int sides() {
        return data.get(MachineBlockEntity.DATA_SIDES);
    }

    public SideMode sideMode(Side side) {
        // Each face takes two bits at position ordinal × 2. For example, LEFT (ordinal 2) reads
        // bits 4 and 5, so a value of 0b100000 gives 2, which is OUTPUT.
        return SideMode.byId(sides() >> side.ordinal() * 2 & 3);
    }

    public boolean ejects() {
        return (sides() >> MachineBlockEntity.SIDES_EJECT_BIT & 1) != 0;
    }

    public boolean pulls() {
        return (sides() >> MachineBlockEntity.SIDES_PULL_BIT & 1) != 0;
    }

    @Nullable
    public MachineBlockEntity machine() {
        return machine;
    }

    public int energy() {
        // The data slots carry only 16 bits each, so the value is split in two. The low half is
        // masked because it can come back sign-extended. For example, high 1 and low 0x86A0 give
        // 100000.
        return data.get(MachineBlockEntity.DATA_ENERGY_HI) << 16 | data.get(MachineBlockEntity.DATA_ENERGY_LO) & 0xFFFF;
    }

    public int capacity() {
        return data.get(MachineBlockEntity.DATA_CAPACITY_HI) << 16 | data.get(MachineBlockEntity.DATA_CAPACITY_LO) & 0xFFFF;
    }

    public int progress() {
        return data.get(MachineBlockEntity.DATA_PROGRESS);
    }

    public int time() {
        return data.get(MachineBlockEntity.DATA_TIME);
    }

    public int cleanliness() {
        return data.get(MachineBlockEntity.DATA_CLEANLINESS);
    }

    public int yield() {
        return data.get(MachineBlockEntity.DATA_YIELD);
    }

    public int runs() {
        return data.get(MachineBlockEntity.DATA_RUNS);
    }

    public int lastCycle(boolean lost) {
        // Reads the result of the last cycle: the lost count when lost is true, otherwise the good
        // count.
        return data.get(lost ? MachineBlockEntity.DATA_LAST_LOST : MachineBlockEntity.DATA_LAST_GOOD);
    }

    public BlockPos problemOffset() {
        // The three synced coordinates form a block offset for the problem location.
        return new BlockPos(data.get(MachineBlockEntity.DATA_PROBLEM_X), data.get(MachineBlockEntity.DATA_PROBLEM_Y),
                data.get(MachineBlockEntity.DATA_PROBLEM_Z));
    }

    public MachineStatus status() {
        return MachineStatus.byId(data.get(MachineBlockEntity.DATA_STATUS));
    }

    public int fluidAmount(boolean output) {
        return data.get(output ? MachineBlockEntity.DATA_FLUID_OUT : MachineBlockEntity.DATA_FLUID_IN);
    }

    public Fluid fluid(boolean output) {
        // The fluid is sent as a registry id and resolved back through the fluid registry.
        return BuiltInRegistries.FLUID.byId(
                data.get(output ? MachineBlockEntity.DATA_FLUID_OUT_ID : MachineBlockEntity.DATA_FLUID_IN_ID));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // The copy taken before the move is returned so the caller can tell whether anything
        // moved. Returning EMPTY stops a repeated shift-click.
        ItemStack before = stack.copy();

        // Menu indices below this are machine slots. From here up to muteIndex lie the 36 player
        // slots.
        int machineSlots = MachineBlockEntity.SLOT_OUTPUT + outputs;
        if (index == muteIndex) {
            // The mute upgrade goes back to the player inventory.
            if (!moveItemStackTo(stack, machineSlots, muteIndex, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < machineSlots) {
            // Machine to inventory, from outputs or input slots alike.
            if (!moveItemStackTo(stack, machineSlots, muteIndex, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(ModItems.MUTE_UPGRADE.get())
                && !slots.get(muteIndex).hasItem()) {
            // Into the mute slot, only when it is empty.
            if (!moveItemStackTo(stack, muteIndex, muteIndex + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Into the machine's input, catalyst and module slots.
            if (!moveItemStackTo(stack, MachineBlockEntity.SLOT_INPUT_A, MachineBlockEntity.SLOT_OUTPUT, false)) {
                return ItemStack.EMPTY;
            }
        }

        // Clearing the slot through setByPlayer, rather than leaving an empty stack, keeps the
        // change visible to the slot's owner.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, block);
    }
}
