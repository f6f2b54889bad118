// Stand-in for JEI's IRecipeSlotBuilder: what one slot of a recipe layout shows.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * JEI's builder gets these add methods from IIngredientAcceptor and also sets backgrounds and slot
 * names.
 */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder addIngredients(Ingredient ingredient);

    <T> IRecipeSlotBuilder addIngredients(IIngredientType<T> type, List<T> ingredients);

    <T> IRecipeSlotBuilder addIngredient(IIngredientType<T> type, T ingredient);

    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);

    IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback);
}
