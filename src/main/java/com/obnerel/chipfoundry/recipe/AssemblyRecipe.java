/*
 * Defines the assembly recipe record, its JSON and network codecs, and the matching and spending
 * logic that assembly machines call. The JSON codec reads one to six sized ingredients, an
 * optional blueprint, a result, energy and time, then passes each recipe through checked, which
 * refuses any two ingredients that can take the same item. runs counts how many whole batches the
 * input stacks hold, with or without requiring the blueprint, and consume then removes that many
 * batches from the same stacks. matches is simply a positive run count with the blueprint
 * required.
 */
package com.obnerel.chipfoundry.recipe;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obnerel.chipfoundry.registry.ModRecipes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/// An assembly recipe: an unordered combination of one to six ingredients into one output,
/// optionally requiring a blueprint.
public record AssemblyRecipe(
    List<SizedIngredient> ingredients,
    Optional<Ingredient> blueprint,
    ItemStack result,
    int energy,
    int time
) implements Recipe<AssemblyInput> {

    /**
     * Upper bound handed to the JSON codec's listOf(1, MAX_INGREDIENTS), so data files may name
     * one to six ingredients.
     */
    public static final int MAX_INGREDIENTS = 6;

    /// A recipe without a blueprint.
    public AssemblyRecipe(List<SizedIngredient> ingredients, ItemStack result, int energy, int time) {
        // With Optional.empty() the blueprint check in runs is skipped and blueprintFits accepts
        // any stack.
        this(ingredients, Optional.empty(), result, energy, time);
    }

    /**
     * flatXmap applies checked both when decoding and when encoding, so a recipe with overlapping
     * ingredients can neither load from data nor be written out; energy may be 0, time must be at
     * least 1, and a blueprint, when given, must be a non-empty ingredient.
     */
    public static final MapCodec<AssemblyRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        SizedIngredient.FLAT_CODEC.listOf(1, MAX_INGREDIENTS).fieldOf("ingredients").forGetter(AssemblyRecipe::ingredients),
        Ingredient.CODEC_NONEMPTY.optionalFieldOf("blueprint").forGetter(AssemblyRecipe::blueprint),
        ItemStack.CODEC.fieldOf("result").forGetter(AssemblyRecipe::result),
        ExtraCodecs.NON_NEGATIVE_INT.fieldOf("energy").forGetter(AssemblyRecipe::energy),
        ExtraCodecs.POSITIVE_INT.fieldOf("time").forGetter(AssemblyRecipe::time)
    ).apply(instance, AssemblyRecipe::new)).flatXmap(AssemblyRecipe::checked, AssemblyRecipe::checked);

    /**
     * Writes the five components in declaration order and rebuilds through the canonical
     * constructor; unlike CODEC it applies neither the list size bound nor the overlap check.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> STREAM_CODEC = StreamCodec.composite(
        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), AssemblyRecipe::ingredients,
        ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC), AssemblyRecipe::blueprint,
        ItemStack.STREAM_CODEC, AssemblyRecipe::result,
        ByteBufCodecs.VAR_INT, AssemblyRecipe::energy,
        ByteBufCodecs.VAR_INT, AssemblyRecipe::time,
        AssemblyRecipe::new
    );

    /**
     * Overlap matters because runs adds a stack's count to every ingredient that accepts it, so
     * two ingredients taking the same item would count one stack twice and consume could draw both
     * from it.
     */
    private static DataResult<AssemblyRecipe> checked(AssemblyRecipe recipe) {
        List<SizedIngredient> list = recipe.ingredients;
        // The inner loop starts after i, so each unordered pair is tested once: six ingredients
        // give 15 comparisons.
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (overlap(list.get(i).ingredient(), list.get(j).ingredient())) {
                    // The message lists every ingredient, not only the clashing pair, and is built
                    // only if the error is read.
                    return DataResult.error(() -> "Ingredients of an assembly recipe must not accept the same item: "
                        + list.stream().map(sized -> sized.ingredient().toString()).toList());
                }
            }
        }
        return DataResult.success(recipe);
    }

    /// Whether two ingredients can take the same item.
    public static boolean overlap(Ingredient first, Ingredient second) {
        // custom ingredients have no inspectable values, so they never count as overlapping
        if (first.isCustom() || second.isCustom()) {
            return false;
        }
        // Only four shapes count as overlap: the same item, the same tag, or an item that belongs
        // to the other value's tag; two different tags are treated as disjoint even if they share
        // items.
        for (Ingredient.Value a : first.getValues()) {
            for (Ingredient.Value b : second.getValues()) {
                if (a instanceof Ingredient.ItemValue x && b instanceof Ingredient.ItemValue y
                    && x.item().getItem() == y.item().getItem()) {
                    return true;
                }
                if (a instanceof Ingredient.TagValue x && b instanceof Ingredient.TagValue y
                    && x.tag().equals(y.tag())) {
                    return true;
                }
                if (a instanceof Ingredient.ItemValue item && b instanceof Ingredient.TagValue tag
                    && item.item().getItem().builtInRegistryHolder().is(tag.tag())) {
                    return true;
                }
                // The mixed item and tag case is tested in both orders so that overlap(a, b)
                // equals overlap(b, a).
                if (a instanceof Ingredient.TagValue tag && b instanceof Ingredient.ItemValue item
                    && item.item().getItem().builtInRegistryHolder().is(tag.tag())) {
                    return true;
                }
            }
        }
        return false;
    }

    /// Whether this recipe accepts the stack as one of its ingredients.
    public boolean wanted(ItemStack stack) {
        for (SizedIngredient sized : ingredients) {
            if (sized.ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /// Whether a stack is acceptable in the blueprint slot; a recipe without a blueprint takes any.
    public boolean blueprintFits(ItemStack stack) {
        // An empty Optional means the recipe names no blueprint, so every stack passes here, an
        // empty one included.
        return blueprint.isEmpty() || blueprint.get().test(stack);
    }

    /// Whether the stack is this recipe's blueprint.
    public boolean isBlueprint(ItemStack stack) {
        // Unlike blueprintFits, this is false for an empty stack or a recipe without a blueprint,
        // which is how AssemblyIndex keeps ordinary items out of the blueprint slot.
        return blueprint.isPresent() && !stack.isEmpty() && blueprint.get().test(stack);
    }

    /// The runs the inputs could feed, ignoring whether the blueprint is present.
    public int runsWithoutBlueprint(AssemblyInput input) {
        // A positive result means the ingredients alone would suffice, so only the blueprint is
        // missing; AssemblyIndex.needsBlueprint relies on this.
        return runs(input, false);
    }

    /// How many times the contents can be assembled at once, limited by the scarcest ingredient.
    /// Every non-empty stack must be wanted by the recipe.
    public int runs(AssemblyInput input) {
        return runs(input, true);
    }

    private int runs(AssemblyInput input, boolean withBlueprint) {
        // a recipe naming a blueprint needs it in the blueprint slot
        if (withBlueprint && blueprint.isPresent() && !isBlueprint(input.blueprint())) {
            return 0;
        }
        // A single stack that no ingredient wants makes the whole input unusable, even if every
        // ingredient is otherwise covered.
        for (ItemStack stack : input.stacks()) {
            if (!stack.isEmpty() && !wanted(stack)) {
                return 0;
            }
        }
        // Example: ingredients 2×A and 1×B with stacks of 5 A, 3 A and 2 B give A 8/2 = 4 and B
        // 2/1 = 2, so runs is 2; the codec guarantees at least one ingredient, so MAX_VALUE is
        // always replaced.
        int runs = Integer.MAX_VALUE;
        for (SizedIngredient sized : ingredients) {
            int have = 0;
            for (ItemStack stack : input.stacks()) {
                if (sized.ingredient().test(stack)) {
                    have += stack.getCount();
                }
            }
            // Integer division floors, so a partial batch counts as none: 3 items of a 2-count
            // ingredient give 1.
            runs = Math.min(runs, have / sized.count());
        }
        return runs;
    }

    /// Spends the ingredients of the given runs from the stacks.
    public void consume(List<ItemStack> stacks, int runs) {
        // For each ingredient it takes count × runs items from matching stacks in list order,
        // emptying earlier stacks first: 2×A for 2 runs from stacks of 3 A and 5 A leaves 0 and 4.
        // If the stacks hold too few, it takes what it finds without error; the stacks shrink in
        // place.
        for (SizedIngredient sized : ingredients) {
            int left = sized.count() * runs;
            for (ItemStack stack : stacks) {
                if (left <= 0) {
                    break;
                }
                if (sized.ingredient().test(stack)) {
                    int taken = Math.min(left, stack.getCount());
                    stack.shrink(taken);
                    left -= taken;
                }
            }
        }
    }

    @Override
    public boolean matches(AssemblyInput input, Level level) {
        return runs(input) > 0;
    }

    @Override
    public ItemStack assemble(AssemblyInput input, HolderLookup.Provider registries) {
        // Returns a copy so that changes to the produced stack leave the recipe's stored result
        // untouched.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true; // a combination, not a grid product
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Returns the stored stack itself, not a copy as assemble does, so callers must not modify
        // it.
        return result;
    }

    @Override
    public boolean isSpecial() {
        // keeps the recipe out of the recipe book
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ASSEMBLY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.ASSEMBLY.get();
    }

    /**
     * Supplies the shared CODEC and STREAM_CODEC to the game's recipe loading and syncing; it
     * holds no state of its own.
     */
    public static final class Serializer implements RecipeSerializer<AssemblyRecipe> {

        @Override
        public MapCodec<AssemblyRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
