// Stand-in for Minecraft's FluidState: the fluid in a block space.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid getType) {
    public boolean isEmpty() {
        return getType == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && getType.isSource(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return getType.builtInRegistryHolder().is(tag);
    }

    public boolean is(Fluid fluid) {
        return getType == fluid;
    }
}
