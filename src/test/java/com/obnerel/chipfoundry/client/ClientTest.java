/*
 * Boots the host once and, before each test, starts a new world and clears the machine sound
 * registry so loop counts start from zero. Loop sounds are found by filtering the sound manager's
 * playing sounds to tickable instances. Tests cover a generator loop that stops on logout, a cap
 * of eight loops where a nearer source takes a place, and a muted machine's loop fading out. They
 * also cover tooltip lines, fluid tints, and the vertices a formed EUV scanner's renderer draws.
 */
package com.obnerel.chipfoundry.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.Structures;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModFluids;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModSounds;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 14: the client's loops, tooltips, fluid tints, renderer and logout. */
class ClientTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @BeforeEach
    void freshWorld() {
        host.newWorld();
        MachineSounds.clear();
    }

    static List<AbstractTickableSoundInstance> loops() {
        return host.client().getSoundManager().playing().stream()
                .filter(AbstractTickableSoundInstance.class::isInstance).map(AbstractTickableSoundInstance.class::cast).toList();
    }

    /**
     * Places a generator and uses it while holding eight coal, which starts it burning.
     */
    static void burn(BlockPos pos) {
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), pos, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, 8));
        host.use(pos, Direction.UP);
    }

    @Test
    void aBurningGeneratorLoopsUntilTheClientLogsOut() {
        burn(new BlockPos(2, 0, 0));
        host.tickClient(30);
        AbstractTickableSoundInstance loop = loops().get(0);
        assertEquals(1, loops().size());
        assertEquals(ModSounds.GENERATOR.getLocation(), loop.getLocation());
        assertEquals(0.8f * 0.5f, loop.getVolume(), 1e-6); // gain times the default machine volume, faded in
        host.logout();
        // Logging out must stop the loop and empty the MachineSounds registry.
        assertTrue(loop.isStopped());
        assertEquals(0, MachineSounds.count());
    }

    @Test
    void eightLoopsAtMostAndTheNearestWins() {
        for (int i = 0; i < 8; i++) {
            // Eight generators at x 10 along z from -8 to 6 fill the cap before a ninth is added
            // at x 2.
            burn(new BlockPos(10, 0, 2 * i - 8));
        }
        host.tickClient(20);
        assertEquals(8, loops().size());
        burn(new BlockPos(2, 0, 0));
        host.tickClient(40);
        assertEquals(8, loops().size());
        // Sources sit at block centres, so x 2.5 is the generator at x 2, which has taken one of
        // the eight places.
        assertTrue(loops().stream().anyMatch(loop -> loop.getX() == 2.5));
    }

    @Test
    void aMutedMachinesLoopFades() {
        BlockPos machine = new BlockPos(3, 0, 0);
        // The generator to the west powers the machine, and sand and coal in slots 0 and 1 let the
        // arc furnace run.
        burn(machine.west());
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), machine, Direction.UP, Direction.NORTH);
        MachineBlockEntity be = (MachineBlockEntity) host.level().getBlockEntity(machine);
        be.items().setStackInSlot(0, new ItemStack(Items.SAND, 4));
        be.items().setStackInSlot(1, new ItemStack(Items.COAL, 4));
        host.tickClient(40);
        AbstractTickableSoundInstance loop = loops().stream().filter(l -> l.getX() == 3.5).findFirst().orElseThrow();
        assertEquals(ModSounds.ARC.getLocation(), loop.getLocation());
        be.muteSlot().setStackInSlot(0, new ItemStack(ModItems.MUTE_UPGRADE.get()));
        host.tickClient(2);
        // Two ticks after muting, the volume lies between zero and the full 0.8 times 0.5, so the
        // loop fades rather than cuts off.
        assertTrue(loop.getVolume() > 0 && loop.getVolume() < 0.8f * 0.5f);
        host.tickClient(30);
        // Thirty ticks later the fade has ended, the loop is stopped, and it is no longer listed.
        assertTrue(loop.isStopped());
        assertTrue(loops().stream().noneMatch(l -> l.getX() == 3.5));
    }

    @Test
    void tooltipLinesOnlyForOwnItemsWithAKey() {
        Minecraft mc = host.client();
        // The generator's description key adds a second line; raw silicon gets only its name.
        assertEquals(List.of("Combustion Generator", "Burns fuel and sends power to neighbouring blocks."),
                Screen.getTooltipFromItem(mc, new ItemStack(ModBlocks.GENERATOR_ITEM.get())).stream().map(Component::getString).toList());
        assertEquals(1, Screen.getTooltipFromItem(mc, new ItemStack(ModItems.RAW_SILICON.get())).size());
        assertEquals(1, Screen.getTooltipFromItem(mc, new ItemStack(Items.COAL)).size()); // its key exists in the test resources
    }

    @Test
    void eachLiquidHasItsTintAndWaterKeepsTheDefault() {
        for (ModFluids.Liquid liquid : ModFluids.all()) {
            assertEquals(liquid.tint(), IClientFluidTypeExtensions.of(liquid.get()).getTintColor());
        }
        // Water keeps the untinted default, opaque white 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, IClientFluidTypeExtensions.of(Fluids.WATER).getTintColor());
    }

    @Test
    void aFormedScannerDrawsItsBodyAndWhileLitItsBeam() {
        BlockPos controller = new BlockPos(0, 1, -3);
        Map<Character, Block> parts = Map.of('X', ModBlocks.SCANNER_CASING_BLOCK.get(), 'G', ModBlocks.SCANNER_WINDOW.get(),
                'M', ModBlocks.EUV_MIRROR.get(), 'S', ModBlocks.EUV_SOURCE.get(), 'A', Blocks.AIR);
        String[][] layers = Structures.of(MachineType.EUV_SCANNER).layers();
        // Every cell of the scanner pattern except C is set directly in the world, its position
        // rotated from the controller facing north; the C cell is left for the controller item
        // placed afterwards.
        for (int y = 0; y < layers.length; y++) {
            for (int r = 0; r < layers[y].length; r++) {
                for (int c = 0; c < layers[y][r].length(); c++) {
                    if (layers[y][r].charAt(c) != 'C') {
                        host.level().setBlockAndUpdate(Structures.of(MachineType.EUV_SCANNER).position(controller, Direction.NORTH, y, r, c),
                                parts.get(layers[y][r].charAt(c)).defaultBlockState());
                    }
                }
            }
        }
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.EUV_SCANNER).get()), controller, Direction.UP, Direction.SOUTH);
        // Before any tick the renderer draws nothing; after 40 ticks the formed body appears as 24
        // cutout vertices.
        assertEquals(Map.of(), host.renderBlockEntity(controller));
        host.tick(40);
        assertEquals(Map.of(Sheets.cutoutBlockSheet(), 24), host.renderBlockEntity(controller));
        MachineBlockEntity be = (MachineBlockEntity) host.level().getBlockEntity(controller);
        be.items().setStackInSlot(0, new ItemStack(ModItems.SILICON_WAFER.get()));
        be.items().setStackInSlot(1, new ItemStack(ModItems.PHOTORESIST.get(), 2));
        be.items().setStackInSlot(2, new ItemStack(ModItems.PHOTOMASKS.get(com.obnerel.chipfoundry.Node.NM_7).get()));
        host.level().getCapability(Capabilities.EnergyStorage.BLOCK, controller, null).receiveEnergy(100_000, false);
        host.tick(40);
        // Powered and loaded, the lit scanner draws 48 cutout vertices and 72 lightning vertices.
        assertEquals(Map.of(Sheets.cutoutBlockSheet(), 48, RenderType.lightning(), 72), host.renderBlockEntity(controller));
        // The wafer, drawn last, hangs under the thin beam, the last box, wherever the sway has taken it.
        Map<RenderType, List<Vector3f>> drawn = host.renderVertices(controller);
        // Lightning vertices 48 to 71 are the last box, and cutout vertex 47 is the last one
        // drawn, so it belongs to the wafer.
        List<Vector3f> beam = drawn.get(RenderType.lightning()).subList(48, 72);
        Vector3f wafer = drawn.get(Sheets.cutoutBlockSheet()).get(47);
        // The wafer vertex's x and z must equal the beam vertices' average, the beam's centre on
        // each axis.
        assertEquals(beam.stream().mapToDouble(v -> v.x).average().orElseThrow(), wafer.x, 1e-4);
        assertEquals(beam.stream().mapToDouble(v -> v.z).average().orElseThrow(), wafer.z, 1e-4);
    }
}
