// Stand-in for Minecraft's AbstractContainerMenu: slots, synced data slots, clicks and shift-click moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    /** The menu's data slots in order; the host copies them from server to client as shorts. */
    public final List<ContainerData> dataSlots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        dataSlots.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** A left click (button 0) or right click (1) on a slot, or a shift-click. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only pickup and shift-click are played, and an id outside the slot list throws. The
        // game's clicked also handles the other click types and drops the carried stack when the
        // click is outside the window.
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (!here.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried)) {
            if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                ItemStack part = button == 0 ? carried : carried.split(1);
                ItemStack rest = slot.safeInsert(part);
                if (button != 0) {
                    carried.grow(rest.getCount());
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = here;
                slot.set(carried);
                carried = taken;
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges the stack into the slot range, first onto equal stacks, then into empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int limit = slot.getMaxStackSize(here);
                    int room = limit - here.getCount();
                    if (room > 0) {
                        int part = Math.min(room, stack.getCount());
                        stack.shrink(part);
                        here.grow(part);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int limit = slot.getMaxStackSize(stack);
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), limit)));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Any part that does not fit stays in the stack and is then lost; the game drops the
            // overflow at the player.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
