/*
 * Opens the mod's block screens the way a player does, by placing a block and using it with an
 * empty hand. It then renders each screen through Host and checks the drawn texts, the tooltips,
 * the saved image and what clicks do. One Host is booted for the whole class, so the world, the
 * open screen and the player's menu carry over between tests. For that reason each test places its
 * blocks at positions of its own. furnace builds on open to return an arc furnace's block entity
 * while its screen is showing.
 */
package com.obnerel.chipfoundry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineMenu;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.Side;
import com.obnerel.chipfoundry.machine.SideMode;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 7's screen, and the station's and controller's screens: opened by using the block, they show its state. */
class ScreensTest {
    // Where a 176-wide panel sits on the host's 427 x 240 screen; the machine panel is 192 high.
    static final int LEFT = 125, TOP = 24;
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    /**
     * Emptying the main hand keeps a held item out of the use: with coal in hand, using the
     * generator below loads fuel instead. The caller checks the class of the returned screen.
     */
    static Screen open(ItemLike block, BlockPos pos) {
        host.place(new ItemStack(block), pos, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.use(pos, Direction.UP);
        return host.client().screen;
    }

    /**
     * The cast assumes the placed furnace carries a MachineBlockEntity; its screen stays open for
     * the caller to render and click.
     */
    static MachineBlockEntity furnace(BlockPos pos) {
        open(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get(), pos);
        return (MachineBlockEntity) host.level().getBlockEntity(pos);
    }

    @Test
    void theMachineScreenShowsTheRunningCraft() {
        BlockPos generator = new BlockPos(2, 0, 2);
        // The generator at 2,0,2 has the furnace at 3,0,2 as its east neighbour, so it can power
        // it. Using the generator with eight coal in hand loads that coal as fuel.
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), generator, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, 8));
        host.use(generator, Direction.UP);
        MachineBlockEntity machine = furnace(generator.east());
        machine.items().setStackInSlot(0, new ItemStack(Items.SAND, 4));
        machine.items().setStackInSlot(1, new ItemStack(Items.COAL, 4));
        // Forty ticks let a run start, so the arrow's tooltip has progress and a run count to
        // show.
        host.tick(40);
        assertInstanceOf(MachineScreen.class, host.client().screen);
        // LEFT + 74, TOP + 34 is 199, 58 on screen, over the progress arrow; this render also
        // writes machine.png, checked three lines on.
        GuiGraphics arrow = host.render(LEFT + 74, TOP + 34, gameDir.resolve("machine.png"));
        assertTrue(arrow.texts.containsAll(java.util.List.of("Arc Furnace", "Inventory", "Cleanliness: 0 %")), arrow.texts.toString());
        assertTrue(arrow.tooltips.get(0).matches("Progress: \\d+% \\(runs: 1\\)"), arrow.tooltips.toString());
        assertTrue(Files.exists(gameDir.resolve("machine.png")));
        // %,d groups digits by the default locale, so 12500 becomes 12,500 there; the energy bar's
        // tooltip must be exactly this one line.
        String energy = String.format("%,d / %,d FE", machine.energy().getEnergyStored(), machine.energy().getMaxEnergyStored());
        assertEquals(java.util.List.of(energy), host.render(LEFT + 10, TOP + 20, null).tooltips);
        host.click(LEFT + 32, TOP + 22, 0); // the first input slot: its sand is picked up
        assertTrue(host.player().containerMenu.getCarried().is(Items.SAND));
    }

    @Test
    void settingsPanelClicksReachTheMachine() {
        MachineBlockEntity machine = furnace(new BlockPos(5, 0, 0));
        SideMode front = machine.sideMode(Side.FRONT);
        // While the settings panel is closed this spot is not a side cell, so the front mode must
        // stay as it was.
        host.click(LEFT + 40, TOP + 45, 0); // the front cell, while the panel is closed
        assertEquals(front, machine.sideMode(Side.FRONT));
        assertTrue(host.click(LEFT + 150, TOP + 6, 0)); // the gear
        assertTrue(((MachineMenu) host.client().player.containerMenu).settingsOpen);
        // Button 0 moves the front mode on by next(), and button 1 at the same cell moves it back
        // to where it started.
        host.click(LEFT + 40, TOP + 45, 0);
        assertEquals(front.next(), machine.sideMode(Side.FRONT));
        host.click(LEFT + 40, TOP + 45, 1);
        assertEquals(front, machine.sideMode(Side.FRONT));
        // The two cells at x 125 switch ejecting and pulling, and both are read back from the
        // block entity.
        host.click(LEFT + 125, TOP + 25, 0);
        host.click(LEFT + 125, TOP + 45, 0);
        assertTrue(machine.ejects() && machine.pulls());
        assertTrue(host.render(0, 0, null).texts.contains("Front"));
    }

    @Test
    void theStationAndControllerScreensShowTheirState() {
        assertInstanceOf(AssemblyStationScreen.class, open(ModBlocks.ASSEMBLY_STATION_ITEM.get(), new BlockPos(-3, 0, 0)));
        assertTrue(host.render(0, 0, null).texts.contains("Idle"));
        assertInstanceOf(ControllerScreen.class, open(ModBlocks.CLEANROOM_CONTROLLER_ITEM.get(), new BlockPos(-3, 0, 3)));
        assertTrue(host.render(0, 0, null).texts.contains("Not checked yet"));
    }
}
