/*
 * Boots the host once for the class and checks three things against the loaded mod. Every holder
 * in the listed deferred registers must be bound, four blocks must have capability providers, and
 * both config files must be written with their default values. The asserted counts tie the tests
 * to the current size of the machine, chip and decoration tables.
 */
package com.obnerel.chipfoundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.deko.DekoBlocks;
import com.obnerel.chipfoundry.deko.DekoCatalog;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModRecipes;
import com.obnerel.chipfoundry.registry.ModSounds;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 1: the mod loads with every register bound, its capabilities and its configs. */
class ModLoadTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void boot() {
        Host.boot(gameDir);
    }

    @Test
    void everyHolderIsBound() {
        // Only the registers named in this array are checked holder by holder; the controller menu
        // holder is asserted on its own below.
        for (DeferredRegister<?> register : new DeferredRegister<?>[] {ModBlocks.BLOCKS, ModBlocks.BLOCK_ITEMS,
                ModBlocks.BLOCK_ENTITIES, ModItems.ITEMS, ModSounds.SOUNDS, ChipFoundry.CREATIVE_MODE_TABS}) {
            register.getEntries().forEach(holder -> assertTrue(holder.isBound(), holder.getId().toString()));
        }
        assertTrue(ModRecipes.CONTROLLER_MENU.isBound());
        // Machine types and machine items are both pinned at 20, so adding a type means changing
        // both numbers; the decoration block list must match the catalog in size.
        assertEquals(20, MachineType.values().length);
        assertEquals(20, ModBlocks.MACHINE_ITEMS.size());
        assertEquals(5, ModItems.CHIPS.size());
        assertEquals(DekoCatalog.all().size(), DekoBlocks.blocks().size());
    }

    @Test
    void capabilityProvidersAreRegistered() {
        assertTrue(Capabilities.EnergyStorage.BLOCK.hasProvider(ModBlocks.GENERATOR.get()));
        assertTrue(Capabilities.ItemHandler.BLOCK.hasProvider(ModBlocks.ASSEMBLY_STATION.get()));
        assertTrue(Capabilities.FluidHandler.BLOCK.hasProvider(ModBlocks.TOWER_GLASS.get()));
        assertTrue(Capabilities.EnergyStorage.BLOCK.hasProvider(ModBlocks.CLEANROOM_ENERGY_PORT.get()));
    }

    @Test
    void configsAreLoadedWithTheirDefaults() {
        assertEquals(1_000_000, Config.MACHINE_BUFFER.get());
        assertEquals(15, Config.MAX_INTERIOR.get());
        // The files are resolved under the temporary game directory, so they exist only if boot
        // wrote them there.
        assertTrue(Files.exists(gameDir.resolve("config/chipfoundry-common.toml")));
        assertTrue(Files.exists(gameDir.resolve("config/chipfoundry-client.toml")));
    }
}
