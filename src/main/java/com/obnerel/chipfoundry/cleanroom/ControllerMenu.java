/*
 * Builds the controller's container menu in two ways. The server passes the block entity and gets
 * its live menuData and cartridge handler. The client reads the position from the buffer, looks up
 * any controller there in its own level, and starts from blank data of DATA_COUNT values that
 * syncing fills. Both sides lay out the same slots: 0 for the cartridge, 1 to 27 for the main
 * inventory and 28 to 36 for the hotbar. The accessors decode the synced values, and
 * quickMoveStack only moves stacks between slot 0 and the player's slots.
 */
package com.obnerel.chipfoundry.cleanroom;

import com.obnerel.chipfoundry.registry.ModRecipes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.util.Mth;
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
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The controller's menu: the cartridge slot, then the player's inventory, and the controller's
 * state as synced data slots.
 */
public class ControllerMenu extends AbstractContainerMenu {
    /**
     * These are the pixel position of the cartridge slot in the menu layout; the screen can use
     * the same constants.
     */
    public static final int CARTRIDGE_X = 152, CARTRIDGE_Y = 18;

    @Nullable
    private final CleanroomControllerBlockEntity controller;
    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final Block block;
    private final BlockPos pos;

    /** Client side: the position comes in the buffer; the data is filled by sync. */
    public ControllerMenu(int containerId, Inventory inventory, @Nullable RegistryFriendlyByteBuf extra) {
        // Without a buffer the position is BlockPos.ZERO, and no controller is found unless one
        // sits at the origin.
        this(containerId, inventory, extra == null ? BlockPos.ZERO : extra.readBlockPos());
    }

    private ControllerMenu(int containerId, Inventory inventory, BlockPos pos) {
        // Even when a client block entity is found, the data is a fresh SimpleContainerData, so
        // the screen shows synced values and not the client entity's fields.
        this(containerId, inventory,
                inventory.player.level().getBlockEntity(pos) instanceof CleanroomControllerBlockEntity found ? found : null,
                pos, new SimpleContainerData(CleanroomControllerBlockEntity.DATA_COUNT));
    }

    public ControllerMenu(int containerId, Inventory inventory, CleanroomControllerBlockEntity controller) {
        // On the server the data is the controller's own menuData, so addDataSlots tracks its live
        // values for syncing.
        this(containerId, inventory, controller, controller.getBlockPos(), controller.menuData());
    }

    private ControllerMenu(int containerId, Inventory inventory, @Nullable CleanroomControllerBlockEntity controller,
                           BlockPos pos, ContainerData data) {
        super(ModRecipes.CONTROLLER_MENU.get(), containerId);
        this.controller = controller;
        this.data = data;
        this.pos = pos;

        IItemHandler cartridges;
        if (controller != null) {
            // The access binds level and position, so stillValid closes the menu once the player
            // is too far away or the block there is no longer this controller block.
            this.access = ContainerLevelAccess.create(controller.getLevel(), controller.getBlockPos());
            this.block = controller.getBlockState().getBlock();
            cartridges = controller.cartridges();
        } else {
            // Without a controller the slot indices still line up with the server's.
            this.access = ContainerLevelAccess.NULL;
            // With ContainerLevelAccess.NULL the vanilla stillValid check falls back to true, so a
            // client menu without a controller never closes itself.
            this.block = Blocks.AIR;
            cartridges = new ItemStackHandler(1);
        }

        // Slot 0 is the cartridge slot; the screen's hint relies on it.
        addSlot(new SlotItemHandler(cartridges, 0, CARTRIDGE_X, CARTRIDGE_Y));
        // The main inventory uses inventory indices 9 to 35. For example, row 1, column 2 is index
        // 2 + 9 + 9 = 20, drawn at x 44, y 114.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 96 + row * 18));
            }
        }
        // The hotbar uses inventory indices 0 to 8 in a single row at y 154.
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 154));
        }

        // Each synced data slot carries only 16 bits, which is why energy and capacity arrive as
        // separate high and low halves.
        addDataSlots(data);
    }

    /** One synced value, by its CleanroomControllerBlockEntity.DATA_ index. */
    public int get(int index) {
        return data.get(index);
    }

    /**
     * This recombines the value as (hi << 16) | (lo & 0xFFFF). For example, hi 1 with lo received
     * as -32768 gives 65536 | 0x8000 = 98304.
     */
    public int energy() {
        // The low half is masked: synced halves may arrive sign-extended.
        return data.get(CleanroomControllerBlockEntity.DATA_ENERGY_HI) << 16
                | data.get(CleanroomControllerBlockEntity.DATA_ENERGY_LO) & 0xFFFF;
    }

    public int capacity() {
        // Decoded the same way as energy, from the capacity halves.
        return data.get(CleanroomControllerBlockEntity.DATA_CAPACITY_HI) << 16
                | data.get(CleanroomControllerBlockEntity.DATA_CAPACITY_LO) & 0xFFFF;
    }

    public CleanroomControllerBlockEntity.Status status() {
        CleanroomControllerBlockEntity.Status[] all = CleanroomControllerBlockEntity.Status.values();
        // Clamping maps any out-of-range synced ordinal to the first or last constant. Before any
        // sync every value is 0, which gives the first constant.
        return all[Mth.clamp(data.get(CleanroomControllerBlockEntity.DATA_STATUS), 0, all.length - 1)];
    }

    /** The controller's position, which the leak offset is relative to. */
    public BlockPos pos() {
        return pos;
    }

    @Nullable
    public CleanroomControllerBlockEntity controller() {
        return controller;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        // The copy of the original stack is returned after a successful move, and the vanilla
        // shift-click caller keeps repeating while the result is not empty.
        ItemStack before = stack.copy();
        if (index == 0) {
            // Cartridges go back to the player, hotbar end first.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, 1, false)) {
            // Only cartridges fit the slot; anything else stays where it is.
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared through setByPlayer; a partly moved stack only marks the slot
        // as changed.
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
