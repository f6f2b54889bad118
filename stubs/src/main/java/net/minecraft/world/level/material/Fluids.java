// Stand-in for Minecraft's Fluids: no fluid, and water.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    private static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));
    private static final FluidType WATER_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));

    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        public FluidType getFluidType() {
            return EMPTY_TYPE;
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    });
    public static final FlowingFluid WATER = register("water", new Water(true));
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Water(false));

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    private static final class Water extends FlowingFluid {
        private final boolean source;

        Water(boolean source) {
            this.source = source;
        }

        @Override
        public Fluid getSource() {
            return WATER;
        }

        @Override
        public boolean isSource(FluidState state) {
            return source;
        }

        @Override
        public FluidType getFluidType() {
            return WATER_TYPE;
        }
    }
}
