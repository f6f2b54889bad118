// Stand-in for Minecraft's Inventory: a player's 36 slots, four armor slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public final List<ItemStack> items;
    public final List<ItemStack> armor;
    public final List<ItemStack> offhand;
    public int selected;

    public Inventory(Player player) {
        this(player, filled(36), filled(4), filled(1));
    }

    /** A second view of another inventory's slots, as the client's copy of the same player. */
    public Inventory(Player player, Inventory shared) {
        this(player, shared.items, shared.armor, shared.offhand);
    }

    private Inventory(Player player, List<ItemStack> items, List<ItemStack> armor, List<ItemStack> offhand) {
        this.player = player;
        this.items = items;
        this.armor = armor;
        this.offhand = offhand;
    }

    private static List<ItemStack> filled(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Puts a stack into the inventory, merging first; false when some is left over. */
    public boolean add(ItemStack stack) {
        // Returns true only when the whole stack fits, and merges into the main slots in index
        // order. The game's add tries the selected slot and the off hand first, and in creative
        // mode it discards what does not fit.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack here = items.get(i);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                    here.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        return stack.isEmpty();
    }

    public int countItem(net.minecraft.world.item.Item item) {
        // Counts only the 36 main slots; the game counts every slot, armor and off hand included.
        return items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private List<ItemStack> list(int slot) {
        return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
    }

    private int local(int slot) {
        return slot < items.size() ? slot : slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return list(slot).get(local(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        list(slot).set(local(slot), stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        ItemStack taken = here.split(amount);
        if (here.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player by) {
        // Identity only; the game checks that the owner is not removed and is within eight blocks.
        return by == player;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }
}
