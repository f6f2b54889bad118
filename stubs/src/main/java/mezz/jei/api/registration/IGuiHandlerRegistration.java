// Stand-in for JEI's IGuiHandlerRegistration: handlers for container screens.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiHandlerRegistration {
    <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screen, IGuiContainerHandler<T> handler);
}
