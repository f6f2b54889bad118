/*
 * Boots a Host with both "jei" and "datacenter" and checks what JEI gets: a category for every
 * machine type plus the assembly category, and the station as both an ingredient and the only
 * assembly catalyst. It also checks that there are two assembly recipes and that the blueprint
 * recipe's layout ends in a catalyst slot. Last, it opens a placed station's screen and clicks its
 * recipe area to show the assembly category. The single test boots its own Host inside the test
 * body.
 */
package com.obnerel.chipfoundry.jeiintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.recipe.AssemblyRecipe;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Jei;

/** Job 15 with datacenter: the line machines and the assembly category appear, with the station as catalyst. */
class JeiLineTest {
    @TempDir
    static Path gameDir;

    @Test
    void assemblyCategoryAndLineMachinesAppear() {
        Host host = Host.boot(gameDir, "jei", "datacenter");
        Jei jei = host.jei();
        // Each MachineType has a category here, plus one for assembly: with 10 types that makes
        // 11.
        assertEquals(MachineType.values().length + 1, jei.categories().size());
        assertTrue(jei.ingredients().stream().anyMatch(stack -> stack.is(ModBlocks.ASSEMBLY_STATION_ITEM.get())));
        assertEquals(List.of(ModBlocks.ASSEMBLY_STATION_ITEM.get()),
                jei.catalysts(AssemblyCategory.TYPE).stream().map(ItemStack::getItem).toList());
        assertEquals(2, jei.recipes(AssemblyCategory.TYPE).size());
        // Of the two recipes, the first whose blueprint is present is taken; orElseThrow fails the
        // test if neither has one.
        AssemblyRecipe withBlueprint = jei.recipes(AssemblyCategory.TYPE).stream().map(AssemblyRecipe.class::cast)
                .filter(recipe -> recipe.blueprint().isPresent()).findFirst().orElseThrow();
        List<Jei.Slot> slots = jei.layout(AssemblyCategory.TYPE, withBlueprint);
        // The last slot of that layout is the catalyst.
        assertEquals(RecipeIngredientRole.CATALYST, slots.get(slots.size() - 1).getRole());

        BlockPos pos = new BlockPos(2, 0, 0);
        host.place(new ItemStack(ModBlocks.ASSEMBLY_STATION_ITEM.get()), pos, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(pos, Direction.UP);
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) host.client().screen;
        // guiLeft + 100, guiTop + 40 lies in the station screen's recipe click area, so the click
        // is handled and shows only the assembly category.
        assertTrue(jei.click(screen, screen.getGuiLeft() + 100, screen.getGuiTop() + 40));
        assertEquals(List.of(AssemblyCategory.TYPE), jei.shown());
    }
}
