/*
 * Defines the JEI category for assembly-station recipes in a 150 by 60 pixel panel. setRecipe
 * places the ingredient slots in a grid three wide, then the result, then a blueprint slot only
 * when the recipe has one. draw paints the slot frames at those same spots, plus an arrow and a
 * line giving energy and time. Both methods work positions out from the same constants and the
 * same i % 3 and i / 3 math. Any layout change must be made in both, or the frames and items will
 * drift apart.
 */
package com.obnerel.chipfoundry.jeiintegration;

import com.obnerel.chipfoundry.recipe.AssemblyRecipe;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.util.Arrays;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * JEI category for the assembly station: inputs in rows of three, the result
 * and an optional blueprint.
 */
public class AssemblyCategory implements IRecipeCategory<AssemblyRecipe> {

    /**
     * Other code uses this key to add recipes, catalysts and click targets to the category. It
     * must match what getRecipeType returns.
     */
    public static final RecipeType<AssemblyRecipe> TYPE =
            RecipeType.create("chipfoundry", "assembly_station", AssemblyRecipe.class);

    private static final int WIDTH = 150;
    private static final int HEIGHT = 60;
    private static final int INPUT_X = 5, INPUT_Y = 5;       // rows of three
    private static final int ARROW_X = 68, ARROW_Y = 14;
    private static final int RESULT_X = 100, RESULT_Y = 14;
    private static final int BLUEPRINT_X = 127, BLUEPRINT_Y = 14;

    private final IDrawable icon;
    private final IDrawable slot;

    public AssemblyCategory(IGuiHelper helper) {
        // The category icon is drawn from the assembly station block's item form.
        this.icon = helper.createDrawableItemLike(ModBlocks.ASSEMBLY_STATION.get());
        this.slot = helper.getSlotDrawable();
    }

    @Override
    public RecipeType<AssemblyRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("chipfoundry.jei.assembly_station");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AssemblyRecipe recipe, IFocusGroup focuses) {
        int i = 0;
        for (SizedIngredient ingredient : recipe.ingredients()) {
            // Ingredient i lands at column i % 3 and row i / 3, each 18 pixels apart. Ingredient 4
            // sits at x = 5 + 18 = 23 and y = 5 + 18 = 23. More ingredients add rows further down.
            builder.addSlot(RecipeIngredientRole.INPUT, INPUT_X + (i % 3) * 18, INPUT_Y + (i / 3) * 18)
                    .addItemStacks(Arrays.asList(ingredient.getItems()));
            i++;
        }

        // The blueprint takes the CATALYST role, unlike the inputs. JEI lists it as needed but
        // shown apart from the consumed ingredients.
        builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, RESULT_Y).addItemStack(recipe.result());

        // The blueprint slot only appears when the recipe has one.
        recipe.blueprint().ifPresent(blueprint ->
                builder.addSlot(RecipeIngredientRole.CATALYST, BLUEPRINT_X, BLUEPRINT_Y)
                        .addItemStacks(Arrays.asList(blueprint.getItems())));
    }

    @Override
    public void draw(AssemblyRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // Frames are drawn one pixel up and left of each slot. The 18 pixel slot drawable then
        // frames the 16 pixel item. The loop repeats setRecipe's grid math.
        for (int i = 0; i < recipe.ingredients().size(); i++)
            slot.draw(graphics, INPUT_X - 1 + (i % 3) * 18, INPUT_Y - 1 + (i / 3) * 18);
        slot.draw(graphics, RESULT_X - 1, RESULT_Y - 1);
        if (recipe.blueprint().isPresent())
            slot.draw(graphics, BLUEPRINT_X - 1, BLUEPRINT_Y - 1);

        // Arrow: a shaft and a four-step head.
        graphics.fill(ARROW_X, ARROW_Y + 3, ARROW_X + 22, ARROW_Y + 5, 0xFF8B8B8B);
        for (int i = 0; i < 4; i++)
            graphics.fill(ARROW_X + 22 + i, ARROW_Y + i, ARROW_X + 23 + i, ARROW_Y + 8 - i, 0xFF8B8B8B);

        // Recipe time is in ticks, with 20 ticks per second. A time of 40 shows "2", and 30 shows
        // "1.5" with one decimal.
        String time = recipe.time() % 20 == 0
                ? String.valueOf(recipe.time() / 20)
                : String.format("%.1f", recipe.time() / 20.0);
        // The energy figure gets locale grouping, so 12000 shows as "12,000" in English. It is
        // drawn without shadow along the bottom of the panel.
        graphics.drawString(Minecraft.getInstance().font,
                Component.translatable("chipfoundry.jei.energy", String.format("%,d", recipe.energy()), time),
                3, 47, 0x404040, false);
    }
}
