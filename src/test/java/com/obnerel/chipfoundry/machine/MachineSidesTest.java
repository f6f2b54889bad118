/*
 * Sets a machine's side modes through its menu buttons and checks what follows: sided item and
 * fluid access, eject into and pull from a neighbouring machine, and a purifier's output flushed
 * into the machine beside it. place gives each machine a full energy buffer so crafts are held
 * back only by inputs. open stands the player north of the block and checks that every button
 * click is accepted. items fetches the item handler seen from one face.
 */
package com.obnerel.chipfoundry.machine;

import static com.obnerel.chipfoundry.machine.MachineMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModFluids;
import com.obnerel.chipfoundry.registry.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 5: side modes set through the menu, eject and pull, out-tank flush, water from below, sided views. */
class MachineSidesTest {
    /**
     * One directory and one host for the whole class, since boot runs once.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(dir);
    }

    /** Placed by a player looking south, so the machine faces north (its left is east); a cable fills its buffer. */
    static MachineBlockEntity place(MachineType type, BlockPos pos) {
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(type).get()), pos, Direction.UP, Direction.SOUTH);
        MachineBlockEntity machine = (MachineBlockEntity) host.level().getBlockEntity(pos);
        // 100,000 energy, well above what the crafts here use.
        machine.energy().receiveEnergy(100_000, false);
        return machine;
    }

    /** Walks up to the machine, opens its menu by hand and clicks its buttons as the settings panel does. */
    static MachineMenu open(BlockPos pos, int... buttons) {
        // An empty hand makes the use act on the machine rather than on a held item.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Half a block centres the player on x; z minus 2.5 stands them north of the machine.
        host.player().setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 2.5);
        host.use(pos, Direction.UP);
        MachineMenu menu = (MachineMenu) host.player().containerMenu;
        for (int button : buttons) {
            assertTrue(menu.clickMenuButton(host.player(), button));
        }
        return menu;
    }

    static IItemHandler items(BlockPos pos, Direction side) {
        return host.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
    }

    @Test
    void sidesEjectPullFlushAndWater() {
        Level level = host.level();
        // g is east of f, which is the furnace's left side since the furnace faces north.
        BlockPos f = new BlockPos(10, 0, 0), g = f.east();
        MachineBlockEntity furnace = place(MachineType.ARC_FURNACE, f), grower = place(MachineType.CRYSTAL_GROWER, g);
        // Front goes to OFF, left goes back to OUTPUT and eject turns on.
        MachineMenu menu = open(f, BUTTON_SIDE_NEXT + Side.FRONT.ordinal(), BUTTON_SIDE_PREVIOUS + Side.LEFT.ordinal(), BUTTON_EJECT);
        assertEquals(SideMode.OFF, menu.sideMode(Side.FRONT));
        assertEquals(SideMode.OUTPUT, menu.sideMode(Side.LEFT));
        assertTrue(menu.ejects());
        // North is the front, now OFF, and east is the left, now OUTPUT, so both refuse the sand
        // and hand back the single item.
        assertEquals(1, items(f, Direction.NORTH).insertItem(0, new ItemStack(Items.SAND), false).getCount());
        assertEquals(1, items(f, Direction.EAST).insertItem(0, new ItemStack(Items.SAND), false).getCount());
        // The top still accepts both inputs: 2 sand into slot 0 and 2 coal into slot 1, enough for
        // two crafts.
        assertTrue(items(f, Direction.UP).insertItem(0, new ItemStack(Items.SAND, 2), false).isEmpty());
        assertTrue(items(f, Direction.UP).insertItem(1, new ItemStack(Items.COAL, 2), false).isEmpty());
        // 120 ticks finish the first craft and push its raw silicon out of the left side into the
        // grower.
        host.tick(120);
        assertEquals(1, grower.items().getStackInSlot(0).getCount(), "ejected through the left side");
        assertTrue(grower.items().getStackInSlot(0).is(ModItems.RAW_SILICON.get()));

        // A second eject click turns eject off, so the next raw silicon stays in the furnace's
        // output slot.
        open(f, BUTTON_EJECT);
        host.tick(110);
        assertEquals(1, furnace.items().getStackInSlot(MachineBlockEntity.SLOT_OUTPUT).getCount());
        // Turning on pull at the grower draws that output across within 20 ticks, leaving the
        // furnace's output empty.
        open(g, BUTTON_PULL);
        host.tick(20);
        assertEquals(2, grower.items().getStackInSlot(0).getCount(), "pulled from the furnace");
        assertTrue(furnace.items().getStackInSlot(MachineBlockEntity.SLOT_OUTPUT).isEmpty());

        // A purifier over a water source, unconfigured: water in, ultrapure water flushed into the saw beside it.
        BlockPos p = new BlockPos(10, 0, 5);
        // Flag 3 is Minecraft's usual update that both notifies neighbours and sends the change to
        // clients.
        level.setBlock(p.below(), Blocks.WATER.defaultBlockState(), 3);
        // The saw is east of the purifier, on its left.
        MachineBlockEntity purifier = place(MachineType.WATER_PURIFIER, p), saw = place(MachineType.WAFER_SAW, p.east());
        assertTrue(items(p, Direction.UP).insertItem(0, new ItemStack(Items.SAND), false).isEmpty());
        host.tick(160);
        // After 160 ticks the saw holds 1000 of ultrapure water and the purifier's output tank is
        // empty, so all of it was flushed across.
        assertEquals(1000, saw.fluidIn().getFluidAmount());
        assertSame(ModFluids.ULTRAPURE_WATER.get(), saw.fluidIn().getFluid().getFluid());
        assertTrue(purifier.fluidOut().isEmpty());
        assertTrue(level.getFluidState(p.below()).isSource(), "the source stays");

        // One click turns the top side off: a simulated fill from above takes 0, while the front
        // still takes all 100.
        open(p, BUTTON_SIDE_NEXT + Side.UP.ordinal());
        FluidStack water = new FluidStack(Fluids.WATER, 100);
        assertEquals(0, level.getCapability(Capabilities.FluidHandler.BLOCK, p, Direction.UP).fill(water, FluidAction.SIMULATE));
        assertEquals(100, level.getCapability(Capabilities.FluidHandler.BLOCK, p, Direction.NORTH).fill(water, FluidAction.SIMULATE));
    }
}
