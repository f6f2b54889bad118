/*
 * Reads the Jade tooltip lines, through a Host booted with "jade", for a running arc furnace, a
 * fresh assembly station and a cleanroom controller. lines turns each Component into its plain
 * string so that whole lists can be compared. The second test builds an arc smelter's structure
 * block by block from its layer strings. It then checks that the lines at a part are empty before
 * the structure forms and match the controller's lines one tick later.
 */
package com.obnerel.chipfoundry.jadeintegration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.Structure;
import com.obnerel.chipfoundry.machine.Structures;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 16: Jade's lines for a running machine, a station and a controller; a formed part speaks for its controller. */
class JadeTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir, "jade");
    }

    /**
     * Jade is asked as if looking at the top face of pos.
     */
    static List<String> lines(BlockPos pos) {
        return host.jade(pos, Direction.UP).stream().map(Component::getString).toList();
    }

    @Test
    void machineStationAndControllerLines() {
        // The machine is the generator's east neighbour at 3,0,0, so the generator feeds it once
        // coal is loaded by use.
        BlockPos generator = new BlockPos(2, 0, 0), machine = generator.east();
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), generator, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), machine, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, 8));
        host.use(generator, Direction.UP);
        var items = ((com.obnerel.chipfoundry.machine.MachineBlockEntity) host.level().getBlockEntity(machine)).items();
        items.setStackInSlot(0, new ItemStack(Items.SAND, 4));
        items.setStackInSlot(1, new ItemStack(Items.COAL, 4));
        host.tick(50);
        // Fifty ticks in, the one run stands at 50%, and outside a cleanroom cleanliness is 0 %.
        assertEquals(List.of("Working: 50% (runs: 1)", "Cleanliness: 0 %"), lines(machine));

        BlockPos station = new BlockPos(0, 0, 4), controller = new BlockPos(0, 0, 6);
        host.place(new ItemStack(ModBlocks.ASSEMBLY_STATION_ITEM.get()), station, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.CLEANROOM_CONTROLLER_ITEM.get()), controller, Direction.UP, Direction.NORTH);
        assertEquals(List.of("Idle"), lines(station));
        assertEquals(List.of("Not checked yet"), lines(controller));
    }

    @Test
    void aFormedPartDescribesItsController() {
        // x 20 keeps this build away from the first test's blocks in the shared world.
        BlockPos at = new BlockPos(20, 1, 0);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_SMELTER).get()), at, Direction.UP, Direction.SOUTH);
        Structure structure = Structures.of(MachineType.ARC_SMELTER);
        // part ends as the last casing or electrode placed, the position whose lines are compared.
        BlockPos part = null;
        // layers()[y][r] is a row string and charAt(c) its key; only 'X', placed as casing, and
        // 'E', placed as an electrode, are built.
        for (int y = 0; y < structure.height(); y++) {
            for (int r = 0; r < structure.depth(); r++) {
                for (int c = 0; c < structure.width(); c++) {
                    char key = structure.layers()[y][r].charAt(c);
                    if (key == 'X' || key == 'E') {
                        part = structure.position(at, Direction.NORTH, y, r, c);
                        host.place(new ItemStack(key == 'X' ? ModBlocks.TOWER_CASING_ITEM.get() : ModBlocks.GRAPHITE_ELECTRODE_ITEM.get()),
                                part, Direction.UP, Direction.SOUTH);
                    }
                }
            }
        }
        // Before a tick nothing is formed, so a part has no lines of its own.
        assertTrue(lines(part).isEmpty(), "an unformed part has no lines of its own");
        // One tick lets the controller check and form, after which the part gives exactly the
        // controller's lines.
        host.tick(1);
        assertEquals(lines(at), lines(part));
        assertTrue(lines(part).contains("Cleanliness: 0 %"), lines(part).toString());
    }
}
