/*
 * Checks that config values are read from files on disk. Before the host boots, it writes a common
 * file setting generatorOutput to 7 and a client file setting machineVolume to 0.25, so both are
 * present when the game reads its configs. One test fuels a placed generator with coal and checks
 * the energy produced and the volume of the loop sound. The other checks that the mod container
 * supplies a configuration screen.
 */
package com.obnerel.chipfoundry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.obnerel.chipfoundry.generator.GeneratorBlockEntity;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 18: values read from the config files change what the mod does; the config screen factory is registered. */
class ConfigTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/chipfoundry-common.toml"), "[machines]\ngeneratorOutput = 7\n");
        Files.writeString(gameDir.resolve("config/chipfoundry-client.toml"), "[sound]\nmachineVolume = 0.25\n");
        host = Host.boot(gameDir);
    }

    @Test
    void theGeneratorBurnsAndSoundsAsTheFilesSay() {
        BlockPos pos = new BlockPos(2, 0, 0);
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), pos, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
        host.use(pos, Direction.UP);
        host.tickClient(30);
        // After 30 client ticks, integer division passes for any stored energy from 210 to 239,
        // which is about 7 per tick.
        assertEquals(7, ((GeneratorBlockEntity) host.level().getBlockEntity(pos)).energy().getEnergyStored() / 30);
        // The first playing sound's volume must be 0.8 times the configured 0.25, which is 0.2,
        // within 1e-6.
        assertEquals(0.8f * 0.25f, host.client().getSoundManager().playing().get(0).getVolume(), 1e-6);
    }

    @Test
    void theConfigScreenFactoryIsRegistered() {
        ModContainer mod = host.containers().get(0);
        // A null parent screen is passed; the factory only has to return a ConfigurationScreen.
        assertInstanceOf(ConfigurationScreen.class, mod.getExtensionPoint(IConfigScreenFactory.class).createScreen(mod, null));
    }
}
