// Stand-in for NeoForge's SlotItemHandler: a menu slot backed by an item handler slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private static final Container NONE = new Container() {
        @Override
        public ItemStack getItem(int slot) {
            return ItemStack.EMPTY;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            return ItemStack.EMPTY;
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    };

    private final IItemHandler handler;
    private final int index;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) {
        super(NONE, index, x, y);
        this.handler = handler;
        this.index = index;
    }

    public int getSlotIndex() {
        return index;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && handler.isItemValid(index, stack);
    }

    @Override
    public ItemStack getItem() {
        return handler.getStackInSlot(index);
    }

    /** Writes the slot directly, as the player's hand does. */
    @Override
    public void set(ItemStack stack) {
        // Only an ItemStackHandler gets written; any other handler is left unchanged without
        // error, unlike NeoForge, which writes through any IItemHandlerModifiable and fails on a
        // handler that is not one.
        if (handler instanceof ItemStackHandler modifiable) {
            modifiable.setStackInSlot(index, stack);
        }
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return handler.getSlotLimit(index);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        ItemStack probe = stack.copyWithCount(stack.getMaxStackSize());
        ItemStack here = getItem();
        int held = here.getCount();
        // As in set, only an ItemStackHandler is emptied for the probe, where NeoForge does this
        // for any IItemHandlerModifiable.
        if (handler instanceof ItemStackHandler modifiable) {
            modifiable.setStackInSlot(index, ItemStack.EMPTY);
            ItemStack rest = handler.insertItem(index, probe, true);
            modifiable.setStackInSlot(index, here);
            return probe.getCount() - rest.getCount();
        }
        ItemStack rest = handler.insertItem(index, probe, true);
        return held + probe.getCount() - rest.getCount();
    }

    @Override
    public boolean mayPickup(Player player) {
        return !handler.extractItem(index, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return handler.extractItem(index, amount, false);
    }
}
