// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of one recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
