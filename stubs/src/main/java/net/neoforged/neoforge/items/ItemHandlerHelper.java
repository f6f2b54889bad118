// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack into a handler, onto equal stacks first.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /**
     * A null handler fails on its first call here, unlike NeoForge, which returns the stack
     * unchanged.
     */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            stack = handler.insertItem(slot, stack, simulate);
        }
        return stack;
    }

    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) {
            return stack;
        }
        if (!stack.isStackable()) {
            return insertItem(handler, stack, simulate);
        }
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            ItemStack here = handler.getStackInSlot(slot);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                stack = handler.insertItem(slot, stack, simulate);
            }
        }
        for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
            if (handler.getStackInSlot(slot).isEmpty()) {
                stack = handler.insertItem(slot, stack, simulate);
            }
        }
        return stack;
    }
}
