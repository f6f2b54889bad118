/*
 * Runs one generator beside an arc furnace through a single test. It feeds the generator by hand,
 * then checks which stacks the fuel intake capability accepts or refuses and that nothing can be
 * taken out. Then it ticks so the generator burns fuel and pushes energy, and reads the reports
 * the player gets. Energy is checked as a sum over both blocks, so the test needs no knowledge of
 * how the energy is split between them.
 */
package com.obnerel.chipfoundry.generator;

import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 9: the generator takes fuel, makes FE, pushes it to a machine beside it, reports and drives a comparator. */
class GeneratorTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @Test
    void generatorBurnsCoalAndFeedsTheMachineBesideIt() {
        BlockPos pos = new BlockPos(1, 0, 0);
        BlockPos machinePos = pos.east();
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), pos, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), machinePos, Direction.UP, Direction.NORTH);
        var generator = (GeneratorBlockEntity) host.level().getBlockEntity(pos);
        // An empty generator gives a comparator signal of 0.
        assertEquals(0, host.level().getBlockState(pos).getAnalogOutputSignal(host.level(), pos));

        // Sand is no fuel: the hand keeps it and the click reports the empty generator instead.
        ItemStack sand = new ItemStack(Items.SAND, 5);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, sand);
        // Using the generator with sand leaves the sand in hand and sends the generator's report,
        // so the last message must equal report().
        host.use(pos, Direction.UP);
        assertEquals(5, sand.getCount());
        assertTrue(generator.fuel().getStackInSlot(0).isEmpty());
        assertEquals(host.player().messages.getLast().getString(), generator.report().getString());
        ItemStack coal = new ItemStack(Items.COAL, 40);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, coal);
        host.use(pos, Direction.UP);
        assertEquals(0, coal.getCount());
        // All 40 coal went in; the signal is 1 + 40 * 14 / 64 = 1 + 560 / 64, which integer
        // division makes 1 + 8 = 9.
        assertEquals(1 + 40 * 14 / 64, host.level().getBlockState(pos).getAnalogOutputSignal(host.level(), pos));

        // The intake is taken from below; insertItem returns what it refused, so a remainder of 5
        // means none of the sand went in.
        IItemHandler intake = host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.DOWN);
        assertEquals(5, intake.insertItem(0, new ItemStack(Items.SAND, 5), false).getCount());
        // A lava bucket burns but would leave its bucket behind.
        assertEquals(1, intake.insertItem(0, new ItemStack(Items.LAVA_BUCKET), false).getCount());
        // Both coal are taken, making 42 in the slot, and extraction returns nothing, so fuel
        // cannot be pulled back out.
        assertEquals(0, intake.insertItem(0, new ItemStack(Items.COAL, 2), false).getCount());
        assertTrue(intake.extractItem(0, 1, false).isEmpty());

        host.tick(10);
        var machine = (MachineBlockEntity) host.level().getBlockEntity(machinePos);
        // One of the 42 coal has been consumed to start burning, which leaves 41.
        assertEquals(41, generator.fuel().getStackInSlot(0).getCount());
        assertTrue(host.level().getBlockState(pos).getValue(GeneratorBlock.LIT));
        // The machine has nothing to craft, so all ten ticks of GENERATOR_OUTPUT are either still
        // in the generator or already pushed into the machine.
        assertEquals(10 * Config.GENERATOR_OUTPUT.get(), machine.energy().getEnergyStored() + generator.energy().getEnergyStored());
        assertTrue(machine.energy().getEnergyStored() > 0);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With fuel burning, the report sent on use now begins with Burning.
        host.use(pos, Direction.UP);
        assertTrue(host.player().messages.getLast().getString().startsWith("Burning"), host.player().messages.getLast().getString());
    }
}
