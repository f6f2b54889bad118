// Stand-in for JEI's IGuiContainerHandler: what JEI may click on a container screen.
package mezz.jei.api.gui.handlers;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default Collection<IGuiClickableArea> getGuiClickableAreas(T screen, double mouseX, double mouseY) {
        return List.of();
    }
}
