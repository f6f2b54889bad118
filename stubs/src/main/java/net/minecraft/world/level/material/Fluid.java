// Stand-in for Minecraft's Fluid: a registered fluid with its NeoForge fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    public abstract FluidType getFluidType();

    public abstract boolean isSource(FluidState state);

    /**
     * A new state each call; Minecraft's keeps one stored default.
     */
    public FluidState defaultFluidState() {
        return new FluidState(this);
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
