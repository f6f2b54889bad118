package com.obnerel.chipfoundry.recipe;

import com.obnerel.chipfoundry.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/// The cached view of the assembly recipes of a recipe manager. Rebuilt lazily against
/// [RecipeIndex]'s generation.
public final class AssemblyIndex {

    /**
     * Snapshot of one manager's assembly recipes, tagged with the RecipeIndex generation it was
     * built at. The list and the map hold the same holders.
     */
    private record Entry(
        int generation,
        List<RecipeHolder<AssemblyRecipe>> all,
        Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId
    ) {}

    /**
     * Keyed weakly, so the entry goes once its manager is unreachable. Every read and write
     * happens under the class lock: the synchronized methods and the block in byId.
     */
    private static final Map<RecipeManager, Entry> CACHE = new WeakHashMap<>();

    private AssemblyIndex() {}

    /// Every assembly recipe, ordered by id so the choice among several never depends on map order.
    public static synchronized List<RecipeHolder<AssemblyRecipe>> all(RecipeManager manager) {
        Entry entry = CACHE.get(manager);
        int now = RecipeIndex.generation();
        // A missing entry or a generation change causes a full rebuild. Otherwise the list from
        // the last build is returned as is.
        if (entry == null || entry.generation != now) {
            List<RecipeHolder<AssemblyRecipe>> all = new ArrayList<>(manager.getAllRecipesFor(ModRecipes.ASSEMBLY.get()));
            // Sorting on the id's string form makes the first match in find and the other scans
            // the same on every rebuild.
            all.sort(Comparator.comparing(holder -> holder.id().toString()));
            Map<ResourceLocation, RecipeHolder<AssemblyRecipe>> byId = new HashMap<>();
            for (RecipeHolder<AssemblyRecipe> holder : all) {
                byId.put(holder.id(), holder);
            }
            entry = new Entry(now, all, byId);
            CACHE.put(manager, entry);
        }
        return entry.all;
    }

    /// The recipe with the given id, or null if there is none.
    public static @Nullable RecipeHolder<AssemblyRecipe> byId(RecipeManager manager, @Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }
        // Another thread may rebuild the entry between this call and the lock. Nothing removes it
        // while the manager is still referenced, so the get below is never null.
        all(manager); // make certain that the entry for this manager exists before the lookup
        synchronized (AssemblyIndex.class) {
            return CACHE.get(manager).byId.get(id);
        }
    }

    /// The first recipe the contents can actually run, if any.
    public static @Nullable RecipeHolder<AssemblyRecipe> find(RecipeManager manager, AssemblyInput input) {
        // Recipes are tried in id order and the first with at least one run wins. A recipe that
        // names a blueprint only counts once that blueprint is in its slot.
        for (RecipeHolder<AssemblyRecipe> holder : all(manager)) {
            if (holder.value().runs(input) > 0) {
                return holder;
            }
        }
        return null;
    }

    /// Whether some recipe naming a blueprint could run on the contents apart from the blueprint.
    public static boolean needsBlueprint(RecipeManager manager, AssemblyInput input) {
        for (RecipeHolder<AssemblyRecipe> holder : all(manager)) {
            AssemblyRecipe recipe = holder.value();
            if (recipe.blueprint().isPresent() && recipe.runsWithoutBlueprint(input) > 0) {
                return true;
            }
        }
        return false;
    }

    /// Whether some recipe wants the stack together with all the other non-empty inputs.
    public static boolean accepts(RecipeManager manager, ItemStack stack, List<ItemStack> others) {
        // An empty blueprint skips the blueprint check for every recipe.
        return accepts(manager, stack, others, ItemStack.EMPTY);
    }

    /// Whether some recipe wants the stack together with the other inputs and the present blueprint.
    public static boolean accepts(RecipeManager manager, ItemStack stack, List<ItemStack> others, ItemStack blueprint) {
        for (RecipeHolder<AssemblyRecipe> holder : all(manager)) {
            AssemblyRecipe recipe = holder.value();
            // This parses as "not wanted, or (a blueprint is present and does not fit)". A recipe
            // without a blueprint fits any blueprint.
            if (!recipe.wanted(stack) || !blueprint.isEmpty() && !recipe.blueprintFits(blueprint)) {
                continue;
            }
            boolean fits = true;
            for (ItemStack other : others) {
                if (!other.isEmpty() && !recipe.wanted(other)) {
                    fits = false;
                    break;
                }
            }
            if (fits) {
                return true;
            }
        }
        return false;
    }

    /// Whether the item may go into the blueprint slot beside the present inputs.
    public static boolean acceptsBlueprint(RecipeManager manager, ItemStack stack, List<ItemStack> inputs) {
        for (RecipeHolder<AssemblyRecipe> holder : all(manager)) {
            AssemblyRecipe recipe = holder.value();
            if (!recipe.isBlueprint(stack)) {
                continue;
            }
            boolean fits = true;
            for (ItemStack input : inputs) {
                if (!input.isEmpty() && !recipe.wanted(input)) {
                    fits = false;
                    break;
                }
            }
            if (fits) {
                return true;
            }
        }
        return false;
    }
}
