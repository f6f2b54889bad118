package com.obnerel.chipfoundry.deko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Jobs 3 and 20: deko pieces stand on floors, hang on walls, fall off without their wall, and turn their shapes; broken blocks drop. */
class DekoTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    static List<Item> dropped() {
        return host.world().entities().stream().filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem().getItem()).toList();
    }

    static ItemStack piece(String name) {
        return new ItemStack(DekoBlocks.items().stream().filter(i -> i.getId().getPath().equals(name)).findFirst().orElseThrow().get());
    }

    @Test
    void floorAndWallPiecesPlaceTurnAndFallOff() {
        BlockPos stone = new BlockPos(0, 0, 0);
        host.level().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        host.place(piece("lab_stool"), stone, Direction.UP, Direction.NORTH);
        BlockState stool = host.level().getBlockState(stone.above());
        assertFalse(stool.getValue(DekoBlock.WALL));
        assertEquals(Direction.SOUTH, stool.getValue(DekoBlock.FACING));

        host.place(piece("wall_shelf"), stone, Direction.EAST, Direction.WEST);
        BlockState shelf = host.level().getBlockState(stone.east());
        assertTrue(shelf.getValue(DekoBlock.WALL));
        assertEquals(Direction.EAST, shelf.getValue(DekoBlock.FACING));
        // Stored facing north against a wall to the south; facing east its boxes rest on the west face.
        for (AABB box : shelf.getShape(host.level(), stone.east()).toAabbs()) {
            assertTrue(box.minX == 0 && box.maxX <= 6 / 16.0, box.toString());
        }

        // A piece with both forms hangs when put against a side, stands when put on top.
        host.place(piece("plant_pot"), stone, Direction.SOUTH, Direction.NORTH);
        assertTrue(host.level().getBlockState(stone.south()).getValue(DekoBlock.WALL));

        host.breakBlock(stone);
        assertTrue(host.level().getBlockState(stone.east()).isAir());
        assertTrue(host.level().getBlockState(stone.south()).isAir());
        assertTrue(host.level().getBlockState(stone.above()).is(stool.getBlock()));
        // A wall-only piece finds no wall on open ground and is refused.
        host.place(piece("wall_shelf"), stone.above(), Direction.UP, Direction.NORTH);
        assertTrue(host.level().getBlockState(stone.above(2)).isAir());
    }

    @Test
    void brokenBlocksDropByTheirLootTables() {
        host.newWorld();
        BlockPos wall = new BlockPos(0, 0, 0), machine = new BlockPos(4, 0, 0);
        host.level().setBlockAndUpdate(wall, ModBlocks.CLEANROOM_WALL.get().defaultBlockState());
        host.place(piece("wall_shelf"), wall, Direction.EAST, Direction.WEST);
        host.place(new ItemStack(ModBlocks.AIRLOCK_DOOR_ITEM.get()), wall, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ETCHER).get()), machine, Direction.UP, Direction.NORTH);

        // Either half of the door drops it once, through the lower half's table.
        host.breakBlock(wall.above(2));
        assertTrue(host.level().getBlockState(wall.above()).isAir());
        assertEquals(List.of(ModBlocks.AIRLOCK_DOOR_ITEM.get()), dropped());
        host.breakBlock(wall);
        host.breakBlock(machine);
        assertEquals(List.of(ModBlocks.AIRLOCK_DOOR_ITEM.get(), ModBlocks.CLEANROOM_WALL_ITEM.get(), piece("wall_shelf").getItem(),
                ModBlocks.MACHINE_ITEMS.get(MachineType.ETCHER).get()), dropped());
    }
}
