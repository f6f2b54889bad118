/*
 * Builds the recipe-viewer page for one machine's processing recipes, with one category instance
 * per machine type, each holding its own recipe type, icon and slot frame. The viewer calls
 * setRecipe to place the ingredient slots, then calls draw each frame to paint their frames, an
 * arrow and the text lines. setRecipe and draw use the same layout constants and the same presence
 * tests for the catalyst, fluids, result and reject. Because of this, every slot that is placed
 * gets a frame one pixel up and to the left of it.
 */
package com.obnerel.chipfoundry.jeiintegration;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.util.Arrays;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * A recipe category for one {@link MachineType}, showing item and fluid inputs, the catalyst,
 * results, rejects, energy, time and the yield requirement.
 * <p>
 * The {@code 16×16} fluid slots are drawn with the plain slot frame.
 */
public class ProcessingCategory implements IRecipeCategory<ProcessingRecipe> {
    /**
     * The page is 150 by 72 pixels, and every x and y below is measured from its top-left corner.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 72;

    /**
     * The first row holds the item inputs starting at x 5, then the arrow, the result at x 82 and
     * the reject at x 106. The second row, at y 27, holds the catalyst, the fluid input and the
     * fluid output under the result.
     */
    private static final int INPUT_X = 5;       // item slots, 18 px pitch
    private static final int INPUT_Y = 5;
    private static final int CATALYST_X = 5;
    private static final int FLUID_IN_X = 23;
    private static final int CATALYST_Y = 27;  // catalyst + fluid in share row 2
    private static final int ARROW_X = 48;
    private static final int ARROW_Y = 9;
    private static final int RESULT_X = 82;
    private static final int REJECT_X = 106;

    private static final int TEXT = 0x404040;

    /**
     * The machine supplies the recipe type id, the title key and the icon's block item.
     */
    private final MachineType machine;
    private final RecipeType<ProcessingRecipe> type;
    private final IDrawable icon;
    private final IDrawable slot;

    public ProcessingCategory(IGuiHelper helper, MachineType machine) {
        this.machine = machine;
        this.type = type(machine);
        // The icon is the machine's own block item, found through the per-machine item map.
        this.icon = helper.createDrawableItemLike(ModBlocks.MACHINE_ITEMS.get(machine).get());
        this.slot = helper.getSlotDrawable();
    }

    /**
     * Builds the id chipfoundry:<machine name>, so each machine has its own recipe type.
     * Registration and lookups must both go through this method to end up with the same id.
     */
    public static RecipeType<ProcessingRecipe> type(MachineType machine) {
        return RecipeType.create("chipfoundry", machine.getSerializedName(), ProcessingRecipe.class);
    }

    @Override
    public RecipeType<ProcessingRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("chipfoundry.jei." + machine.getSerializedName());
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
    public void setRecipe(IRecipeLayoutBuilder builder, ProcessingRecipe recipe, IFocusGroup focuses) {
        int x = INPUT_X;
        // Inputs are laid out left to right at an 18-pixel pitch. For example, three ingredients
        // land at x 5, 23 and 41.
        for (SizedIngredient input : recipe.ingredients()) {
            builder.addSlot(RecipeIngredientRole.INPUT, x, INPUT_Y).addItemStacks(Arrays.asList(input.getItems()));
            x += 18;
        }
        // The catalyst slot appears only when the recipe has one, and it gets an extra grey
        // tooltip line.
        recipe.catalyst().ifPresent(catalyst -> builder.addSlot(RecipeIngredientRole.CATALYST, CATALYST_X, CATALYST_Y)
                .addIngredients(catalyst)
                .addRichTooltipCallback((slotView, tooltip) ->
                        tooltip.add(Component.translatable("chipfoundry.jei.catalyst").withStyle(ChatFormatting.GRAY))));

        // The fluid input lists every fluid the ingredient accepts. The gauge capacity is set to
        // the recipe amount, so the 16×16 tank always shows as full.
        recipe.fluidInput().ifPresent(fluid -> builder.addSlot(RecipeIngredientRole.INPUT, FLUID_IN_X, CATALYST_Y)
                .addIngredients(NeoForgeTypes.FLUID_STACK, Arrays.asList(fluid.getFluids()))
                .setFluidRenderer(fluid.amount(), false, 16, 16));

        // An empty result gets no slot at all, which allows recipes with only a fluid output.
        if (!recipe.result().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, INPUT_Y).addItemStack(recipe.result());
        }
        if (!recipe.fluidOutput().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, RESULT_X, CATALYST_Y)
                    .addIngredient(NeoForgeTypes.FLUID_STACK, recipe.fluidOutput())
                    .setFluidRenderer(recipe.fluidOutput().getAmount(), false, 16, 16);
        }
        // The reject slot sits to the right of the result and is shown only when the recipe
        // reports rejects.
        if (rejects(recipe)) {
            builder.addSlot(RecipeIngredientRole.OUTPUT, REJECT_X, INPUT_Y).addItemStack(recipe.reject())
                    .addRichTooltipCallback((slotView, tooltip) ->
                            tooltip.add(Component.translatable("chipfoundry.jei.reject").withStyle(ChatFormatting.GRAY)));
        }
    }

    private static boolean rejects(ProcessingRecipe recipe) {
        return recipe.rejects();
    }

    @Override
    public void draw(ProcessingRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // The slot frames, one pixel up and left of each slot's content
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            // Frames are drawn only for the slots that setRecipe placed, and the loop must match
            // its 18-pixel pitch.
            slot.draw(graphics, INPUT_X - 1 + i * 18, INPUT_Y - 1);
        }
        if (recipe.catalyst().isPresent()) {
            slot.draw(graphics, CATALYST_X - 1, CATALYST_Y - 1);
        }
        if (recipe.fluidInput().isPresent()) {
            slot.draw(graphics, FLUID_IN_X - 1, CATALYST_Y - 1);
        }
        if (!recipe.result().isEmpty()) {
            slot.draw(graphics, RESULT_X - 1, INPUT_Y - 1);
        }
        if (!recipe.fluidOutput().isEmpty()) {
            slot.draw(graphics, RESULT_X - 1, CATALYST_Y - 1);
        }
        if (rejects(recipe)) {
            slot.draw(graphics, REJECT_X - 1, INPUT_Y - 1);
        }

        // A static arrow from inputs to results: a shaft and a triangular head.
        int y = ARROW_Y + 3;
        // The shaft is 22 by 2 pixels, at rows 12 and 13.
        graphics.fill(ARROW_X, y, ARROW_X + 22, y + 2, 0xFF8B8B8B);
        for (int i = 0; i < 4; i++) {
            // The head narrows by one pixel at the top and bottom per column. Column 0 spans rows
            // 9 to 16 (8 pixels), and column 3 spans rows 12 and 13 (2 pixels), which come to a
            // point in line with the shaft.
            graphics.fill(ARROW_X + 22 + i, y - 3 + i, ARROW_X + 23 + i, y + 5 - i, 0xFF8B8B8B);
        }

        Font font = Minecraft.getInstance().font;
        // Converts ticks to seconds at 20 per second. Whole values drop the decimal, so 40 ticks
        // gives "2" and 30 ticks gives "1.5".
        String seconds = recipe.time() % 20 == 0
                ? String.valueOf(recipe.time() / 20) : String.format("%.1f", recipe.time() / 20.0);
        // The energy is formatted with digit grouping, so 12000 shows as "12,000" in an English
        // locale.
        line(graphics, font, Component.translatable("chipfoundry.jei.energy",
                String.format("%,d", recipe.energy()), seconds), 3, 47, 144);

        // The yield requirement, only for recipes that depend on cleanliness
        if (recipe.sensitivity() > 0) {
            double need = recipe.minimumCleanliness();
            // A positive minimum shows the cleanliness the recipe needs. Otherwise the line shows
            // the yield at zero cleanliness.
            Component detail = need > 0
                    ? Component.translatable("chipfoundry.jei.yield", percent(need))
                    : Component.translatable("chipfoundry.jei.yield_any", percent(recipe.yieldAt(0)));
            line(graphics, font, detail, 3, 60, 144);
        }
    }

    private static String percent(double share) {
        // Prints whole percentages when the value is within 0.05 of an integer. For example, 0.95
        // gives "95 %", 0.9996 gives "100 %" and 0.955 gives "95.5 %".
        double value = share * 100;
        return (Math.abs(value - Math.round(value)) < 0.05 ? String.valueOf(Math.round(value))
                : String.format("%.1f", value)) + " %";
    }

    /** Draws one info line, shrinking it when it is wider than {@code room}. */
    private static void line(GuiGraphics graphics, Font font, Component text, int x, int y, int room) {
        int width = font.width(text);
        if (width <= room) {
            graphics.drawString(font, text, x, y, TEXT, false);
            return;
        }
        // The scale fits the text into the room. For example, 180 pixels of text in 144 of room
        // scale to 0.8.
        float scale = (float) room / width;
        graphics.pose().pushPose();
        // Moving down by (1 − scale) × 4 keeps the shrunken text roughly centred on the 8-pixel
        // line. For example, at scale 0.8 it moves 0.8 pixels down.
        graphics.pose().translate(x, y + (1 - scale) * 4, 0);
        graphics.pose().scale(scale, scale, 1);
        graphics.drawString(font, text, 0, 0, TEXT, false);
        // Popping the pose restores the transform for whatever is drawn after this line.
        graphics.pose().popPose();
    }
}
