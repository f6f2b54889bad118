/*
 * Checks that every loaded recipe survives a round trip through its serializer's network codec. A
 * reload must swap in new recipe objects that the RecipeIndex and AssemblyIndex lookups then
 * return, while an arc furnace already mid-craft still finishes. A reload also reports and skips a
 * recipe whose data fails a check.
 */
package com.obnerel.chipfoundry.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 13: recipes come from data, travel over the network unchanged, and a reload refreshes the indexes. */
class RecipeDataTest {
    @TempDir
    static Path gameDir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.boot(gameDir);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void recipesRoundTripAndReloadRefreshesTheIndexes() {
        RecipeManager manager = host.recipes();
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            // The serializer's codec has a wildcard type, so a raw cast is needed before it can
            // encode holder.value().
            StreamCodec<RegistryFriendlyByteBuf, Recipe<?>> codec = (StreamCodec) holder.value().getSerializer().streamCodec();
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            codec.encode(buf, holder.value());
            // Compares toString output, so the check covers only what each recipe's toString
            // shows.
            assertEquals(holder.value().toString(), codec.decode(buf).toString());
            // Decoding must consume exactly the bytes encoding wrote.
            assertEquals(0, buf.readableBytes());
        }

        // A furnace mid-craft keeps its craft across a reload that replaces every recipe.
        BlockPos pos = new BlockPos(0, 0, 0);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), pos, Direction.UP, Direction.NORTH);
        MachineBlockEntity furnace = (MachineBlockEntity) host.level().getBlockEntity(pos);
        furnace.energy().receiveEnergy(100000, false);
        furnace.items().insertItem(MachineBlockEntity.SLOT_INPUT_A, new ItemStack(Items.SAND), false);
        furnace.items().insertItem(MachineBlockEntity.SLOT_INPUT_B, new ItemStack(Items.COAL), false);
        // Fifty ticks here and fifty after the reload make up the 100-tick time MachineMenuTest
        // reads for this sand-and-coal craft.
        host.tick(50);
        ResourceLocation id = ChipFoundry.id("arc_furnace_raw_silicon");
        // Taken before the reload, so it is the old recipe object.
        ProcessingRecipe before = RecipeIndex.byId(manager, id);
        host.reload();
        ProcessingRecipe after = (ProcessingRecipe) manager.byKey(id).orElseThrow().value();
        assertNotSame(before, after);
        assertSame(after, RecipeIndex.byId(manager, id));
        // AssemblyIndex.byId gives the holder itself, whereas RecipeIndex.byId gives the recipe
        // value.
        assertSame(manager.byKey(ChipFoundry.id("assembly_cooler")).orElseThrow(), AssemblyIndex.byId(manager, ChipFoundry.id("assembly_cooler")));
        host.tick(50);
        assertTrue(furnace.items().getStackInSlot(MachineBlockEntity.SLOT_OUTPUT).is(ModItems.RAW_SILICON.get()));
    }

    @Test
    void aRecipeWithAWrongFieldIsReportedAndSkipped() {
        // stderr is captured so the reload's report can be read, and it is restored in finally
        // even if the reload throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            host.reload();
        } finally {
            System.setErr(err);
        }
        // The report names the recipe id and the failed check on its zero field.
        assertTrue(log.toString().contains("chipfoundry:broken_arc_furnace: Value must be positive: 0"), log.toString());
        // Only the broken recipe is skipped; the others still load.
        assertTrue(host.recipes().byKey(ChipFoundry.id("broken_arc_furnace")).isEmpty());
        assertTrue(host.recipes().byKey(ChipFoundry.id("arc_furnace_raw_silicon")).isPresent());
    }
}
