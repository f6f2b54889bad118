// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form. The host does not let fluids flow.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getSource();

    @Override
    public boolean isSource(FluidState state) {
        return getSource() == this;
    }
}
