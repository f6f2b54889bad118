/*
 * Builds cleanroom hulls block by block in a fresh world for each test. It feeds the energy port
 * from outside, advances the server in whole scan intervals, and checks the controller's status,
 * volume, filters, target and cleanliness as they settle. The helpers share the static host and
 * the fixed controller, port and filter positions, so room must run before run touches the port.
 * Tests cover cartridges, people inside, glass, airlocks, a generator, leaks, oversize rooms,
 * power loss, cartridge wear, pass-through ports, and forgetting rooms on unload or server stop.
 */
package com.obnerel.chipfoundry.cleanroom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlockEntity.Status;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModSounds;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Jobs 11, 12 and 19: cleanrooms built, powered, entered and forgotten as a player would meet them. */
class CleanroomTest {
    @TempDir
    static Path gameDir;
    static Host host;
    /** In the hull: the controller and energy port in the north wall, a filter in the floor. */
    static final BlockPos CONTROLLER = new BlockPos(0, 1, -1), PORT = new BlockPos(1, 1, -1), FILTER = new BlockPos(1, 0, 1);

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @BeforeEach
    void world() {
        host.newWorld();
        host.player().setPos(0.5, 1, -4);
    }

    /** Wall panels around an sx*sy*sz interior from (0,1,0), then the controller, the energy port and the filter. */
    static CleanroomControllerBlockEntity room(int sx, int sy, int sz) {
        // A position is wall when it lies outside the interior on any axis: x of -1 or sx, y of 0
        // or above sy, z of -1 or sz. For 3x3x3 that is the 5x5x5 shell less 27 interior blocks,
        // 98 panels.
        for (int x = -1; x <= sx; x++)
            for (int y = 0; y <= sy + 1; y++)
                for (int z = -1; z <= sz; z++)
                    if (x < 0 || x == sx || y == 0 || y > sy || z < 0 || z == sz)
                        put(ModBlocks.CLEANROOM_WALL_ITEM.get(), new BlockPos(x, y, z));
        // These are swapped in after the walls, each replacing a panel, and the removal first
        // frees the spot for placement.
        swap(ModBlocks.CLEANROOM_CONTROLLER_ITEM.get(), CONTROLLER);
        swap(ModBlocks.CLEANROOM_ENERGY_PORT_ITEM.get(), PORT);
        swap(ModBlocks.FILTER_UNIT_ITEM.get(), FILTER);
        return (CleanroomControllerBlockEntity) host.level().getBlockEntity(CONTROLLER);
    }

    static void put(ItemLike item, BlockPos pos) {
        host.place(new ItemStack(item), pos, Direction.UP, Direction.SOUTH);
    }

    static void swap(ItemLike item, BlockPos pos) {
        host.level().removeBlock(pos, false);
        put(item, pos);
    }

    /** Runs scans, offering the energy port plenty of FE from outside before each. */
    static void run(int scans) {
        for (int i = 0; i < scans; i++) {
            // Energy is offered through the north face, the outside of the north wall, before
            // every scan, so the room never runs short during run.
            host.level().getCapability(Capabilities.EnergyStorage.BLOCK, PORT, Direction.NORTH).receiveEnergy(1_000_000, false);
            host.tick(CleanroomControllerBlockEntity.SCAN_INTERVAL);
        }
    }

    static long played(SoundEvent sound) {
        // Counts the plays of one sound event in the host world, matching by identity.
        return host.world().sounds().stream().filter(s -> s.sound() == sound).count();
    }

    @Test
    void cleanroomSettlesWithPowerAndCartridges() {
        CleanroomControllerBlockEntity room = room(3, 3, 3);
        run(2);
        assertEquals(Status.OK, room.status());
        // Volume is the interior block count, 3 * 3 * 3 = 27.
        assertEquals(27, room.volume());
        assertEquals(1, room.filters());
        host.player().getInventory().add(new ItemStack(ModItems.FILTER_CARTRIDGE.get(), 2));
        host.use(CONTROLLER, Direction.NORTH);
        ControllerMenu menu = (ControllerMenu) host.player().containerMenu;
        // Shift-clicking menu slot 28 moves both cartridges into the controller's cartridge slot.
        menu.quickMoveStack(host.player(), 28);
        assertEquals(2, room.cartridges().getStackInSlot(0).getCount());
        run(100);
        // After 100 scans with cartridges, cleanliness has reached the 0.9 target; the menu
        // reports it scaled by 1000 as 900.
        assertEquals(0.9, room.cleanliness(), 1e-9);
        assertEquals(0.9, Cleanrooms.cleanliness(host.level(), new BlockPos(1, 2, 1)), 1e-9);
        assertTrue(room.getBlockState().getValue(CleanroomControllerBlock.LIT));
        assertEquals(1, played(ModSounds.CLEANROOM_READY));
        assertEquals(Status.OK, menu.status());
        assertEquals(900, menu.get(CleanroomControllerBlockEntity.DATA_CLEANLINESS));
        assertEquals(200_000 - 800, menu.energy());
        assertEquals(200_000, menu.capacity());
        assertEquals("Cleanroom 3x3x3: 1 of 1 filters, cleanliness 90 % (target 90 %) Cartridges: 1", room.report().getString());
        // Standing on the interior floor makes the player an unsuited person inside; the next scan
        // counts them and plays the dirty sound once.
        host.player().setPos(1.5, 1, 1.5);
        run(1);
        assertEquals(1, menu.get(CleanroomControllerBlockEntity.DATA_PEOPLE));
        assertTrue(room.report().getString().endsWith("Unsuited people inside: 1"));
        assertEquals(1, played(ModSounds.CLEANROOM_DIRTY));
    }

    @Test
    void glassAirlockAndGeneratorJoinTheHull() {
        CleanroomControllerBlockEntity room = room(3, 2, 3);
        // The glass pair replaces two stacked east wall panels, the door goes in the south wall,
        // and the generator sits just north of the port, outside the hull.
        BlockPos glass = new BlockPos(3, 1, 1), door = new BlockPos(1, 1, 3), generator = PORT.north();
        swap(ModBlocks.CLEANROOM_GLASS_ITEM.get(), glass);
        swap(ModBlocks.CLEANROOM_GLASS_ITEM.get(), glass.above());
        // Stacked glass connects up and down to itself, but not north to the neighbouring wall
        // panel.
        assertTrue(host.level().getBlockState(glass).getValue(BlockStateProperties.UP));
        assertTrue(host.level().getBlockState(glass.above()).getValue(BlockStateProperties.DOWN));
        assertFalse(host.level().getBlockState(glass).getValue(BlockStateProperties.NORTH));
        // The panel above the door spot is cleared first so the two-block door has room for its
        // upper half.
        host.level().removeBlock(door.above(), false);
        swap(ModBlocks.AIRLOCK_DOOR_ITEM.get(), door);
        // Using the lower half opens the door and using the upper half closes it again, with one
        // sound each.
        host.use(door, Direction.SOUTH);
        host.use(door.above(), Direction.SOUTH);
        assertFalse(host.level().getBlockState(door.above()).getValue(AirlockDoorBlock.OPEN));
        assertEquals(1, played(ModSounds.AIRLOCK_OPEN));
        assertEquals(1, played(ModSounds.AIRLOCK_CLOSE));
        put(ModBlocks.GENERATOR_ITEM.get(), generator);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
        host.use(generator, Direction.NORTH);
        // Run is not called here, so the coal-burning generator beside the port is the only power.
        host.tick(3 * CleanroomControllerBlockEntity.SCAN_INTERVAL);
        assertEquals(Status.OK, room.status());
        assertTrue(room.energy().getEnergyStored() > 0);
        assertTrue(room.cleanliness() > 0);
    }

    @Test
    void levelUnloadAndServerStopForgetCleanrooms() {
        BlockPos inside = new BlockPos(1, 2, 1);
        room(3, 3, 3);
        run(3);
        ServerLevel first = host.level();
        host.newWorld();
        room(3, 3, 3);
        run(3);
        host.unloadLevel();
        // Unloading the current level drops its room, while the first level's room stays known
        // until the server stops.
        assertEquals(0, Cleanrooms.cleanliness(host.level(), inside));
        assertTrue(Cleanrooms.cleanliness(first, inside) > 0);
        host.stopServer();
        assertEquals(0, Cleanrooms.cleanliness(first, inside));
    }

    @Test
    void leakNamesItsBlockAndAnOpenAirlockKeepsTheSeal() {
        CleanroomControllerBlockEntity room = room(3, 2, 3);
        BlockPos door = new BlockPos(1, 1, 3);
        host.level().removeBlock(door, false);
        run(1);
        assertEquals(Status.LEAK, room.status());
        host.use(CONTROLLER, Direction.NORTH);
        // The leak message gives the position of the removed lower door panel, and the menu still
        // opens.
        assertEquals("Leak at 1, 1, 3", host.player().messages.getLast().getString());
        assertTrue(host.player().containerMenu instanceof ControllerMenu);
        host.level().removeBlock(door.above(), false);
        put(ModBlocks.AIRLOCK_DOOR_ITEM.get(), door);
        // An open airlock door leaves the hull sealed at the next scans.
        host.use(door.above(), Direction.NORTH);
        assertTrue(host.level().getBlockState(door).getValue(AirlockDoorBlock.OPEN));
        run(2);
        assertEquals(Status.OK, room.status());
    }

    @Test
    void roomPastMaxInteriorIsTooBig() {
        // An interior 16 blocks long is one more than the 15 the report names as the limit.
        CleanroomControllerBlockEntity room = room(16, 1, 1);
        run(1);
        assertEquals(Status.TOO_BIG, room.status());
        assertEquals("Room too big: at most 15 blocks along each inner edge", room.report().getString());
    }

    @Test
    void fineFiltersRaiseTheTargetAndUnsuitedPeopleLowerIt() {
        CleanroomControllerBlockEntity room = room(3, 3, 3);
        run(2);
        // One standard filter without cartridges gives a target of 0.45; the fine filter raises it
        // to 0.5.
        assertEquals(0.45, room.target(), 1e-9);
        swap(ModBlocks.FINE_FILTER_UNIT_ITEM.get(), FILTER);
        run(1);
        assertEquals(0.5, room.target(), 1e-9);
        ServerPlayer visitor = new ServerPlayer(host.level(), "Visitor");
        visitor.setPos(1.5, 1, 1.5);
        host.level().addFreshEntity(visitor);
        visitor.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.CLEANROOM_HOOD.get()));
        visitor.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.CLEANROOM_COVERALL.get()));
        visitor.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.CLEANROOM_TROUSERS.get()));
        run(1);
        // A person in three of the four suit pieces counts as unsuited and scales the target by
        // 0.85; a full suit, or spectator mode, leaves it at 0.5.
        assertEquals(0.5 * 0.85, room.target(), 1e-9);
        visitor.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.CLEANROOM_BOOTS.get()));
        run(1);
        assertEquals(0.5, room.target(), 1e-9);
        visitor.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        visitor.setSpectator(true);
        run(1);
        assertEquals(0.5, room.target(), 1e-9);
    }

    @Test
    void withoutPowerTheRoomFalls() {
        CleanroomControllerBlockEntity room = room(3, 3, 3);
        run(50);
        assertEquals(0.45, room.cleanliness(), 1e-9);
        // Without refills the room runs dry within these 260 intervals, and cleanliness ends
        // eleven steps of 0.02 below 0.45.
        host.tick(260 * CleanroomControllerBlockEntity.SCAN_INTERVAL);
        assertEquals(Status.NO_POWER, room.status());
        assertEquals(0.45 - 11 * 0.02, room.cleanliness(), 1e-9);
        assertFalse(room.getBlockState().getValue(CleanroomControllerBlock.LIT));
    }

    @Test
    void cartridgesWearOutAndTheirAbsenceLowersTheCeiling() {
        CleanroomControllerBlockEntity room = room(3, 3, 3);
        run(2);
        assertEquals(0.45, room.target(), 1e-9);
        var intake = host.level().getCapability(Capabilities.ItemHandler.BLOCK, CONTROLLER, Direction.NORTH);
        assertTrue(intake.insertItem(0, new ItemStack(ModItems.FILTER_CARTRIDGE.get()), false).isEmpty());
        // One cartridge lasts these 300 scans and keeps the target at 0.9; the next scan finds it
        // spent, and the ceiling drops back to 0.45.
        run(300);
        assertEquals(0.9, room.target(), 1e-9);
        run(1);
        assertEquals(0.45, room.target(), 1e-9);
        assertTrue(room.report().getString().endsWith("No filter cartridges!"));
    }

    @Test
    void portsPassToTheBlockBehind() {
        room(3, 3, 3);
        BlockPos machine = new BlockPos(1, 1, 0), itemPort = new BlockPos(1, 0, 0);
        put(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get(), machine);
        swap(ModBlocks.CLEANROOM_PORT_ITEM.get(), itemPort);
        host.tick(CleanroomControllerBlockEntity.SCAN_INTERVAL);
        var feed = host.level().getCapability(Capabilities.EnergyStorage.BLOCK, PORT, Direction.NORTH);
        // The feed face accepts all 250 000 FE: 200 000 fill the port and 50 000 pass to the
        // machine on the inside.
        assertEquals(250_000, feed.receiveEnergy(250_000, false));
        assertEquals(200_000, feed.getEnergyStored());
        MachineBlockEntity be = (MachineBlockEntity) host.level().getBlockEntity(machine);
        assertEquals(50_000, be.energy().getEnergyStored());
        // The inside face takes no energy, so power flows only inward.
        var inward = host.level().getCapability(Capabilities.EnergyStorage.BLOCK, PORT, Direction.SOUTH);
        assertFalse(inward.canReceive());
        assertEquals(0, inward.receiveEnergy(1000, false));
        // The item port in the floor under the machine passes sand from below straight into the
        // machine's slot 0.
        var items = host.level().getCapability(Capabilities.ItemHandler.BLOCK, itemPort, Direction.DOWN);
        assertTrue(items.insertItem(0, new ItemStack(Items.SAND, 4), false).isEmpty());
        assertEquals(4, be.items().getStackInSlot(0).getCount());
    }
}
