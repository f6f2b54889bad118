/*
 * Client screen for the cleanroom controller, built only from the menu's data slots, which are
 * indexed by the block entity's DATA_ constants. renderBg draws the panel, slot wells, an energy
 * bar and a cleanliness gauge with a target marker. renderLabels writes the status line; when a
 * room size is known it adds the room dimensions and filter counts, then the cleanliness
 * percentages and at most one warning. render adds either a power tooltip over the bar or a hint
 * over an empty first slot. Every text line goes through line, which shrinks any text wider than
 * the column.
 */
package com.obnerel.chipfoundry.client;

import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlockEntity;
import com.obnerel.chipfoundry.cleanroom.ControllerMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class ControllerScreen extends AbstractContainerScreen<ControllerMenu> {

    private static final int TEXT = Skin.TEXT;
    private static final int GOOD = Skin.GOOD;
    private static final int BAD = Skin.BAD;
    private static final int WARN = Skin.WARN;

    // Energy bar along the left edge.
    private static final int BAR_X = 8;
    private static final int BAR_Y = 18;
    private static final int BAR_WIDTH = 10;
    private static final int BAR_HEIGHT = 62;

    // Text column and the cleanliness gauge inside it.
    private static final int TEXT_X = 24;
    private static final int TEXT_WIDTH = 122;
    private static final int GAUGE_Y = 54;
    private static final int GAUGE_HEIGHT = 8;

    public ControllerScreen(ControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        this.imageWidth = 176;
        this.imageHeight = 178;
        // Same layout as the assembly screen: the player-inventory label sits at y 85.
        this.inventoryLabelY = imageHeight - 93;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.render(guiGraphics, mouseX, mouseY, partialTicks);
        renderTooltip(guiGraphics, mouseX, mouseY);
        int px = mouseX - leftPos;
        int py = mouseY - topPos;
        // The hint for the cartridge slot is an else-if, so it can only appear when the mouse is
        // not over the bar. The draw figure masks the low half to 16 bits so a negative low value
        // cannot fill the upper bits. Example: high 1 and low 0x86A0 give 65,536 + 34,464 =
        // 100,000.
        if (px >= BAR_X && px < BAR_X + BAR_WIDTH && py >= BAR_Y && py < BAR_Y + BAR_HEIGHT) {
            // Data slots 19 and 18 carry the high and low halves of one int.
            guiGraphics.renderTooltip(font, Component.translatable("chipfoundry.cleanroom.screen.power",
                    String.format("%,d", menu.energy()), String.format("%,d", menu.capacity()),
                    String.format("%,d", menu.get(CleanroomControllerBlockEntity.DATA_DRAW_HI) << 16
                            | (menu.get(CleanroomControllerBlockEntity.DATA_DRAW_LO) & 0xFFFF))), mouseX, mouseY);
        } else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            // hoveredSlot.index is the menu-wide slot index, so this hint applies only to the
            // menu's first slot.
            guiGraphics.renderTooltip(font, Component.translatable("chipfoundry.cleanroom.screen.cartridge_slot")
                    .withStyle(ChatFormatting.GRAY), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        Skin.panel(guiGraphics, x, y, imageWidth, imageHeight, Skin.CLEANROOM, 96);

        for (Slot slot : menu.slots) {
            Skin.well(guiGraphics, x + slot.x - 1, y + slot.y - 1, 18, 18);
        }

        // Uses long arithmetic against overflow, clamps to the 62-pixel bar, and shows an empty
        // bar for zero capacity. Example: 3,000 of 12,000 fills 15 pixels.
        int energyFill = menu.capacity() <= 0 ? 0
                : (int) Math.min(BAR_HEIGHT,
                        (long) menu.energy() * BAR_HEIGHT / menu.capacity());
        Skin.energy(guiGraphics, x + BAR_X, y + BAR_Y, BAR_WIDTH, BAR_HEIGHT, energyFill);

        // Cleanliness and its target are in tenths of a percent (1000 = full width).
        int cleanliness = menu.get(CleanroomControllerBlockEntity.DATA_CLEANLINESS)
                * TEXT_WIDTH / 1000;
        // Both values scale to the 122-pixel column, for example 500 gives 61 pixels. The target
        // marker is capped at 121 so that a target of 1000 still lands on the gauge's last pixel
        // instead of past it.
        int goal = Math.min(TEXT_WIDTH - 1, menu.get(CleanroomControllerBlockEntity.DATA_TARGET)
                * TEXT_WIDTH / 1000);
        Skin.gauge(guiGraphics, x + TEXT_X, y + GAUGE_Y, TEXT_WIDTH, GAUGE_HEIGHT, cleanliness, goal, Skin.CLEANROOM);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, titleLabelX, titleLabelY, TEXT, false);
        guiGraphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, Skin.MUTED, false);

        var status = menu.status();
        // OK is shown in the good colour, UNKNOWN in plain text, and every other status in the bad
        // colour.
        line(guiGraphics, statusLine(status), 18,
                status == CleanroomControllerBlockEntity.Status.OK ? GOOD
                        : status == CleanroomControllerBlockEntity.Status.UNKNOWN ? TEXT : BAD);

        int sx = menu.get(CleanroomControllerBlockEntity.DATA_SIZE_X);
        // A size X of zero or less skips the room and filter lines entirely.
        if (sx > 0) {
            int sy = menu.get(CleanroomControllerBlockEntity.DATA_SIZE_Y);
            int sz = menu.get(CleanroomControllerBlockEntity.DATA_SIZE_Z);
            // The fourth argument is the room volume, for example 5 by 4 by 6 gives 120.
            line(guiGraphics, Component.translatable("chipfoundry.cleanroom.screen.room",
                    sx, sy, sz, sx * sy * sz), 30, TEXT);

            int filters = menu.get(CleanroomControllerBlockEntity.DATA_FILTERS);
            int required = menu.get(CleanroomControllerBlockEntity.DATA_FILTERS_NEEDED);
            int fine = menu.get(CleanroomControllerBlockEntity.DATA_FINE_FILTERS);
            // The wording that includes a fine-filter count is chosen only when at least one fine
            // filter is present.
            Component filterText = fine > 0
                    ? Component.translatable("chipfoundry.cleanroom.screen.filters_fine", filters, required, fine)
                    : Component.translatable("chipfoundry.cleanroom.screen.filters", filters, required);
            // Shown in the warning colour while there are fewer filters than the required number.
            line(guiGraphics, filterText, 42,
                    filters < required ? WARN : TEXT);
        }

        int people = menu.get(CleanroomControllerBlockEntity.DATA_PEOPLE);
        boolean fresh = menu.get(CleanroomControllerBlockEntity.DATA_FRESH) != 0;
        line(guiGraphics, Component.translatable("chipfoundry.cleanroom.screen.cleanliness",
                tenths(menu.get(CleanroomControllerBlockEntity.DATA_CLEANLINESS)),
                tenths(menu.get(CleanroomControllerBlockEntity.DATA_TARGET))), 65, TEXT);
        // Both warnings need status OK and share row 75; people present takes precedence over the
        // missing fresh cartridge.
        if (status == CleanroomControllerBlockEntity.Status.OK && people > 0) {
            line(guiGraphics, Component.translatable("chipfoundry.cleanroom.screen.people", people), 75, WARN);
        } else if (status == CleanroomControllerBlockEntity.Status.OK && !fresh) {
            line(guiGraphics, Component.translatable("chipfoundry.cleanroom.screen.no_cartridges"), 75, WARN);
        }
    }

    /** Formats tenths of a percent: 67 becomes 6.7 %. */
    private static String tenths(int points) {
        // Whole values drop the decimal: 60 gives "6 %", while 125 gives "12.5 %".
        return points % 10 == 0 ? (points / 10) + " %" : (points / 10) + "." + (points % 10) + " %";
    }

    private Component statusLine(CleanroomControllerBlockEntity.Status status) {
        return switch (status) {
            case UNKNOWN -> Component.translatable("chipfoundry.cleanroom.unknown");
            case OK -> Component.translatable("chipfoundry.cleanroom.screen.ok");
            case NO_ROOM -> Component.translatable("chipfoundry.cleanroom.no_room");
            case TOO_BIG -> Component.translatable("chipfoundry.cleanroom.too_big",
                    menu.get(CleanroomControllerBlockEntity.DATA_MAX_INTERIOR));
            case NO_POWER -> Component.translatable("chipfoundry.cleanroom.screen.no_power");
            case LEAK -> {
                // The three problem values are an offset from the controller's position, so the
                // gap is reported in world coordinates.
                BlockPos gap = menu.pos().offset(
                        menu.get(CleanroomControllerBlockEntity.DATA_PROBLEM_X),
                        menu.get(CleanroomControllerBlockEntity.DATA_PROBLEM_Y),
                        menu.get(CleanroomControllerBlockEntity.DATA_PROBLEM_Z));
                yield Component.translatable("chipfoundry.cleanroom.leak", gap.toShortString());
            }
        };
    }

    /** Draws one text line in the panel text column, scaled down if it is too wide. */
    private void line(GuiGraphics guiGraphics, Component text, int y, int color) {
        // Text that fits the 122-pixel column is drawn unscaled at the column's left edge.
        int width = font.width(text);
        if (width <= TEXT_WIDTH) {
            guiGraphics.drawString(font, text, TEXT_X, y, color, false);
            return;
        }
        // Example: text 150 pixels wide gets a scale of about 0.81. The vertical shift of (1 -
        // scale) × 4 lowers the shrunken text by half of its lost height on an 8-pixel line,
        // keeping it centred. Push and pop keep the transform from affecting later draws.
        float scale = (float) TEXT_WIDTH / width;
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(TEXT_X, y + (1 - scale) * 4, 0);
        guiGraphics.pose().scale(scale, scale, 1);
        guiGraphics.drawString(font, text, 0, 0, color, false);
        guiGraphics.pose().popPose();
    }
}
