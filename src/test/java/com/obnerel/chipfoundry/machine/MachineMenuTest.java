/*
 * Drives an arc furnace's menu as a player would, with shift-clicks moving stacks between the
 * player's inventory and the machine's input and mute slots. The test then reads the status,
 * energy, progress and time the menu reports, and presses the settings panel's buttons. A second
 * test shows that topping up an input stack by shift-click wakes an idle crystal grower. Both
 * tests share one booted host, so each places its machine at its own position.
 */
package com.obnerel.chipfoundry.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 7: the machine menu's slots, shift-clicks, mute slot, settings panel and data. */
class MachineMenuTest {
    /**
     * JUnit gives one directory to the whole class and boot runs once, so every test here works in
     * the same host world.
     */
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @Test
    void playerWorksTheMachineMenu() {
        BlockPos pos = new BlockPos(1, 0, 0);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), pos, Direction.UP, Direction.NORTH);
        Inventory inventory = host.player().getInventory();
        inventory.add(new ItemStack(Items.SAND, 4));
        inventory.add(new ItemStack(Items.COAL, 2));
        inventory.add(new ItemStack(ModItems.MUTE_UPGRADE.get(), 2));
        host.use(pos, Direction.UP);
        MachineMenu menu = (MachineMenu) host.player().containerMenu;
        MachineBlockEntity machine = menu.machine();
        // The mute slot follows the first 10 menu slots and the 36 player slots, so it sits at
        // index 46; shiftClick relies on the 36 slots just below it being the player's.
        assertEquals(4 + 6 + 36, menu.muteIndex);
        assertEquals(MachineStatus.EMPTY, menu.status());

        // Sand lands in input A and coal in input B, each taking the whole stack (4 and 2).
        shiftClick(menu, Items.SAND);
        shiftClick(menu, Items.COAL);
        assertEquals(4, machine.items().getStackInSlot(MachineBlockEntity.SLOT_INPUT_A).getCount());
        assertEquals(2, machine.items().getStackInSlot(MachineBlockEntity.SLOT_INPUT_B).getCount());
        // One mute upgrade goes into the mute slot; the second finds it full and no machine slot takes it.
        shiftClick(menu, ModItems.MUTE_UPGRADE.get());
        assertTrue(machine.muted());
        assertEquals(1, inventory.countItem(ModItems.MUTE_UPGRADE.get()));
        // Quick-moving the mute slot hands the upgrade back to the player, which unmutes the
        // machine.
        menu.clicked(menu.muteIndex, 0, ClickType.QUICK_MOVE, host.player());
        assertFalse(machine.muted());
        assertEquals(2, inventory.countItem(ModItems.MUTE_UPGRADE.get()));
        // The machine's slots come first in the menu at the same indices, so SLOT_INPUT_B also
        // works as a menu index.
        menu.clicked(MachineBlockEntity.SLOT_INPUT_B, 0, ClickType.QUICK_MOVE, host.player());
        assertEquals(2, inventory.countItem(Items.COAL));
        assertTrue(machine.items().getStackInSlot(MachineBlockEntity.SLOT_INPUT_B).isEmpty());
        // An output slot takes nothing from the player.
        assertFalse(menu.getSlot(MachineBlockEntity.SLOT_OUTPUT).mayPlace(new ItemStack(Items.SAND)));

        // The sand is still in input A, so with coal back in, only power is lacking; two ticks
        // report NO_POWER.
        shiftClick(menu, Items.COAL);
        host.tick(2);
        assertEquals(MachineStatus.NO_POWER, menu.status());
        host.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(70_000, false);
        host.tick(1);
        assertEquals(MachineStatus.RUNNING, menu.status());
        // One tick of work costs 40: 70,000 received leaves 69,960, with progress at 1 of a time
        // of 100.
        assertEquals(70_000 - 40, menu.energy());
        assertEquals(1, menu.progress());
        assertEquals(100, menu.time());

        // With the panel open the machine's slots go inactive while the player's slots stay
        // usable.
        menu.settingsOpen = true;
        assertFalse(menu.getSlot(0).isActive());
        assertTrue(menu.getSlot(menu.muteIndex - 1).isActive());
        // Button ids are a base plus the side's ordinal; an id that matches none, such as 99,
        // returns false.
        assertTrue(menu.clickMenuButton(host.player(), MachineMenu.BUTTON_SIDE_NEXT + Side.UP.ordinal()));
        assertTrue(menu.clickMenuButton(host.player(), MachineMenu.BUTTON_SIDE_PREVIOUS + Side.LEFT.ordinal()));
        assertTrue(menu.clickMenuButton(host.player(), MachineMenu.BUTTON_EJECT));
        assertFalse(menu.clickMenuButton(host.player(), 99));
        assertEquals(SideMode.OFF, menu.sideMode(Side.UP));
        assertEquals(SideMode.OUTPUT, menu.sideMode(Side.LEFT));
        assertTrue(menu.ejects());
        assertFalse(menu.pulls());
        // The change reaches the block entity itself, not only the menu's view of it.
        assertEquals(SideMode.OFF, machine.sideMode(Side.UP));
    }

    @Test
    void shiftClickTopUpWakesTheMachine() {
        BlockPos pos = new BlockPos(5, 0, 0);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.CRYSTAL_GROWER).get()), pos, Direction.UP, Direction.NORTH);
        host.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(100_000, false);
        host.use(pos, Direction.UP);
        MachineMenu menu = (MachineMenu) host.player().containerMenu;
        host.player().getInventory().add(new ItemStack(ModItems.RAW_SILICON.get(), 3));
        shiftClick(menu, ModItems.RAW_SILICON.get());
        host.tick(2);
        // Three raw silicon leave the grower still not running after two ticks.
        assertNotEquals(MachineStatus.RUNNING, menu.status());
        // The fourth grows the stack in place, which the machine must still hear of.
        host.player().getInventory().add(new ItemStack(ModItems.RAW_SILICON.get(), 1));
        // This merges into the stack already in the slot rather than filling an empty one.
        shiftClick(menu, ModItems.RAW_SILICON.get());
        host.tick(2);
        assertEquals(MachineStatus.RUNNING, menu.status());
    }

    /**
     * Quick-moves only the first player slot holding the item, scanning the 36 slots below the
     * mute slot, and fails the test if none holds it.
     */
    private static void shiftClick(MachineMenu menu, Item item) {
        for (int i = menu.muteIndex - 36; i < menu.muteIndex; i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                menu.clicked(i, 0, ClickType.QUICK_MOVE, host.player());
                return;
            }
        }
        fail("no " + item);
    }
}
