/*
 * Places an assembly station, powers it, and drives it first through its sided item handler and
 * then through its menu. The automation part checks which inserts are refused, crafts a cooler
 * without a blueprint and extracts it. The menu part shift-clicks a player's items in and watches
 * the status move from no blueprint to running. It then collects a power module while the mask
 * blank blueprint stays in place. The final energy value ties the test to the cost of both crafts.
 */
package com.obnerel.chipfoundry.assembly;

import static com.obnerel.chipfoundry.assembly.AssemblyStationBlockEntity.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.chipfoundry.Node;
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
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 10: the assembly station assembles with and without a blueprint, fed by automation and by its menu. */
class AssemblyStationTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @Test
    void stationAssemblesFromAutomationAndFromItsMenu() {
        BlockPos pos = new BlockPos(1, 0, 0);
        host.place(new ItemStack(ModBlocks.ASSEMBLY_STATION_ITEM.get()), pos, Direction.UP, Direction.NORTH);
        // 100 000 FE covers both crafts below, with 92 000 left at the end.
        host.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP).receiveEnergy(100_000, false);
        IItemHandler automation = host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);

        assertTrue(automation.insertItem(0, stack(ModItems.HEATSINK.get(), 1), false).isEmpty());
        // The same item in a second input, an item no recipe wants, a blueprint the inputs do not fit: refused whole.
        assertEquals(1, automation.insertItem(1, stack(ModItems.HEATSINK.get(), 1), false).getCount());
        assertEquals(1, automation.insertItem(1, stack(Items.SAND, 1), false).getCount());
        assertEquals(1, automation.insertItem(SLOT_BLUEPRINT, stack(ModItems.MASK_BLANK.get(), 1), false).getCount());
        // The output slot refuses every insert, even of the item that recipe makes.
        assertEquals(1, automation.insertItem(SLOT_OUTPUT, stack(ModItems.COOLER.get(), 1), false).getCount());
        assertTrue(automation.insertItem(1, stack(ModItems.FAN_UNIT.get(), 1), false).isEmpty());
        assertTrue(automation.insertItem(2, stack(ModItems.PLASTIC_FRAME.get(), 1), false).isEmpty());
        // Extracting from input slot 0 returns empty, so automation cannot take this input back
        // out.
        assertTrue(automation.extractItem(0, 1, false).isEmpty());
        host.tick(100);
        // After 100 ticks the heatsink, fan unit and plastic frame have become a cooler, and the
        // input slot is empty.
        assertTrue(automation.extractItem(SLOT_OUTPUT, 1, false).is(ModItems.COOLER.get()));
        assertTrue(automation.getStackInSlot(0).isEmpty());

        Inventory inventory = host.player().getInventory();
        inventory.add(stack(ModItems.COIL.get(), 2));
        inventory.add(stack(ModItems.POPULATED_BOARDS.get(Node.UM_10).get(), 1));
        inventory.add(stack(ModItems.CONNECTOR.get(), 1));
        inventory.add(stack(ModItems.HOUSING.get(), 1));
        inventory.add(stack(ModItems.COPPER_WIRE.get(), 4));
        inventory.add(stack(ModItems.MASK_BLANK.get(), 3));
        host.use(pos, Direction.UP);
        AssemblyStationMenu menu = (AssemblyStationMenu) host.player().containerMenu;
        // The menu lists the station's SLOTS first and then the player's 36 inventory slots, so
        // indices from SLOTS upward belong to the player.
        assertEquals(SLOTS + 36, menu.slots.size());
        // The first pass moves everything except the mask blanks, leaving the station with inputs
        // but no blueprint.
        for (int i = SLOTS; i < menu.slots.size(); i++) {
            if (!menu.getSlot(i).getItem().is(ModItems.MASK_BLANK.get())) {
                menu.clicked(i, 0, ClickType.QUICK_MOVE, host.player());
            }
        }
        host.tick(1);
        assertEquals(STATUS_NO_BLUEPRINT, menu.status());
        for (int i = SLOTS; i < menu.slots.size(); i++) {
            menu.clicked(i, 0, ClickType.QUICK_MOVE, host.player());
        }
        // The blueprint slot holds one mask blank; the other two stay with the player.
        assertEquals(1, menu.station().blueprint().getCount());
        assertEquals(2, inventory.countItem(ModItems.MASK_BLANK.get()));
        host.tick(1);
        assertEquals(STATUS_RUNNING, menu.status());
        // 200 ticks is this craft's time; the 199 ticks after the first running tick complete it.
        assertEquals(200, menu.time());
        host.tick(199);
        menu.clicked(SLOT_OUTPUT, 0, ClickType.QUICK_MOVE, host.player());
        assertEquals(1, inventory.countItem(ModItems.POWER_MODULE.get()));
        assertTrue(menu.station().blueprint().is(ModItems.MASK_BLANK.get()));
        // The energy left is the 100 000 supplied minus the 2000 and 6000 FE spent by the two
        // crafts.
        assertEquals(100_000 - 2000 - 6000, menu.energy());
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }
}
