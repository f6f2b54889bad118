/*
 * Bundles a machine type with its two input stacks and a catalyst, exposing the stacks as slots 0
 * to 2 and throwing on any other index, while the machine type is read only through its accessor.
 */
package com.obnerel.chipfoundry.recipe;

import com.obnerel.chipfoundry.machine.MachineType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/// The ingredients of one machine run: two input stacks and a catalyst.
public record MachineInput(MachineType machine, ItemStack first, ItemStack second, ItemStack catalyst) implements RecipeInput {

    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> first;
            case 1 -> second;
            case 2 -> catalyst;
            default -> throw new IllegalArgumentException("No slot " + index);
        };
    }

    @Override
    public int size() {
        return 3;
    }
}
