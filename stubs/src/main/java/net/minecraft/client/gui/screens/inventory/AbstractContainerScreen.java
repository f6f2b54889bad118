// Stand-in for Minecraft's AbstractContainerScreen: draws the background, the slots' items and the labels, finds the hovered slot, clicks slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY = imageHeight - 94;
    @Nullable
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = inventory.getName();
    }

    public T getMenu() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                if (slot.hasItem()) {
                    graphics.renderFakeItem(slot.getItem(), slot.x, slot.y);
                }
                if (over(slot, mouseX, mouseY)) {
                    hoveredSlot = slot;
                    graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
                }
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        graphics.pose().popPose();
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** The hovered slot's item tooltip, unless an item is carried. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderComponentTooltip(font, getTooltipFromItem(minecraft, hoveredSlot.getItem()), mouseX, mouseY);
        }
    }

    /** A click on an active slot is sent to the server as a pickup click. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Slot slot : menu.slots) {
            // Every button gives a plain pickup click here, unlike the game, which also handles
            // shift-clicks, dragging, double-clicks and clicks outside the window.
            if (slot.isActive() && over(slot, (int) mouseX, (int) mouseY)) {
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, button, ClickType.PICKUP, minecraft.player);
                return true;
            }
        }
        return false;
    }

    private boolean over(Slot slot, int mouseX, int mouseY) {
        int x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
        // A slot counts as hovered over exactly its 16 by 16 pixels here, unlike the game, which
        // adds a one-pixel margin so an 18 by 18 area counts.
        return x >= 0 && x < 16 && y >= 0 && y < 16;
    }
}
