/*
 * Boots the host once and checks the creative tab contents. In the main tab, the items of every
 * MachineType outside DataCenterLine.MACHINES come first, in enum order, and the generator item
 * follows directly. The cleanroom controller comes before raw silicon, and line items, the ME port
 * and deko items are absent. The deko tab must equal DekoBlocks.items() exactly, in order.
 */
package com.obnerel.chipfoundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.deko.DekoBlocks;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.DataCenterLine;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 2 without datacenter and ae2: machines lead the main tab, line parts and ME ports stay hidden. */
class CreativeTabsTest {
    @TempDir
    static Path gameDir;

    static List<Item> items(String tab) {
        // This maps a tab's stacks to their items, keeping the tab's order and any duplicates.
        return Host.get().tab(ChipFoundry.id(tab)).stream().map(ItemStack::getItem).toList();
    }

    @BeforeAll
    static void boot() {
        Host.boot(gameDir);
    }

    @Test
    void mainTabLeadsWithMachinesAndHidesLineAndMeParts() {
        List<Item> main = items("main");
        List<MachineType> shown = List.of(MachineType.values()).stream()
                .filter(type -> !DataCenterLine.MACHINES.contains(type)).toList();
        // Position i of the main tab must hold the item of the i-th shown machine type.
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(ModBlocks.MACHINE_ITEMS.get(shown.get(i)).get(), main.get(i));
        }
        // For example, with 12 shown machines the generator must sit at index 12.
        assertEquals(ModBlocks.GENERATOR_ITEM.get(), main.get(shown.size()));
        assertTrue(main.indexOf(ModBlocks.CLEANROOM_CONTROLLER_ITEM.get()) < main.indexOf(ModItems.RAW_SILICON.get()));
        assertFalse(main.stream().anyMatch(DataCenterLine::isLineItem));
        assertFalse(main.contains(ModBlocks.CLEANROOM_ME_PORT_ITEM.get()));
        assertFalse(main.stream().anyMatch(DekoBlocks::isDeko));
    }

    @Test
    void dekoTabHoldsTheCatalogue() {
        // List equality requires the same items, the same count and the same order.
        assertEquals(DekoBlocks.items().stream().map(item -> (Item) item.get()).toList(), items("deko"));
    }
}
