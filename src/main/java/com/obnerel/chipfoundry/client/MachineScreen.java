/*
 * Draws a machine's container screen and turns clicks in its side-settings panel into menu button
 * presses. renderBg paints the frame, slot wells, ghost items, energy bar, tanks, progress arrow
 * and gear, then lays the settings cover over them when menu.settingsOpen is set; renderLabels
 * adds the titles and a status line that is skipped while that cover is up. render draws the
 * tooltips last: settingsHint wins, and hint runs only when it is empty. The gear flips
 * settingsOpen on the menu directly, while side modes and the two switches change only through
 * handleInventoryButtonClick and are read back from the menu each frame. Every hit test works in
 * image coordinates, that is mouse minus leftPos and topPos, through the shared inside check.
 */
package com.obnerel.chipfoundry.client;

import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineMenu;
import com.obnerel.chipfoundry.machine.MachineStatus;
import com.obnerel.chipfoundry.machine.Side;
import com.obnerel.chipfoundry.machine.SideMode;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;
import com.obnerel.chipfoundry.recipe.RecipeIndex;
import com.obnerel.chipfoundry.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * The machine screen: energy bar, fluid tanks, progress arrow, status line, and a gear button that opens the side configurator.
 */
public class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    private static final int TEXT = 0xD7DEE6;

    // The energy bar.
    private static final int BAR_X = 8, BAR_Y = 18, BAR_WIDTH = 10, BAR_HEIGHT = 54;

    // Where the progress arrow sits.
    public static final int ARROW_X = 72, ARROW_Y = 32, ARROW_WIDTH = 24, ARROW_HEIGHT = 10;

    // Height of the status line.
    private static final int STATUS_Y = 66;

    // Whether JEI is installed, so the arrow tooltip can mention its recipe lookup.
    private static final boolean JEI = ModList.get().isLoaded("jei");

    // Ghost items drawn in the empty module and mute slots.
    private static final ItemStack MUTE = new ItemStack(ModItems.MUTE_UPGRADE.get());
    private static final ItemStack MODULE = new ItemStack(ModItems.THROUGHPUT_MODULE.get());
    /**
     * Both tanks share one rectangle size and top edge; hint tests the same rectangles the tanks
     * are drawn in, so the tooltip area matches the bar exactly.
     */
    private static final int TANK_IN_X = 21, TANK_OUT_X = 160, TANK_Y = 20;
    private static final int TANK_WIDTH = 6, TANK_HEIGHT = 34;

    /**
     * The gear button is 11 pixels square and its 9 by 9 icon is inset by one pixel, leaving a
     * one-pixel margin on each side.
     */
    private static final int GEAR_X = 148, GEAR_Y = 3, GEAR_SIZE = 11;
    // The panel that covers the machine while the side settings are open.
    private static final int COVER_X = 4, COVER_Y = 18, COVER_WIDTH = 168, COVER_HEIGHT = 78;
    /**
     * The side net lays its cells out as a cross: columns for LEFT, the FRONT/UP/DOWN stack, RIGHT
     * and BACK, each cell 26 by 18.
     */
    private static final int NET_X = 8, NET_Y = 22, CELL_WIDTH = 26, CELL_HEIGHT = 18;
    /**
     * Both switches share one x and are stacked 15 pixels high at y 22 and 41, leaving a 4-pixel
     * gap between them.
     */
    private static final int SWITCH_X = 120, SWITCH_WIDTH = 50, SWITCH_HEIGHT = 15, EJECT_Y = 22, PULL_Y = 41;

    // The gear icon, one character per pixel; '#' is drawn.
    private static final String[] GEAR = {"....#....", ".##.#.##.", ".#######.", "..##.##..",
        "###...###", "..##.##..", ".#######.", ".##.#.##.", "....#...."};

    public MachineScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // A 176 by 192 image; the player inventory label sits at y 99 under the machine area.
        this.imageWidth = 176;
        this.imageHeight = 192;
        this.inventoryLabelY = 99;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background, slots and labels first, so the tooltips drawn
        // after it land on top; slot and widget hints appear only while settings are closed and
        // the hovered slot is empty, so they never fight an item tooltip.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
        List<Component> extra = settingsHint(mouseX - leftPos, mouseY - topPos);
        if (!extra.isEmpty()) graphics.renderComponentTooltip(this.font, extra, mouseX, mouseY);
        else if (!menu.settingsOpen && (hoveredSlot == null || !hoveredSlot.hasItem())) {
            List<Component> lines = hint(mouseX - leftPos, mouseY - topPos);
            if (!lines.isEmpty()) graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // The accent colour comes from the machine's type, with a fixed light blue when the menu
        // has no machine.
        int accent = menu.machine() == null ? 0xFF4FC3F7 : Skin.accent(menu.machine().type());

        Skin.panel(graphics, x, y, imageWidth, imageHeight, accent, MachineMenu.MACHINE_INVENTORY_Y);
        // Only active slots get a well; each is 18 by 18 and starts one pixel up and left of the
        // 16-pixel item area.
        for (Slot slot : menu.slots)
            if (slot.isActive()) Skin.well(graphics, x + slot.x - 1, y + slot.y - 1, 18, 18);

        // Ghosts are skipped while the settings cover is open. Slot 2 is the catalyst slot, slot 3
        // the module slot and muteIndex the mute slot.
        if (!menu.settingsOpen) {
            if (menu.usesCatalyst) ghost(graphics, 2, catalystExample());
            // Ghost items show what the empty module and mute slots take.
            ghost(graphics, 3, MODULE);
            ghost(graphics, menu.muteIndex, MUTE);
        }

        int capacity = menu.capacity();
        // Widening to long keeps energy times 54 from overflowing int; for example 500,000 of
        // 1,000,000 gives 27 pixels. A capacity of zero or less draws an empty bar.
        int filled = capacity <= 0 ? 0 : (int) ((long) menu.energy() * BAR_HEIGHT / capacity);
        Skin.energy(graphics, x + BAR_X, y + BAR_Y, BAR_WIDTH, BAR_HEIGHT, filled);

        tank(graphics, x + TANK_IN_X, y + TANK_Y, false);
        tank(graphics, x + TANK_OUT_X, y + TANK_Y, true);

        MachineStatus status = menu.status();
        // Any status other than RUNNING or EMPTY counts as stuck and is passed to the arrow
        // drawing.
        boolean stuck = status != MachineStatus.RUNNING && status != MachineStatus.EMPTY;
        // Progress is scaled to the 24-pixel arrow and capped there: progress 50 of time 200 gives
        // 6 pixels. A time of zero or less gives 0 and avoids the division.
        int done = menu.time() <= 0 ? 0 : Math.min(ARROW_WIDTH, menu.progress() * ARROW_WIDTH / menu.time());
        Skin.progress(graphics, x + ARROW_X, y + ARROW_Y, ARROW_WIDTH, ARROW_HEIGHT, done, stuck, accent);

        // Hover is tested in image coordinates while drawing uses screen coordinates. The gear
        // sits above the cover's top edge at y 18, so it stays clickable while the cover is shown.
        gear(graphics, x + GEAR_X, y + GEAR_Y, inside(mouseX - x, mouseY - y, GEAR_X, GEAR_Y, GEAR_SIZE, GEAR_SIZE), accent);

        // Drawn last in the background so the cover hides the bar, tanks and arrow beneath it.
        if (menu.settingsOpen) settings(graphics, mouseX - x, mouseY - y);
    }

    private void gear(GuiGraphics graphics, int x, int y, boolean hover, int accent) {
        Skin.well(graphics, x, y, GEAR_SIZE, GEAR_SIZE);
        // The accent colour while settings are open, a light grey on hover, and a darker grey
        // otherwise.
        int colour = menu.settingsOpen ? accent : (hover ? 0xFFD7DEE6 : 0xFF8B96A3);
        // Each '#' fills one pixel at its column and row, shifted by one for the well's border.
        for (int row = 0; row < GEAR.length; row++)
            for (int column = 0; column < GEAR[row].length(); column++)
                if (GEAR[row].charAt(column) == '#') graphics.fill(x + 1 + column, y + 1 + row, x + 2 + column, y + 2 + row, colour);
    }

    // Cells sit one pixel apart.
    private static int cellX(Side side) {
        // Column positions with a one-pixel gap: LEFT at 8, FRONT, UP and DOWN at 35, RIGHT at 62,
        // BACK at 89.
        int column = switch (side) {
            case LEFT -> 0;
            case FRONT, UP, DOWN -> 1;
            case RIGHT -> 2;
            case BACK -> 3;
        };
        return NET_X + column * (CELL_WIDTH + 1);
    }

    private static int cellY(Side side) {
        // UP maps to row 0, DOWN to row 2 and every other side to row 1, giving y 22, 41 and 60.
        int row = 1 - (side == Side.UP ? 1 : side == Side.DOWN ? -1 : 0);
        return NET_Y + row * (CELL_HEIGHT + 1);
    }

    /** The tint of one side's filter: dim for off, otherwise the colour of what it does. */
    public static int modeColour(SideMode mode) {
        return switch (mode) {
            case OFF -> 0xFF59606B;
            case INPUT -> 0xFF4F8CFF;
            case OUTPUT -> 0xFFFF9A3D;
            case BOTH -> 0xFF56D97A;
        };
    }

    private void settings(GuiGraphics graphics, int mx, int my) {
        int x = leftPos, y = topPos;
        // An opaque fill first, then the well frame drawn over it.
        graphics.fill(x + COVER_X, y + COVER_Y, x + COVER_X + COVER_WIDTH, y + COVER_Y + COVER_HEIGHT, 0xFF2C323C);
        Skin.well(graphics, x + COVER_X, y + COVER_Y, COVER_WIDTH, COVER_HEIGHT);

        for (Side side : Side.values()) {
            SideMode mode = menu.sideMode(side);
            int cx = x + cellX(side), cy = y + cellY(side);
            boolean hover = inside(mx, my, cellX(side), cellY(side), CELL_WIDTH, CELL_HEIGHT);
            // A one-pixel border outside each cell, light when hovered; then the mode colour; then
            // a translucent strip along the bottom row.
            graphics.fill(cx - 1, cy - 1, cx + CELL_WIDTH + 1, cy + CELL_HEIGHT + 1, hover ? 0xFFE8EEF4 : 0xFF0B0E12);
            graphics.fill(cx, cy, cx + CELL_WIDTH, cy + CELL_HEIGHT, modeColour(mode));
            graphics.fill(cx, cy + CELL_HEIGHT - 1, cx + CELL_WIDTH, cy + CELL_HEIGHT, 0x40000000);
            // Both labels are centred on x 13, half of the 26-pixel cell width.
            small(graphics, Component.translatable("chipfoundry.machine.side." + side.key()), cx + 13, cy + 3, 0xFF10141A);
            small(graphics, Component.translatable("chipfoundry.machine.mode.short." + mode.key()), cx + 13, cy + 10, 0xFF10141A);
        }

        toggle(graphics, SWITCH_X, EJECT_Y, "chipfoundry.machine.eject", menu.ejects(), mx, my);
        toggle(graphics, SWITCH_X, PULL_Y, "chipfoundry.machine.pull", menu.pulls(), mx, my);
    }

    /**
     * Centred on a fixed point and shrunk to fit it: translatable text is measured, not guessed at, so a longer language shrinks instead of running off the side of its cell or the end of its button.
     */
    private void small(GuiGraphics graphics, Component text, int centre, int top, int colour) {
        graphics.pose().pushPose();
        graphics.pose().translate(centre, top, 0);
        // The scale never exceeds 0.75 and drops so the drawn width is at most 24 pixels: text 40
        // wide gives 0.6. Max with 1 avoids dividing by zero on empty text.
        float scale = Math.min(0.75f, 24f / Math.max(1, this.font.width(text)));
        graphics.pose().scale(scale, scale, 1f);
        // Drawing at minus half the width, in scaled space, centres the text on the translated
        // point.
        graphics.drawString(this.font, text, -this.font.width(text) / 2, 0, colour, false);
        graphics.pose().popPose();
    }

    private void toggle(GuiGraphics graphics, int px, int py, String key, boolean on, int mx, int my) {
        int x = leftPos + px, y = topPos + py;
        // Hover is tested in image coordinates; the fills below use screen coordinates.
        boolean hover = inside(mx, my, px, py, SWITCH_WIDTH, SWITCH_HEIGHT);
        graphics.fill(x, y, x + SWITCH_WIDTH, y + SWITCH_HEIGHT, hover ? 0xFFE8EEF4 : 0xFF0B0E12);
        graphics.fill(x + 1, y + 1, x + SWITCH_WIDTH - 1, y + SWITCH_HEIGHT - 1, 0xFF1D2229);
        // A 7-pixel dark square framing a 5-pixel light that is green when on and grey when off.
        graphics.fill(x + 4, y + 4, x + 11, y + 11, 0xFF0B0E12);
        graphics.fill(x + 5, y + 5, x + 10, y + 10, on ? 0xFF56D97A : 0xFF59606B);
        // The label shrinks to fit the switch when it is too wide.
        Component name = Component.translatable(key);
        // The label starts 14 pixels in, so 34 pixels are left before the far border; text 68 wide
        // is drawn at 0.5 scale. It is never enlarged.
        float scale = Math.min(1f, 34f / Math.max(1, this.font.width(name)));
        graphics.pose().pushPose();
        // Pushing shrunken text down by (1 − scale) × 4 keeps it near the middle of the switch; at
        // scale 0.5 it moves down 2 pixels.
        graphics.pose().translate(x + 14, y + 4 + (1f - scale) * 4f, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(this.font, name, 0, 0, on ? TEXT : Skin.MUTED, false);
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left and right clicks are handled here; any other button goes straight to the base
        // class.
        if (button != 0 && button != 1) return super.mouseClicked(mouseX, mouseY, button);
        int mx = (int) mouseX - leftPos, my = (int) mouseY - topPos;

        // Only a left click on the gear flips the flag on the menu, and no button id is sent for
        // it.
        if (button == 0 && inside(mx, my, GEAR_X, GEAR_Y, GEAR_SIZE, GEAR_SIZE)) {
            menu.settingsOpen = !menu.settingsOpen;
            click();
            return true;
        }
        // Menu button ids: 0 + side cycles forward, 10 + side cycles back, 6 toggles eject, 7 toggles pull.
        if (menu.settingsOpen && menu.machine() != null) {
            for (Side side : Side.values()) {
                if (inside(mx, my, cellX(side), cellY(side), CELL_WIDTH, CELL_HEIGHT)) {
                    // A left click cycles a cell forward and a right click cycles it back; the two
                    // switches below react only to a left click.
                    press((button == 0 ? MachineMenu.BUTTON_SIDE_NEXT : MachineMenu.BUTTON_SIDE_PREVIOUS) + side.ordinal());
                    return true;
                }
            }
            if (button == 0 && inside(mx, my, SWITCH_X, EJECT_Y, SWITCH_WIDTH, SWITCH_HEIGHT)) {
                press(MachineMenu.BUTTON_EJECT);
                return true;
            }
            if (button == 0 && inside(mx, my, SWITCH_X, PULL_Y, SWITCH_WIDTH, SWITCH_HEIGHT)) {
                press(MachineMenu.BUTTON_PULL);
                return true;
            }
        }
        // Clicks that hit no control fall through to normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void press(int id) {
        // Button ids reach the menu only through the game mode; the click sound plays even when
        // minecraft or gameMode is null.
        if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        click();
    }

    private void click() {
        if (minecraft != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    /**
     * The gear tooltip shows whether or not settings are open; cells and switches are tested only
     * while they are shown, in the order gear, cells, switches.
     */
    private List<Component> settingsHint(int x, int y) {
        List<Component> lines = new ArrayList<>();
        if (inside(x, y, GEAR_X, GEAR_Y, GEAR_SIZE, GEAR_SIZE)) {
            lines.add(Component.translatable(menu.settingsOpen
                    ? "chipfoundry.machine.sides.close" : "chipfoundry.machine.sides.open"));
            return lines;
        }
        if (!menu.settingsOpen) return lines;
        for (Side side : Side.values()) {
            if (inside(x, y, cellX(side), cellY(side), CELL_WIDTH, CELL_HEIGHT)) {
                SideMode mode = menu.sideMode(side);
                lines.add(Component.translatable("chipfoundry.machine.sides.tip",
                        Component.translatable("chipfoundry.machine.side.long." + side.key()),
                        Component.translatable("chipfoundry.machine.mode." + mode.key())));
                lines.add(Component.translatable("chipfoundry.machine.mode.text." + mode.key()).withStyle(ChatFormatting.GRAY));
                // The neighbour line is added only when there is a machine and neighbourAt returns
                // a name for that side.
                Component neighbour = menu.machine() == null ? null : menu.machine().neighbourAt(side);
                if (neighbour != null) lines.add(Component.translatable("chipfoundry.machine.sides.neighbour", neighbour).withStyle(ChatFormatting.DARK_AQUA));
                lines.add(Component.translatable("chipfoundry.machine.sides.help").withStyle(ChatFormatting.DARK_GRAY));
                return lines;
            }
        }
        if (inside(x, y, SWITCH_X, EJECT_Y, SWITCH_WIDTH, SWITCH_HEIGHT)) {
            lines.add(Component.translatable("chipfoundry.machine.eject").append(": ")
                    .append(Component.translatable(menu.ejects() ? "chipfoundry.machine.on" : "chipfoundry.machine.off")));
            lines.add(Component.translatable("chipfoundry.machine.eject.text").withStyle(ChatFormatting.GRAY));
        } else if (inside(x, y, SWITCH_X, PULL_Y, SWITCH_WIDTH, SWITCH_HEIGHT)) {
            lines.add(Component.translatable("chipfoundry.machine.pull").append(": ")
                    .append(Component.translatable(menu.pulls() ? "chipfoundry.machine.on" : "chipfoundry.machine.off")));
            lines.add(Component.translatable("chipfoundry.machine.pull.text").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * Every catalyst the machine's recipes accept, shown in turn in the empty catalyst slot; a blank mask when there are none.
     */
    private List<ItemStack> catalysts;

    /**
     * The list is built on the first call and kept for the life of this screen, with duplicates
     * dropped by item through isSameItem. If the machine or level is missing on that first call,
     * the list holds only the blank mask from then on.
     */
    private ItemStack catalystExample() {
        if (catalysts == null) {
            catalysts = new ArrayList<>();
            if (menu.machine() != null && minecraft != null && minecraft.level != null) {
                for (ProcessingRecipe recipe : RecipeIndex.of(minecraft.level.getRecipeManager(), menu.machine().type()))
                    if (recipe.catalyst().isPresent())
                        for (ItemStack candidate : recipe.catalyst().get().getItems())
                            if (catalysts.stream().noneMatch(known -> ItemStack.isSameItem(known, candidate))) catalysts.add(candidate);
            }
            // The fallback makes sure the list is never empty, so the modulo below never divides
            // by zero.
            if (catalysts.isEmpty()) catalysts.add(new ItemStack(ModItems.MASK_BLANK.get()));
        }
        // Moves on to the next catalyst once a second.
        long second = minecraft == null || minecraft.level == null ? 0 : minecraft.level.getGameTime() / 20;
        // With 3 catalysts and game time 125, second is 6 and index 6 mod 3 is 0, so the first
        // catalyst shows.
        return catalysts.get((int) (second % catalysts.size()));
    }

    private void ghost(GuiGraphics graphics, int index, ItemStack what) {
        Slot slot = menu.slots.get(index);
        // Only empty slots get a ghost.
        if (slot.hasItem()) return;
        int x = leftPos + slot.x, y = topPos + slot.y;
        graphics.renderFakeItem(what, x, y);
        graphics.pose().pushPose();
        // The veil is raised 200 in depth so it covers the fake item rendered just before it.
        graphics.pose().translate(0, 0, 200);
        graphics.fill(x, y, x + 16, y + 16, Skin.VEIL);
        graphics.pose().popPose();
    }

    private void tank(GuiGraphics graphics, int x, int y, boolean output) {
        int amount = menu.fluidAmount(output);
        // Any stored fluid fills at least one pixel so small amounts still show; a tank holding
        // MachineBlockEntity.TANK fills all 34. The long product avoids overflow.
        int filled = amount <= 0 ? 0 : Math.max(1, (int) ((long) amount * TANK_HEIGHT / MachineBlockEntity.TANK));
        // The tint is looked up only for a non-empty tank; an empty one gets 0, which becomes
        // opaque black and is paired with a fill of zero.
        int tint = amount <= 0 ? 0 : IClientFluidTypeExtensions.of(menu.fluid(output)).getTintColor();
        // A fluid with a pure white tint is drawn in water blue; any other tint is drawn opaque.
        int colour = (tint & 0xFFFFFF) == 0xFFFFFF ? 0xFF3F76E4 : tint | 0xFF000000;
        Skin.tank(graphics, x, y, TANK_WIDTH, TANK_HEIGHT, filled, colour);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Labels are drawn in image coordinates, so they need no leftPos or topPos.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, Skin.MUTED, false);
        // The status line sits under the cover, so it is skipped while settings are open.
        if (menu.settingsOpen) return;

        // The status line, shrunk when it is wider than the room it has.
        Component status = status();
        // With more than six outputs the line has to stop before the output column.
        int room = (menu.outputs > 6 ? menu.outputX : 176 - 24) - 4 - 30;
        // The line starts at x 30 and keeps a 4-pixel margin; with six outputs or fewer, room is
        // 152 − 34 = 118. Text 150 wide is drawn at about 0.79 scale.
        int width = this.font.width(status);
        if (width <= room) graphics.drawString(this.font, status, 30, STATUS_Y, TEXT, false);
        else {
            float scale = (float) room / width;
            graphics.pose().pushPose();
            // Same (1 − scale) × 4 vertical offset as the switch labels, to keep the shrunken line
            // near its row's middle.
            graphics.pose().translate(30, STATUS_Y + (1f - scale) * 4f, 0);
            graphics.pose().scale(scale, scale, 1f);
            graphics.drawString(this.font, status, 0, 0, TEXT, false);
            graphics.pose().popPose();
        }
    }

    /**
     * The position text needs the machine's block pos plus the menu's problem offset, so the
     * message is used only when the machine is present. A negative yield leaves only cleanliness.
     */
    private Component status() {
        // An unformed machine names the position of its first problem; otherwise the line shows cleanliness and, when known, yield.
        if (menu.status() == MachineStatus.NOT_FORMED && menu.machine() != null)
            return Component.translatable("chipfoundry.machine.not_formed_at", menu.machine().getBlockPos().offset(menu.problemOffset()).toShortString())
                .withStyle(ChatFormatting.RED);

        Component clean = Component.translatable("chipfoundry.machine.cleanliness", tenths(menu.cleanliness()));
        if (menu.yield() < 0) return clean;
        return Component.translatable("chipfoundry.machine.cleanliness_yield", tenths(menu.cleanliness()), tenths(menu.yield()));
    }

    private static String tenths(int value) {
        // Values are in tenths of a percent: 945 gives "94.5 %" and 1000 gives "100 %", dropping a
        // zero tenth.
        return value % 10 == 0 ? (value / 10) + " %" : (value / 10) + "." + (value % 10) + " %";
    }

    /**
     * Areas are tested in order: energy bar, input tank, output tank, arrow, then empty slots.
     * Only the first match adds lines.
     */
    private List<Component> hint(int x, int y) {
        List<Component> lines = new ArrayList<>();
        if (inside(x, y, BAR_X, BAR_Y, BAR_WIDTH, BAR_HEIGHT)) {
            // Both numbers are grouped with thousands separators through format's %,d.
            lines.add(Component.translatable("chipfoundry.machine.energy", String.format("%,d", menu.energy()), String.format("%,d", menu.capacity())));
        } else if (inside(x, y, TANK_IN_X, TANK_Y, TANK_WIDTH, TANK_HEIGHT)) {
            tankHint(lines, false);
        } else if (inside(x, y, TANK_OUT_X, TANK_Y, TANK_WIDTH, TANK_HEIGHT)) {
            tankHint(lines, true);
        } else if (inside(x, y, ARROW_X, ARROW_Y, ARROW_WIDTH, ARROW_HEIGHT)) {
            MachineStatus status = menu.status();
            // Percent done uses integer division: progress 50 of time 200 shows 25. It needs a
            // positive time to divide.
            if (status == MachineStatus.RUNNING && menu.time() > 0) {
                lines.add(Component.translatable("chipfoundry.machine.progress",
                        (menu.progress() * 100) / menu.time(), menu.runs()));
            } else {
                lines.add(Component.translatable(status.translationKey())
                        .withStyle(status == MachineStatus.EMPTY ? ChatFormatting.GRAY : ChatFormatting.GOLD));
            }
            if (JEI) lines.add(Component.translatable("chipfoundry.machine.recipes").withStyle(ChatFormatting.DARK_GRAY));
            // The last-cycle line appears only when the two figures add up to more than zero.
            if (menu.lastCycle(false) + menu.lastCycle(true) > 0)
                lines.add(Component.translatable("chipfoundry.machine.last_cycle",
                        menu.lastCycle(false), menu.lastCycle(true)).withStyle(ChatFormatting.GRAY));
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && (menu.slots.indexOf(hoveredSlot) < 4 || menu.slots.indexOf(hoveredSlot) == menu.muteIndex)) {
            // muteIndex is checked before the switch, so it wins even if it falls under 4; slot 2
            // is catalyst, 3 is module, and 0 and 1 are inputs.
            int at = menu.slots.indexOf(hoveredSlot);
            String key = at == menu.muteIndex ? "chipfoundry.machine.slot.mute"
                          : switch (at) {
                                case 2 -> "chipfoundry.machine.slot.catalyst";
                                case 3 -> "chipfoundry.machine.slot.module";
                                default -> "chipfoundry.machine.slot.input";
                            };
            lines.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    private void tankHint(List<Component> lines, boolean output) {
        lines.add(Component.translatable(output ? "chipfoundry.machine.tank_out" : "chipfoundry.machine.tank_in"));
        int amount = menu.fluidAmount(output);
        // An empty tank shows only the capacity; a filled one shows the fluid's name, the amount
        // and the capacity, all in grey.
        lines.add((amount <= 0
            ? Component.translatable("chipfoundry.machine.tank_empty", String.format("%,d", MachineBlockEntity.TANK))
            : Component.translatable("chipfoundry.machine.tank", menu.fluid(output).getFluidType().getDescription(), String.format("%,d", amount), String.format("%,d", MachineBlockEntity.TANK))).withStyle(ChatFormatting.GRAY));
    }

    private static boolean inside(int x, int y, int left, int top, int width, int height) {
        // Left and top are inclusive and right and bottom exclusive, so rectangles that touch
        // never both match one point.
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
