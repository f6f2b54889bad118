/*
 * Places a generator, an arc furnace, an assembly station and a cleanroom controller, then feeds
 * and configures them and runs 30 ticks. Each block entity is saved and reloaded, and the reload
 * must be a new object whose own save equals the first. State is then read back from the reloaded
 * entities, and the machine is left to finish its craft. A second test writes a legacy byte-array
 * side-mode tag and checks that it reads back into modes and saves again by name.
 */
package com.obnerel.chipfoundry;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.chipfoundry.assembly.AssemblyStationBlockEntity;
import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlockEntity;
import com.obnerel.chipfoundry.generator.GeneratorBlockEntity;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.Side;
import com.obnerel.chipfoundry.machine.SideMode;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 8: machines, generator, assembly station and cleanroom controller read back what they saved. */
class SaveLoadTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @Test
    void everyBlockEntityReadsBackItsSave() {
        // All four sit at y 0 around gen: the machine to its east, the station to its west and the
        // controller to its south.
        BlockPos gen = new BlockPos(1, 0, 0), machinePos = gen.east(), station = gen.west(), controller = gen.south();
        place(ModBlocks.GENERATOR_ITEM.get(), gen);
        place(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get(), machinePos);
        place(ModBlocks.ASSEMBLY_STATION_ITEM.get(), station);
        place(ModBlocks.CLEANROOM_CONTROLLER_ITEM.get(), controller);
        insert(gen, new ItemStack(Items.COAL, 3));
        insert(machinePos, new ItemStack(Items.SAND, 2));
        insert(machinePos, new ItemStack(Items.COAL, 2));
        insert(station, new ItemStack(ModItems.HEATSINK.get(), 2));
        insert(controller, new ItemStack(ModItems.FILTER_CARTRIDGE.get(), 4));
        var machine = (MachineBlockEntity) host.level().getBlockEntity(machinePos);
        // The mute upgrade is set directly on the slot, so muted() must read true after the
        // reload.
        machine.muteSlot().setStackInSlot(0, new ItemStack(ModItems.MUTE_UPGRADE.get()));
        machine.setSideMode(Side.BACK, SideMode.OUTPUT);
        machine.setPull(true);
        // After these 30 ticks the machine's progress is 30, and the generator has spent 30 ticks
        // of one coal; both numbers are checked after the reload.
        host.tick(30);

        for (BlockPos pos : new BlockPos[] {gen, machinePos, station, controller}) {
            CompoundTag saved = host.save(pos);
            // assertNotSame proves load swapped in a fresh entity, and matching the second save
            // against the first shows the round trip neither lost nor added data.
            assertNotSame(host.level().getBlockEntity(pos), host.load(pos, saved));
            assertEquals(saved, host.save(pos), pos.toString());
        }
        // The machine is fetched again because the local variable still points at the replaced
        // entity.
        machine = (MachineBlockEntity) host.level().getBlockEntity(machinePos);
        assertTrue(machine.muted());
        assertEquals(SideMode.OUTPUT, machine.sideMode(Side.BACK));
        assertTrue(machine.pulls() && !machine.ejects());
        assertEquals(30, machine.progress());
        assertEquals(2, machine.items().getStackInSlot(MachineBlockEntity.SLOT_INPUT_A).getCount());
        var generator = (GeneratorBlockEntity) host.level().getBlockEntity(gen);
        assertEquals(2, generator.fuel().getStackInSlot(0).getCount());
        // One of the three coal was taken, leaving two, and 30 of its 1600 burn ticks are spent.
        assertEquals(1600 - 30, generator.burning());
        assertEquals(2, ((AssemblyStationBlockEntity) host.level().getBlockEntity(station)).inputs().getFirst().getCount());
        assertEquals(4, ((CleanroomControllerBlockEntity) host.level().getBlockEntity(controller)).cartridges().getStackInSlot(0).getCount());
        // The loaded machine finishes the craft it was in.
        host.tick(80);
        // This is checked on the reloaded entity: 30 ticks before the save plus 80 after leave one
        // item in the output slot.
        assertEquals(1, machine.items().getStackInSlot(MachineBlockEntity.SLOT_OUTPUT).getCount());
    }

    /** Older saves hold the side modes as a byte array of mode ids; they read back and save again by name. */
    @Test
    void legacySideModesReadBack() {
        BlockPos pos = new BlockPos(1, 0, 3);
        place(ModBlocks.MACHINE_ITEMS.get(MachineType.ETCHER).get(), pos);
        // A fresh etcher saves no SideModes entry, so the array put in next is the only side data
        // the load sees.
        CompoundTag tag = host.save(pos);
        assertFalse(tag.contains("SideModes"));
        // The four ids are read in the side order front, back, left, right, giving off, input,
        // output and both, as the asserts below trace.
        tag.putByteArray("SideModes", new byte[] {0, 1, 2, -1});
        tag.putBoolean("AutoEject", true);
        var machine = (MachineBlockEntity) host.load(pos, tag);
        assertEquals(SideMode.OFF, machine.sideMode(Side.FRONT));
        assertEquals(SideMode.INPUT, machine.sideMode(Side.BACK));
        assertEquals(SideMode.OUTPUT, machine.sideMode(Side.LEFT));
        assertEquals(SideMode.BOTH, machine.sideMode(Side.RIGHT));
        assertTrue(machine.ejects());
        // The re-save writes a compound keyed by side with lower-case mode names; down, which the
        // array does not cover, comes out as both.
        CompoundTag named = host.save(pos).getCompound("SideModes");
        assertEquals("off", named.getString("front"));
        assertEquals("both", named.getString("down"));
    }

    private static void place(Item item, BlockPos pos) {
        host.place(new ItemStack(item), pos, Direction.UP, Direction.NORTH);
    }

    /**
     * Offers the stack to each slot in turn, carrying the remainder forward, and fails if any of
     * it is left over.
     */
    private static void insert(BlockPos pos, ItemStack stack) {
        var items = host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        for (int slot = 0; slot < items.getSlots() && !stack.isEmpty(); slot++) {
            stack = items.insertItem(slot, stack, false);
        }
        assertTrue(stack.isEmpty(), pos.toString());
    }
}
