// Stand-in for JEI's IGuiClickableArea: a spot of a screen that opens recipes when clicked.
package mezz.jei.api.gui.handlers;

import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiClickableArea {
    Rect2i getArea();

    default boolean isTooltipEnabled() {
        return true;
    }

    void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui);
}
