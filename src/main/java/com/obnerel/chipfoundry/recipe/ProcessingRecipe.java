/*
 * Defines a machine recipe bound to one MachineType, with its JSON and network codecs,
 * cleanliness-dependent yield maths, and the count of runs two input stacks allow. The JSON codec
 * lets each output be absent but refuses a recipe with neither an item result nor a fluid output.
 * The network codec is written by hand, so write and read must keep the same field order. runs
 * checks the catalyst and then runsWithoutMask checks the machine type and that each stack is
 * wanted before dividing by the scarcest ingredient.
 */
package com.obnerel.chipfoundry.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obnerel.chipfoundry.machine.MachineType;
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
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/// One machine recipe: one or two ingredients, an optional catalyst and fluid input, and its own
/// run time.
public record ProcessingRecipe(
    MachineType machine,
    List<SizedIngredient> ingredients,
    Optional<Ingredient> catalyst,
    Optional<SizedFluidIngredient> fluidInput,
    ItemStack result,
    FluidStack fluidOutput,
    ItemStack reject,
    double sensitivity,
    int energy,
    int time
) implements Recipe<MachineInput> {

    /**
     * Item and fluid outputs default to EMPTY, so a fluid-only recipe omits result; validate fails
     * only when both are empty. Sensitivity is limited to 0..1000, and the list holds one or two
     * ingredients.
     */
    public static final MapCodec<ProcessingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        MachineType.CODEC.fieldOf("machine").forGetter(ProcessingRecipe::machine),
        SizedIngredient.FLAT_CODEC.listOf(1, 2).fieldOf("ingredients").forGetter(ProcessingRecipe::ingredients),
        Ingredient.CODEC_NONEMPTY.optionalFieldOf("catalyst").forGetter(ProcessingRecipe::catalyst),
        SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid_input").forGetter(ProcessingRecipe::fluidInput),
        ItemStack.OPTIONAL_CODEC.optionalFieldOf("result", ItemStack.EMPTY).forGetter(ProcessingRecipe::result),
        FluidStack.OPTIONAL_CODEC.optionalFieldOf("fluid_output", FluidStack.EMPTY).forGetter(ProcessingRecipe::fluidOutput),
        ItemStack.OPTIONAL_CODEC.optionalFieldOf("reject", ItemStack.EMPTY).forGetter(ProcessingRecipe::reject),
        // 0, the default, makes the recipe independent of cleanliness
        Codec.doubleRange(0.0, 1000.0).optionalFieldOf("sensitivity", 0.0).forGetter(ProcessingRecipe::sensitivity),
        // 0 runs free
        ExtraCodecs.NON_NEGATIVE_INT.fieldOf("energy").forGetter(ProcessingRecipe::energy),
        ExtraCodecs.POSITIVE_INT.fieldOf("time").forGetter(ProcessingRecipe::time)
    ).apply(instance, ProcessingRecipe::new)).validate(recipe -> recipe.result.isEmpty() && recipe.fluidOutput.isEmpty()
        ? DataResult.error(() -> "A processing recipe needs a result or a fluid_output") : DataResult.success(recipe));

    /**
     * write and read mirror each other field by field; changing the order or type of one without
     * the other corrupts every recipe that follows in the packet.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> STREAM_CODEC =
        StreamCodec.of(ProcessingRecipe::write, ProcessingRecipe::read);

    private static final StreamCodec<RegistryFriendlyByteBuf, List<SizedIngredient>> INGREDIENTS_STREAM =
        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list());

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> CATALYST_STREAM =
        ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC);

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<SizedFluidIngredient>> FLUID_INPUT_STREAM =
        ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC);

    private static void write(RegistryFriendlyByteBuf buf, ProcessingRecipe recipe) {
        // writeEnum sends the constant's ordinal, so both sides need MachineType's constants in
        // the same order.
        buf.writeEnum(recipe.machine);
        INGREDIENTS_STREAM.encode(buf, recipe.ingredients);
        CATALYST_STREAM.encode(buf, recipe.catalyst);
        FLUID_INPUT_STREAM.encode(buf, recipe.fluidInput);
        // OPTIONAL stream codecs are used because result, fluid output and reject may each be
        // empty.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.result);
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.fluidOutput);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, recipe.reject);
        buf.writeDouble(recipe.sensitivity);
        buf.writeVarInt(recipe.energy);
        buf.writeVarInt(recipe.time);
    }

    private static ProcessingRecipe read(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads happen in exactly
        // write's order.
        return new ProcessingRecipe(
            buf.readEnum(MachineType.class),
            INGREDIENTS_STREAM.decode(buf), CATALYST_STREAM.decode(buf), FLUID_INPUT_STREAM.decode(buf),
            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf), FluidStack.OPTIONAL_STREAM_CODEC.decode(buf),
            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
            buf.readDouble(), buf.readVarInt(), buf.readVarInt()
        );
    }

    /// The share of the product paid out at the given cleanliness: it falls linearly from 1 by the
    /// sensitivity for every unit of missing cleanliness, clamped to [0, 1].
    public double yieldAt(double cleanliness) {
        return yieldAt(sensitivity, cleanliness);
    }

    public static double yieldAt(double sensitivity, double cleanliness) {
        if (sensitivity <= 0) {
            return 1.0;
        }
        // Example: sensitivity 2 at cleanliness 0.8 gives 1 − 0.2 × 2 = 0.6; at 0.4 it gives 1 −
        // 1.2 = −0.2, clamped to 0. A sensitivity of 0 returns 1 at any cleanliness.
        return Math.clamp(1.0 - (1.0 - cleanliness) * sensitivity, 0.0, 1.0);
    }

    /// The cleanliness below which the yield drops to zero; 0 when the sensitivity is at most 1.
    public double minimumCleanliness() {
        // Setting 1 − (1 − c) × s to 0 gives c = 1 − 1/s: a sensitivity of 4 reaches zero yield at
        // 0.75. When s is at most 1 this point is at or below 0, so 0 is returned.
        return sensitivity <= 1.0 ? 0.0 : 1.0 - 1.0 / sensitivity;
    }

    /// Whether a run can give the reject item: the recipe is sensitive to cleanliness and has both a
    /// result and a reject.
    public boolean rejects() {
        // All three are needed: without sensitivity the yield is always 1, and without both items
        // there is nothing to swap.
        return sensitivity > 0 && !reject.isEmpty() && !result.isEmpty();
    }

    /// How many runs the input allows; none if a catalyst is required and does not match.
    public int runs(MachineInput input) {
        // An absent catalyst accepts anything in the catalyst slot, an empty one included.
        if (catalyst.isPresent() && !catalyst.get().test(input.catalyst())) {
            return 0;
        }
        return runsWithoutMask(input);
    }

    /// How many runs the input allows, ignoring the catalyst.
    public int runsWithoutMask(MachineInput input) {
        // A recipe for another machine type never runs, whatever the stacks hold.
        if (input.machine() != machine) {
            return 0;
        }
        ItemStack first = input.first();
        ItemStack second = input.second();
        // && binds tighter than ||, so each stack is judged alone: it is rejected only if it is
        // non-empty and unwanted.
        if (!first.isEmpty() && !wanted(first) || !second.isEmpty() && !wanted(second)) {
            return 0;
        }
        int runs = Integer.MAX_VALUE;
        for (SizedIngredient sized : ingredients) {
            // A stack counts toward every ingredient that accepts it. Example: 3×X and 1×Y with 7
            // X and 2 Y give 7/3 = 2 and 2/1 = 2, so 2 runs; with the second slot empty, Y has 0
            // and the result is 0.
            int have = (sized.ingredient().test(first) ? first.getCount() : 0)
                + (sized.ingredient().test(second) ? second.getCount() : 0);
            runs = Math.min(runs, have / sized.count());
        }
        return runs; // ingredients are never empty, so this is never MAX_VALUE
    }

    /// Whether the recipe lists this item as an ingredient.
    public boolean wanted(ItemStack stack) {
        for (SizedIngredient sized : ingredients) {
            if (sized.ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /// Whether the two stacks can fill this recipe's ingredients together, in either order.
    public boolean wantsTogether(ItemStack stack, ItemStack other) {
        // An empty partner imposes nothing, so only the stack itself must be wanted.
        if (other.isEmpty()) {
            return wanted(stack);
        }
        // With a single ingredient both stacks must be of that ingredient.
        if (ingredients.size() == 1) {
            return (wanted(stack) && wanted(other));
        }
        SizedIngredient first = ingredients.get(0);
        SizedIngredient second = ingredients.get(1);
        // The crossed test lets either stack fill either ingredient, but two stacks that both
        // match only the first ingredient are refused: with ingredients X and Y, X beside X gives
        // false.
        return (first.ingredient().test(stack) && second.ingredient().test(other))
            || (second.ingredient().test(stack) && first.ingredient().test(other));
    }

    @Override
    public boolean matches(MachineInput input, Level level) {
        // Goes through runs, so a required catalyst must be present for the recipe to match.
        return runs(input) > 0;
    }

    @Override
    public ItemStack assemble(MachineInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.PROCESSING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRecipes.PROCESSING.get();
    }

    /**
     * Supplies the shared CODEC and STREAM_CODEC for loading and syncing; it holds no state.
     */
    public static final class Serializer implements RecipeSerializer<ProcessingRecipe> {

        @Override
        public MapCodec<ProcessingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
