/*
 * Builds four multiblock machines, each from its controller and the parts its Structure layout
 * names. It checks that the controller forms and that each part hides its model and links back to
 * the controller. Energy, items, fluids and the menu are reached through a part until one part is
 * broken. A second test breaks the controller while the top parts are unloaded and expects random
 * ticks to revert those orphans. A third expects an unformed structure to report the wrong block.
 */
package com.obnerel.chipfoundry.machine;

import static com.obnerel.chipfoundry.registry.ModBlocks.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.World;

/** Job 6: the four multiblocks built block by block, formed, used through their parts and broken. */
class MultiblockTest {
    /**
     * Maps each layout character to the block item placed for it; build leaves any cell whose
     * character is not in a type's map unplaced.
     */
    static final Map<MachineType, Map<Character, DeferredItem<BlockItem>>> PARTS = Map.of(
            MachineType.EUV_SCANNER, Map.of('X', SCANNER_CASING_ITEM, 'G', SCANNER_WINDOW_ITEM, 'M', EUV_MIRROR_ITEM, 'S', EUV_SOURCE_ITEM),
            MachineType.CRYSTAL_TOWER, Map.of('X', TOWER_CASING_ITEM, 'G', TOWER_GLASS_ITEM, 'H', HEATER_COIL_ITEM),
            MachineType.ARC_SMELTER, Map.of('X', TOWER_CASING_ITEM, 'E', GRAPHITE_ELECTRODE_ITEM),
            MachineType.PACKAGING_LINE, Map.of('X', LINE_CASING_ITEM, 'V', CONVEYOR_ITEM, 'B', BOND_HEAD_ITEM, 'H', LINE_HOOD_ITEM));

    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(dir);
    }

    /** A player looking south places the controller (so it faces north), then every part its layout names; returns the parts. */
    static List<BlockPos> build(MachineType type, BlockPos at) {
        // Half a block centres the player on x, and z minus 2.5 puts them north of the controller.
        host.player().setPos(at.getX() + 0.5, at.getY(), at.getZ() - 2.5);
        host.place(new ItemStack(MACHINE_ITEMS.get(type).get()), at, Direction.UP, Direction.SOUTH);
        Structure structure = Structures.of(type);
        List<BlockPos> parts = new ArrayList<>();
        // Walks the layout by layer y, row r and column c, reading layers()[y][r].charAt(c), and
        // turns each cell into a world position for a north-facing controller.
        for (int y = 0; y < structure.height(); y++) {
            for (int r = 0; r < structure.depth(); r++) {
                for (int c = 0; c < structure.width(); c++) {
                    var item = PARTS.get(type).get(structure.layers()[y][r].charAt(c));
                    if (item != null) {
                        BlockPos pos = structure.position(at, Direction.NORTH, y, r, c);
                        host.place(new ItemStack(item.get()), pos, Direction.UP, Direction.SOUTH);
                        parts.add(pos);
                    }
                }
            }
        }
        return parts;
    }

    @Test
    void buildFormUseAndBreak() {
        Level level = host.level();
        int x = 0;
        // Each type is built 12 blocks further along x than the last, at 12, 24, 36 and 48;
        // Map.of's iteration order is unspecified, so which type gets which spot can vary.
        for (MachineType type : PARTS.keySet()) {
            BlockPos at = new BlockPos(x += 12, 1, 0);
            List<BlockPos> parts = build(type, at);
            // One tick lets the controller check its structure and form.
            host.tick(1);
            MachineBlockEntity machine = (MachineBlockEntity) level.getBlockEntity(at);
            assertTrue(machine.getBlockState().getValue(MachineBlock.FORMED), type.name());
            for (BlockPos part : parts) {
                assertEquals(RenderShape.INVISIBLE, level.getBlockState(part).getRenderShape(), type + " " + part);
                assertSame(machine, StructurePartBlock.linked(level, part, level.getBlockState(part)));
            }
            // The first and last parts placed, taken from opposite ends of the layout walk, both
            // stand for the whole machine.
            BlockPos part = parts.get(0), other = parts.get(parts.size() - 1);
            // The part hands out the controller's own objects, not copies, for energy, items and
            // fluids.
            assertSame(machine.energy(), level.getCapability(Capabilities.EnergyStorage.BLOCK, part, Direction.DOWN));
            assertSame(machine.automation(Direction.UP), level.getCapability(Capabilities.ItemHandler.BLOCK, other, Direction.UP));
            assertSame(machine.fluids(Direction.UP), level.getCapability(Capabilities.FluidHandler.BLOCK, other, Direction.UP));

            host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // Using a part opens the controller's menu.
            host.use(part, Direction.DOWN);
            assertSame(machine, ((MachineMenu) host.player().containerMenu).machine());

            // Breaking any one part unforms everything: the controller, its status and the other
            // parts, whose capabilities then go away.
            host.breakBlock(part);
            assertFalse(level.getBlockState(at).getValue(MachineBlock.FORMED));
            assertEquals(MachineStatus.NOT_FORMED, machine.status());
            assertFalse(level.getBlockState(other).getValue(StructurePartBlock.FORMED));
            assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, other, Direction.UP));
        }
    }

    @Test
    void partsLeftFormedByAnUnloadedBreakRevertOnRandomTicks() {
        BlockPos at = new BlockPos(0, 1, 80);
        List<BlockPos> parts = build(MachineType.CRYSTAL_TOWER, at);
        host.tick(1);
        // The highest y among the parts, i.e. the tower's top layer.
        int top = parts.stream().mapToInt(BlockPos::getY).max().orElseThrow();
        // Only blocks below the top layer count as loaded, so breaking the controller cannot reach
        // the top layer.
        host.world().setLoaded(new BoundingBox(-512, World.MIN_Y, -512, 511, top - 1, 511));
        host.breakBlock(at);
        host.world().setLoaded(new BoundingBox(-512, World.MIN_Y, -512, 511, World.MAX_Y, 511));
        List<BlockPos> orphans = parts.stream().filter(p -> host.level().getBlockState(p).getValue(StructurePartBlock.FORMED)).toList();
        // Nine parts, those at the top layer or above, are left formed with no controller.
        assertEquals(9, orphans.size());
        // Three random ticks per section and tick: a given part is picked about once in 1365 ticks.
        host.tick(20_000);
        assertTrue(orphans.stream().noneMatch(p -> host.level().getBlockState(p).getValue(StructurePartBlock.FORMED)));
    }

    @Test
    void unformedNamesItsProblem() {
        BlockPos at = new BlockPos(0, 1, 40);
        List<BlockPos> parts = build(MachineType.ARC_SMELTER, at);
        BlockPos electrode = at.offset(0, 2, 1); // the middle electrode, swapped for casing
        host.breakBlock(electrode);
        host.place(new ItemStack(TOWER_CASING_ITEM.get()), electrode, Direction.UP, Direction.SOUTH);
        host.tick(1);
        MachineBlockEntity machine = (MachineBlockEntity) host.level().getBlockEntity(at);
        // The controller reports the wrong block's absolute position, and the menu reports it
        // relative to the controller: (0,3,41) minus (0,1,40) gives (0,2,1).
        assertEquals(electrode, machine.structureProblem());
        assertEquals(MachineStatus.NOT_FORMED, machine.status());
        host.use(at, Direction.UP);
        assertEquals(new BlockPos(0, 2, 1), ((MachineMenu) host.player().containerMenu).problemOffset());
        // A structure that never formed leaves its parts unformed.
        assertFalse(host.level().getBlockState(parts.get(0)).getValue(StructurePartBlock.FORMED));
    }
}
