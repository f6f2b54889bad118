/*
 * Boots a Host with "jei" only and checks JEI's categories, recipes, slot layout, catalyst, drawn
 * text and screen click area, using the lithograph as the example machine. A second test checks
 * which items the ingredient list shows and hides. Both tests share one booted Host.
 */
package com.obnerel.chipfoundry.jeiintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;
import com.obnerel.chipfoundry.registry.DataCenterLine;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Jei;

/** Job 15 without datacenter: a category per shown machine, its recipes, slots and catalyst, the click area, hidden items. */
class JeiTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir, "jei");
    }

    @Test
    void categoriesRecipesSlotsAndClickArea() {
        Jei jei = host.jei();
        // Without datacenter the line machines get no category: with 10 types and 3 line machines,
        // 7 categories remain, and there is none for assembly.
        assertEquals(MachineType.values().length - DataCenterLine.MACHINES.size(), jei.categories().size());
        assertFalse(jei.categories().containsKey(AssemblyCategory.TYPE.getUid()));
        // The assembler has no recipes without datacenter.
        assertTrue(jei.recipes(ProcessingCategory.type(MachineType.ASSEMBLER)).isEmpty());

        var type = ProcessingCategory.type(MachineType.LITHOGRAPH);
        ProcessingRecipe recipe = (ProcessingRecipe) jei.recipes(type).get(0);
        assertEquals(List.of(ModBlocks.MACHINE_ITEMS.get(MachineType.LITHOGRAPH).get()),
                jei.catalysts(type).stream().map(ItemStack::getItem).toList());
        List<Jei.Slot> slots = jei.layout(type, recipe);
        // Two inputs, the mask as catalyst, then two outputs, so index 2 is the catalyst slot and
        // index 4 is the reject output.
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.CATALYST,
                RecipeIngredientRole.OUTPUT, RecipeIngredientRole.OUTPUT), slots.stream().map(Jei.Slot::getRole).toList());
        // The second input sits at x 23 in the recipe layout.
        assertEquals(23, slots.get(1).x());
        assertEquals("Catalyst: stays in its slot, wears one use per run", slots.get(2).tooltip().get(0).getString());
        assertEquals("Reject: what dust spoils turns into this", slots.get(4).tooltip().get(0).getString());
        // A run of 6000 FE over 120 ticks shows as 6 s, at 20 ticks a second.
        assertTrue(jei.draw(type, recipe).texts.contains("6,000 FE, 6 s"));

        BlockPos pos = new BlockPos(2, 0, 0);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.LITHOGRAPH).get()), pos, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(pos, Direction.UP);
        var screen = (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) host.client().screen;
        // Inside the panel, guiLeft + 60, guiTop + 34 is outside the click area, while + 80, + 36
        // is inside it and shows only the lithograph category.
        assertFalse(jei.click(screen, screen.getGuiLeft() + 60, screen.getGuiTop() + 34));
        assertTrue(jei.click(screen, screen.getGuiLeft() + 80, screen.getGuiTop() + 36));
        assertEquals(List.of(type), jei.shown());
    }

    @Test
    void lineItemsAndMePartsAreHidden() {
        List<ItemStack> shown = host.jei().ingredients();
        assertTrue(shown.stream().anyMatch(stack -> stack.is(ModItems.RAW_SILICON.get())));
        // No item of the datacenter line and no cleanroom ME port reaches the ingredient list,
        // while plain items such as raw silicon do.
        assertFalse(shown.stream().anyMatch(stack -> DataCenterLine.isLineItem(stack.getItem())));
        assertFalse(shown.stream().anyMatch(stack -> stack.is(ModBlocks.CLEANROOM_ME_PORT_ITEM.get())));
    }
}
