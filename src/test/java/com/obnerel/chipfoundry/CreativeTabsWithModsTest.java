/*
 * Boots the host with the datacenter and ae2 mods loaded, reads the main creative tab, and checks
 * that every machine item, the cleanroom ME port and the assembly station appear in it.
 */
package com.obnerel.chipfoundry;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 2 with datacenter and ae2 loaded: the line machines, line items and ME ports show. */
class CreativeTabsWithModsTest {
    @TempDir
    static Path gameDir;

    @Test
    void lineAndMePartsShowWhenTheirModsAreLoaded() {
        Host.boot(gameDir, "datacenter", "ae2");
        List<Item> main = CreativeTabsTest.items("main");
        // The whole MACHINE_ITEMS map is walked, so a machine added there must also reach the main
        // tab; each failure names the item's registry id.
        ModBlocks.MACHINE_ITEMS.values().forEach(machine -> assertTrue(main.contains(machine.get()), machine.getId().toString()));
        assertTrue(main.contains(ModBlocks.CLEANROOM_ME_PORT_ITEM.get()));
        assertTrue(main.contains(ModBlocks.ASSEMBLY_STATION_ITEM.get()));
    }
}
