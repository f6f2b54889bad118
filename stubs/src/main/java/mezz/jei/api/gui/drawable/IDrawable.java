// Stand-in for JEI's IDrawable: something of a fixed size that draws itself.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics graphics, int x, int y);
}
