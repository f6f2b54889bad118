/*
 * Drives machines tick by tick through one shared Host and checks how they craft. The checks cover
 * runs started, progress, status, the lit state, yield, catalyst wear, energy drawn, fluid tanks,
 * and how output room and a missing or worn mask limit runs. machine places a machine and charges
 * it before returning its block entity. put inserts a stack and fails unless all of it fits. count
 * adds up one item over the output slots. Each test uses its own x position, 0, 10, 20 or 30, so
 * its machines stay apart.
 */
package com.obnerel.chipfoundry.machine;

import static com.obnerel.chipfoundry.machine.MachineBlockEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.Node;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModFluids;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 4: machines craft from energy, inputs, catalysts and fluids, with modules, yield, status, light and redstone. */
class MachineCraftingTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    /**
     * Energy is sent in through the block's energy capability, asked for with a null side, before
     * the block entity is returned.
     */
    static MachineBlockEntity machine(MachineType type, BlockPos pos, int energy) {
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(type).get()), pos, Direction.UP, Direction.NORTH);
        host.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, null).receiveEnergy(energy, false);
        return (MachineBlockEntity) host.level().getBlockEntity(pos);
    }

    /**
     * insertItem returns what did not fit, so an empty remainder means the whole stack went in.
     */
    static void put(MachineBlockEntity m, int slot, ItemLike item, int count) {
        assertTrue(m.items().insertItem(slot, new ItemStack(item, count), false).isEmpty());
    }

    static ItemStack mask() {
        return new ItemStack(ModItems.PHOTOMASKS.get(Node.UM_10).get());
    }

    /**
     * Only slots from SLOT_OUTPUT up to slots() are counted, which covers good outputs and scrap
     * alike.
     */
    static int count(MachineBlockEntity m, ItemLike item) {
        int n = 0;
        for (int slot = SLOT_OUTPUT; slot < m.slots(); slot++) {
            if (m.items().getStackInSlot(slot).is(item.asItem())) n += m.items().getStackInSlot(slot).getCount();
        }
        return n;
    }

    @Test
    void machinesCraft() {
        BlockPos pos = new BlockPos(0, 0, 0);
        MachineBlockEntity litho = machine(MachineType.LITHOGRAPH, pos, 6000);
        put(litho, SLOT_INPUT_A, ModItems.SILICON_WAFER.get(), 3);
        put(litho, SLOT_INPUT_B, ModItems.PHOTORESIST.get(), 3);
        assertTrue(litho.items().insertItem(SLOT_CATALYST, mask(), false).isEmpty());
        put(litho, SLOT_MODULE, ModItems.THROUGHPUT_MODULE.get(), 1);
        // Two runs at 6000 FE each over 120 ticks cost 100 FE a tick: 6000 FE last 60 ticks.
        host.tick(61);
        // Sixty powered ticks bring progress to 60; on the 61st no energy is left, so progress
        // stays put and the status turns to NO_POWER.
        assertEquals(2, litho.menuData().get(DATA_RUNS));
        assertEquals(60, litho.progress());
        assertEquals(MachineStatus.NO_POWER, litho.status());
        litho.energy().receiveEnergy(20000, false);
        // With 20000 FE added, one tick resumes the runs: progress becomes 61 and the block is
        // lit.
        host.tick(1);
        assertEquals(MachineStatus.RUNNING, litho.status());
        assertTrue(host.level().getBlockState(pos).getValue(MachineBlock.LIT));

        // The redstone block lands on the east face, at pos.east(), and powers the machine; over
        // 30 ticks progress holds at 61 and the light goes out.
        host.place(new ItemStack(Items.REDSTONE_BLOCK), pos, Direction.EAST, Direction.WEST);
        host.tick(30);
        assertEquals(MachineStatus.HALTED, litho.status());
        assertEquals(61, litho.progress());
        assertFalse(host.level().getBlockState(pos).getValue(MachineBlock.LIT));
        host.breakBlock(pos.east());
        // Breaking the redstone block and ticking 59 more brings progress from 61 to 120,
        // finishing both runs.
        host.tick(59);
        // Cleanliness 0 outside a cleanroom: sensitivity 0.5 gives a yield of one half, the rest is scrap.
        int good = count(litho, ModItems.EXPOSED_WAFERS.get(Node.UM_10).get());
        // Two runs give two outputs in all, split between exposed wafers and scrap wafers.
        assertEquals(2, good + count(litho, ModItems.SCRAP_WAFER.get()));
        // Three wafers less two runs leaves 1, and the mask has worn by one use per run, to 2.
        assertEquals(1, litho.items().getStackInSlot(SLOT_INPUT_A).getCount());
        assertEquals(2, litho.items().getStackInSlot(SLOT_CATALYST).getDamageValue());
        // The powered ticks are the one at 61 plus 59 more, 60 in all: 20000 - 60 * 100 = 14000.
        assertEquals(20000 - 60 * 100, litho.energy().getEnergyStored());
        assertEquals(1, host.level().getBlockState(pos).getAnalogOutputSignal(host.level(), pos));

        // Efficiency modules cut the cost per tick, precision modules raise the yield.
        litho.items().setStackInSlot(SLOT_MODULE, new ItemStack(ModItems.EFFICIENCY_MODULE.get()));
        int before = litho.energy().getEnergyStored();
        host.tick(1);
        // With the efficiency module in place of the throughput module, one tick now costs 40 FE.
        assertEquals(before - 40, litho.energy().getEnergyStored());
        litho.items().setStackInSlot(SLOT_MODULE, new ItemStack(ModItems.PRECISION_MODULE.get(), 2));
        // The yield in menuData already reads 680 after the module swap, without a tick.
        assertEquals(680, litho.menuData().get(DATA_YIELD));

        // Fluids: a wafer saw takes ultrapure water in and puts wastewater out.
        BlockPos sawPos = new BlockPos(10, 0, 0);
        MachineBlockEntity saw = machine(MachineType.WAFER_SAW, sawPos, 100000);
        put(saw, SLOT_INPUT_A, ModItems.SILICON_BOULE.get(), 1);
        host.tick(1);
        // A boule with energy but no ultrapure water reports NO_FLUID.
        assertEquals(MachineStatus.NO_FLUID, saw.status());
        IFluidHandler tanks = host.level().getCapability(Capabilities.FluidHandler.BLOCK, sawPos, Direction.UP);
        // Through the top, the input tank refuses wastewater and takes 250 of ultrapure water.
        assertEquals(0, tanks.fill(new FluidStack(ModFluids.WASTEWATER.get(), 250), FluidAction.EXECUTE));
        assertEquals(250, tanks.fill(new FluidStack(ModFluids.ULTRAPURE_WATER.get(), 250), FluidAction.EXECUTE));
        // 101 ticks finish the one run, which turns one boule into 4 wafers and uses up all the
        // water.
        host.tick(101);
        assertEquals(4, count(saw, ModItems.SILICON_WAFER.get()));
        assertTrue(saw.fluidIn().isEmpty());
        // The input tank is empty, so draining up to 1000 returns only the 250 held as output.
        assertEquals(250, tanks.drain(1000, FluidAction.EXECUTE).getAmount());
    }

    @Test
    void outputRoomLimitsTheRuns() {
        MachineBlockEntity furnace = machine(MachineType.ARC_FURNACE, new BlockPos(20, 0, 0), 100000);
        put(furnace, SLOT_INPUT_A, Items.SAND, 16);
        put(furnace, SLOT_INPUT_B, Items.COAL, 16);
        // Four throughput modules ask for several runs at once, but every output slot is filled to
        // 64 below.
        put(furnace, SLOT_MODULE, ModItems.THROUGHPUT_MODULE.get(), 4);
        for (int slot = SLOT_OUTPUT; slot < furnace.slots(); slot++) {
            put(furnace, slot, ModItems.RAW_SILICON.get(), 64);
        }
        host.tick(1);
        assertEquals(MachineStatus.OUTPUT_FULL, furnace.status());
        // Taking 3 raw silicon out of one output slot frees room for 3, and the run count follows
        // that room: 3 runs, and running again.
        furnace.items().extractItem(SLOT_OUTPUT + 2, 3, false);
        host.tick(1);
        assertEquals(3, furnace.menuData().get(DATA_RUNS));
        assertEquals(MachineStatus.RUNNING, furnace.status());
    }

    @Test
    void missingMaskAndAWornMaskStopTheLithograph() {
        MachineBlockEntity litho = machine(MachineType.LITHOGRAPH, new BlockPos(30, 0, 0), 100000);
        // With no inputs the status is EMPTY; once there are inputs but no mask it is NO_MASK.
        host.tick(1);
        assertEquals(MachineStatus.EMPTY, litho.status());
        put(litho, SLOT_INPUT_A, ModItems.SILICON_WAFER.get(), 2);
        put(litho, SLOT_INPUT_B, ModItems.PHOTORESIST.get(), 2);
        put(litho, SLOT_MODULE, ModItems.THROUGHPUT_MODULE.get(), 1);
        host.tick(1);
        assertEquals(MachineStatus.NO_MASK, litho.status());
        // One use left: the mask allows one of the two runs, then breaks.
        ItemStack worn = mask();
        // Damage one short of the maximum leaves the mask exactly one use.
        worn.setDamageValue(worn.getMaxDamage() - 1);
        litho.items().insertItem(SLOT_CATALYST, worn, false);
        host.tick(1);
        // Two wafers and one throughput module would allow two runs, but the worn mask allows only
        // 1.
        assertEquals(1, litho.menuData().get(DATA_RUNS));
        // Together with the earlier tick that makes 120 ticks: the run completes, the mask breaks
        // and leaves its slot empty, and one wafer is left.
        host.tick(119);
        assertTrue(litho.items().getStackInSlot(SLOT_CATALYST).isEmpty());
        assertEquals(1, litho.items().getStackInSlot(SLOT_INPUT_A).getCount());
        host.tick(1);
        // With the mask gone, the next tick stops on NO_MASK again.
        assertEquals(MachineStatus.NO_MASK, litho.status());
    }
}
