package com.obnerel.chipfoundry.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/// The ingredients of one assembly job: the input slots, and the blueprint slot on its own.
public record AssemblyInput(List<ItemStack> stacks, ItemStack blueprint) implements RecipeInput {

    /**
     * Builds an input with an empty blueprint slot.
     */
    public AssemblyInput(List<ItemStack> stacks) {
        this(stacks, ItemStack.EMPTY);
    }

    /**
     * Only the input slots are indexed. The blueprint cannot be reached through getItem or counted
     * by size.
     */
    @Override
    public ItemStack getItem(int index) {
        return stacks.get(index);
    }

    @Override
    public int size() {
        return stacks.size();
    }
}
