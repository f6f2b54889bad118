/*
 * Client container screen for the assembly station, drawn entirely from values the menu exposes.
 * renderBg paints the panel, a well behind every slot, the energy bar, the progress arrow and a
 * coloured status line. render lets the framework draw background, slots and labels first, then
 * layers the item tooltip and two extra tooltips on top: a hint over the empty blueprint slot and
 * an energy readout over the bar.
 */
package com.obnerel.chipfoundry.client;

import com.obnerel.chipfoundry.assembly.AssemblyStationBlockEntity;
import com.obnerel.chipfoundry.assembly.AssemblyStationMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Reads its energy / timer / status entirely from the menu.
 */
public class AssemblyStationScreen extends AbstractContainerScreen<AssemblyStationMenu> {

    private static final int BAR_X = 8;
    private static final int BAR_Y = 18;
    private static final int BAR_WIDTH = 10;
    private static final int BAR_HEIGHT = 54;
    private static final int STATUS_Y = 66;

    public AssemblyStationScreen(AssemblyStationMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 178;
        // Places the player-inventory label at y 85 (178 - 93), in panel-local coordinates.
        this.inventoryLabelY = imageHeight - 93;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Must run before the custom tooltips so they are drawn above the slots and labels.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);

        // Explain the blueprint slot (index 7) while it is empty.
        if (hoveredSlot instanceof SlotItemHandler handlerSlot
                && handlerSlot.getSlotIndex() == AssemblyStationBlockEntity.SLOT_BLUEPRINT
                && !hoveredSlot.hasItem()) {
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("chipfoundry.assembly.blueprint"),
                    Component.translatable("chipfoundry.assembly.blueprint.hint").withStyle(ChatFormatting.GRAY)
            ), mouseX, mouseY);
        }

        // Converts the mouse to panel-local coordinates so the half-open bar bounds apply: x 8 to
        // 17, y 18 to 71.
        int localX = mouseX - leftPos;
        int localY = mouseY - topPos;
        if (localX >= BAR_X && localX < BAR_X + BAR_WIDTH && localY >= BAR_Y && localY < BAR_Y + BAR_HEIGHT) {
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("chipfoundry.machine.energy",
                            String.format("%,d", menu.energy()), String.format("%,d", menu.capacity()))
            ), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        Skin.panel(graphics, x, y, imageWidth, imageHeight, Skin.STATION, 96);

        for (Slot slot : menu.slots) {
            Skin.well(graphics, x + slot.x - 1, y + slot.y - 1, 18, 18);
        }

        // The product is taken in long so energy times 54 cannot overflow int; zero or negative
        // capacity gives an empty bar instead of dividing by zero. Example: 5,000 of 10,000 fills
        // 27 of 54 pixels.
        int barFill = menu.capacity() <= 0 ? 0 : (int) ((long) menu.energy() * BAR_HEIGHT / menu.capacity());
        Skin.energy(graphics, x + BAR_X, y + BAR_Y, BAR_WIDTH, BAR_HEIGHT, barFill);

        int status = menu.status();
        // Statuses 2, 3 and 4 mean the station cannot proceed.
        boolean jammed = status == AssemblyStationBlockEntity.STATUS_NO_POWER
                || status == AssemblyStationBlockEntity.STATUS_OUTPUT_FULL
                || status == AssemblyStationBlockEntity.STATUS_NO_BLUEPRINT;
        // Progress is scaled to the arrow width and capped at it; a zero or negative total time
        // leaves the arrow empty. Example: progress 50 of time 200 fills a quarter of the arrow.
        int fill = menu.time() <= 0 ? 0 : Math.min(AssemblyStationMenu.ARROW_WIDTH,
                menu.progress() * AssemblyStationMenu.ARROW_WIDTH / menu.time());
        Skin.progress(graphics, x + AssemblyStationMenu.ARROW_X, y + AssemblyStationMenu.ARROW_Y,
                AssemblyStationMenu.ARROW_WIDTH, AssemblyStationMenu.ARROW_HEIGHT, fill, jammed, Skin.STATION);

        // The translation key is built from the raw status number, so every status value needs its
        // own key.
        Component line = Component.translatable("chipfoundry.assembly.status." + status);
        // Stopped states use the warning colour, running the good colour, and anything else the
        // muted colour.
        int colour = jammed ? Skin.WARN
                : (status == AssemblyStationBlockEntity.STATUS_RUNNING ? Skin.GOOD : Skin.MUTED);
        // ORing in 0xFF000000 forces full alpha, so the text is drawn opaque whatever the top byte
        // of the Skin colour is.
        graphics.drawString(font, line, x + 30, y + STATUS_Y, colour | 0xFF000000, false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates here are panel-local, because the framework translates to leftPos and
        // topPos before calling renderLabels.
        graphics.drawString(font, title, 8, 5, -2629914, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, -7629149, false);
    }
}
