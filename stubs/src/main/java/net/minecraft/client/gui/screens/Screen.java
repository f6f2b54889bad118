// Stand-in for Minecraft's Screen: a titled screen of a given size, with item tooltips built as the game does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

public class Screen {
    protected final Component title;
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    /** The item's name, then the lines ItemTooltipEvent listeners add. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // Only the name plus the event's lines, unlike the game, which starts from the stack's
        // full tooltip lines.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
        return lines;
    }
}
