// Stand-in for JEI's IRecipeSlotView: one laid-out slot, as drawing and tooltips see it.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();
}
