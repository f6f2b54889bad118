package com.obnerel.chipfoundry.recipe;

import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/**
 * Cached, pre-sorted view over every processing recipe of a recipe manager,
 * so lookups never re-resolve or re-sort the recipe manager.
 *
 * <p>Entries are keyed weakly by {@link RecipeManager} identity and rebuilt
 * whenever the generation has been bumped through {@link #invalidate()}.
 *
 * <p>Per-machine lists are sorted by ascending recipe id.
 */
public final class RecipeIndex {
    private record Entry(
            int generation,
            Map<MachineType, List<ProcessingRecipe>> byMachine,
            Map<ProcessingRecipe, ResourceLocation> ids,
            Map<ResourceLocation, ProcessingRecipe> byId) {}

    private static final Map<RecipeManager, Entry> CACHE = new WeakHashMap<>();
    private static volatile int generation;

    private RecipeIndex() {}

    /** Invalidate every index. Call when the live recipe set may have changed mid-session. */
    public static void invalidate() {
        generation++;
    }

    /** Current generation. */
    public static int generation() {
        return generation;
    }

    /**
     * Live list of a machine's recipes, sorted by recipe id.
     * Callers that may mutate the manager during iteration must copy first.
     */
    public static List<ProcessingRecipe> of(RecipeManager manager, MachineType machine) {
        return entry(manager).byMachine.get(machine);
    }

    /** Manager id for a recipe object, or {@code null} if it did not come from the manager. */
    @Nullable
    public static ResourceLocation idOf(RecipeManager manager, ProcessingRecipe recipe) {
        return entry(manager).ids.get(recipe);
    }

    /** Recipe object for a manager id, or {@code null}. */
    @Nullable
    public static ProcessingRecipe byId(RecipeManager manager, @Nullable ResourceLocation id) {
        return id == null ? null : entry(manager).byId.get(id);
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe. Every read and rebuild of CACHE goes
     * through here.
     */
    private static synchronized Entry entry(RecipeManager manager) {
        Entry entry = CACHE.get(manager);
        // Generation is read once, so the entry is stamped with the value it was built against. A
        // bump during the rebuild forces another rebuild on the next call.
        int now = generation;
        if (entry == null || entry.generation != now) {
            Map<MachineType, List<ProcessingRecipe>> byMachine = new EnumMap<>(MachineType.class);
            // Every machine type gets a list, even an empty one, so of() never returns null.
            for (MachineType type : MachineType.values()) {
                byMachine.put(type, new ArrayList<>());
            }
            List<RecipeHolder<ProcessingRecipe>> all =
                    new ArrayList<>(manager.getAllRecipesFor(ModRecipes.PROCESSING.get()));
            // Sorts by the id's string form, so "chipfoundry:a10" comes before "chipfoundry:a2".
            all.sort(Comparator.comparing(holder -> holder.id().toString()));
            // Identity keys mean only the exact instance held by the manager resolves, not an
            // equal copy.
            Map<ProcessingRecipe, ResourceLocation> ids = new IdentityHashMap<>();
            Map<ResourceLocation, ProcessingRecipe> byId = new HashMap<>();
            for (RecipeHolder<ProcessingRecipe> holder : all) {
                // A recipe whose machine() is null would throw here, because EnumMap.get returns
                // null for it.
                byMachine.get(holder.value().machine()).add(holder.value());
                ids.put(holder.value(), holder.id());
                byId.put(holder.id(), holder.value());
            }
            entry = new Entry(now, byMachine, ids, byId);
            CACHE.put(manager, entry);
        }
        return entry;
    }
}
