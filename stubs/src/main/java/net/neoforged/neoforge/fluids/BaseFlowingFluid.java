// Stand-in for NeoForge's BaseFlowingFluid: a mod fluid's source and flowing forms, tied by their holders.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Properties properties;

    protected BaseFlowingFluid(Properties properties) {
        this.properties = properties;
    }

    @Override
    public FluidType getFluidType() {
        return properties.type.get();
    }

    @Override
    public Fluid getSource() {
        return properties.still.get();
    }

    /**
     * Source and Flowing add nothing over the base class here, unlike NeoForge, where Source
     * reports itself as a source and Flowing reads its amount from the fluid state.
     */
    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> type;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;

        public Properties(Supplier<? extends FluidType> type, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.type = type;
            this.still = still;
            this.flowing = flowing;
        }
    }
}
