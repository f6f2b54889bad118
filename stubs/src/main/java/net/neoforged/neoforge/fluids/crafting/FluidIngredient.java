// Stand-in for NeoForge's FluidIngredient: accepts one fluid or the fluids of a tag.
package net.neoforged.neoforge.fluids.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public final class FluidIngredient implements Predicate<FluidStack> {
    /** The fields of an ingredient inside an object: "fluid" or "tag". */
    static final MapCodec<FluidIngredient> MAP_CODEC = new MapCodec<>() {
        @Override
        public DataResult<FluidIngredient> decode(JsonObject input) {
            // Only the single-fluid and tag forms are read here, whereas NeoForge's ingredient
            // codec also accepts lists and custom ingredient types.
            if (input.has("fluid")) {
                ResourceLocation id = ResourceLocation.tryParse(input.get("fluid").getAsString());
                return id != null && BuiltInRegistries.FLUID.containsKey(id)
                        ? DataResult.success(of(BuiltInRegistries.FLUID.get(id)))
                        : DataResult.error(() -> "Unknown fluid: " + input.get("fluid"));
            }
            if (input.has("tag")) {
                ResourceLocation id = ResourceLocation.tryParse(input.get("tag").getAsString());
                return id != null ? DataResult.success(tag(TagKey.create(Registries.FLUID, id)))
                        : DataResult.error(() -> "Bad tag: " + input.get("tag"));
            }
            return DataResult.error(() -> "A fluid ingredient needs a fluid or a tag: " + input);
        }

        @Override
        public DataResult<JsonObject> encode(FluidIngredient value, JsonObject into) {
            if (value.fluid != null) {
                into.addProperty("fluid", BuiltInRegistries.FLUID.getKey(value.fluid).toString());
            } else {
                into.addProperty("tag", value.tag.location().toString());
            }
            return DataResult.success(into);
        }
    };

    @Nullable
    private final Fluid fluid;
    @Nullable
    private final TagKey<Fluid> tag;

    private FluidIngredient(@Nullable Fluid fluid, @Nullable TagKey<Fluid> tag) {
        this.fluid = fluid;
        this.tag = tag;
    }

    public static FluidIngredient of(Fluid fluid) {
        return new FluidIngredient(fluid, null);
    }

    public static FluidIngredient tag(TagKey<Fluid> tag) {
        return new FluidIngredient(null, tag);
    }

    @Override
    public boolean test(FluidStack stack) {
        return !stack.isEmpty() && (fluid != null ? stack.is(fluid) : stack.is(tag));
    }

    public FluidStack[] getStacks() {
        if (fluid != null) {
            return new FluidStack[] {new FluidStack(fluid, 1000)};
        }
        return BuiltInRegistries.FLUID.tagged(tag).stream().map(f -> new FluidStack(f, 1000)).toArray(FluidStack[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidIngredient other && other.fluid == fluid && java.util.Objects.equals(other.tag, tag);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(fluid, tag);
    }

    @Override
    public String toString() {
        return fluid != null ? "FluidIngredient[" + BuiltInRegistries.FLUID.getKey(fluid) + "]" : "FluidIngredient[#" + tag.location() + "]";
    }
}
