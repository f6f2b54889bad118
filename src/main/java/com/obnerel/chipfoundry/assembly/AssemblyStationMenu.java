/*
 * Menu for the assembly station, with the eight station slots first and the 36 player slots after,
 * so menu indices 0 to 7 equal the station's handler slots. On the server it wraps the station's
 * live item handler and container data. On the client the buffer supplies the block position, the
 * client-side block entity is looked up, and a blank SimpleContainerData is filled by data-slot
 * syncing. The getters rebuild 32-bit energy and capacity from their two 16-bit halves for the
 * screen.
 */
package com.obnerel.chipfoundry.assembly;

import com.obnerel.chipfoundry.registry.ModRecipes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class AssemblyStationMenu extends AbstractContainerMenu {
    public static final int INPUT_X = 30;
    public static final int INPUT_Y = 24;
    public static final int OUTPUT_X = 130;
    public static final int OUTPUT_Y = 33;
    public static final int BLUEPRINT_X = 130;
    public static final int BLUEPRINT_Y = 13;

    public static final int ARROW_X = 94;
    public static final int ARROW_Y = 37;
    public static final int ARROW_WIDTH = 24;
    public static final int ARROW_HEIGHT = 10;

    @Nullable private final AssemblyStationBlockEntity station;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final Block block;

    /**
     * Client constructor: if the buffer is null or the position holds no assembly station, station
     * is null and the menu falls back to an empty eight-slot handler, air and a null level access.
     */
    public AssemblyStationMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf buf) {
        this(containerId, inventory,
                buf != null && inventory.player.level().getBlockEntity(buf.readBlockPos()) instanceof AssemblyStationBlockEntity found
                        ? found : null,
                new SimpleContainerData(AssemblyStationBlockEntity.DATA_COUNT));
    }

    public AssemblyStationMenu(int containerId, Inventory inventory, AssemblyStationBlockEntity station) {
        this(containerId, inventory, station, station.menuData());
    }

    private AssemblyStationMenu(int containerId, Inventory inventory,
                                @Nullable AssemblyStationBlockEntity station, ContainerData data) {
        super(ModRecipes.ASSEMBLY_MENU.get(), containerId);
        this.station = station;
        this.data = data;

        IItemHandler items;
        if (station != null) {
            this.access = ContainerLevelAccess.create(station.getLevel(), station.getBlockPos());
            this.block = station.getBlockState().getBlock();
            items = station.items();
        } else {
            this.access = ContainerLevelAccess.NULL;
            this.block = Blocks.AIR;
            items = new ItemStackHandler(AssemblyStationBlockEntity.SLOTS);
        }

        for (int i = 0; i < AssemblyStationBlockEntity.INPUTS; i++) {
            // Inputs form a 3 by 2 grid 18 pixels apart; slot 4 sits at column 1, row 1, so x 48
            // and y 42.
            addSlot(new SlotItemHandler(items, i,
                    INPUT_X + (i % 3) * 18, INPUT_Y + (i / 3) * 18));
        }

        addSlot(new SlotItemHandler(items, AssemblyStationBlockEntity.SLOT_OUTPUT, OUTPUT_X, OUTPUT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        addSlot(new SlotItemHandler(items, AssemblyStationBlockEntity.SLOT_BLUEPRINT,
                BLUEPRINT_X, BLUEPRINT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Placement depends on the station's blueprint check against current inputs and is
                // refused when no station is known; only one blueprint fits.
                return station != null && station.acceptsBlueprint(stack);
            }

            @Override
            public int getMaxStackSize(ItemStack stack) {
                return 1;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Player inventory slots 9 to 35, then hotbar slots 0 to 8 below, making menu
                // indices 8 to 34 and 35 to 43.
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 154));
        }

        // Registers the data so the server's values are sent to the client's blank copy.
        addDataSlots(data);
    }

    @Nullable
    public AssemblyStationBlockEntity station() {
        return station;
    }

    public int energy() {
        // Masking the low half undoes sign extension when a half above 32767 arrives as a negative
        // short; e.g. high 1 and low 4464 rebuild 70000.
        return (data.get(AssemblyStationBlockEntity.DATA_ENERGY_HI) << 16)
                | (data.get(AssemblyStationBlockEntity.DATA_ENERGY_LO) & 0xFFFF);
    }

    public int capacity() {
        return (data.get(AssemblyStationBlockEntity.DATA_CAPACITY_HI) << 16)
                | (data.get(AssemblyStationBlockEntity.DATA_CAPACITY_LO) & 0xFFFF);
    }

    public int progress() {
        return data.get(AssemblyStationBlockEntity.DATA_PROGRESS);
    }

    public int time() {
        return data.get(AssemblyStationBlockEntity.DATA_TIME);
    }

    public int status() {
        return data.get(AssemblyStationBlockEntity.DATA_STATUS);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        int stationSlots = AssemblyStationBlockEntity.SLOTS;

        // From a station slot, items go to the player slots, filled from the last slot backwards
        // so the hotbar is tried first.
        if (index < stationSlots) {
            if (!moveItemStackTo(stack, stationSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (station != null && station.acceptsBlueprint(stack)) {
            if (!moveItemStackTo(stack, AssemblyStationBlockEntity.SLOT_BLUEPRINT, stationSlots, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, AssemblyStationBlockEntity.INPUTS, false)) {
            return ItemStack.EMPTY;
        }

        // Returning the copy taken before the move signals that something moved; EMPTY means
        // nothing could move.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return before;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, block);
    }
}
