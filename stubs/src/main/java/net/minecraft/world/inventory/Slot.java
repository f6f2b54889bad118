// Stand-in for Minecraft's Slot: one slot of a container at a position on the screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean isActive() {
        return true;
    }

    /** Puts as much of the stack as fits here and gives back the rest. */
    public ItemStack safeInsert(ItemStack stack) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack here = getItem();
        int room = getMaxStackSize(stack) - here.getCount();
        int moved = Math.min(stack.getCount(), room);
        if (moved <= 0) {
            return stack;
        }
        if (here.isEmpty()) {
            set(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(here, stack)) {
            stack.shrink(moved);
            here.grow(moved);
            set(here);
        }
        return stack;
    }
}
