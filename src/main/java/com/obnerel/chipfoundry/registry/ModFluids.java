/*
 * Registers three mod fluids, each as a FluidType plus a still and a flowing BaseFlowingFluid, and
 * keeps their handles in a list. The liquid helper queues the three entries, links them through
 * one shared Properties object, and wraps the type, the still fluid and a tint in a Liquid record.
 * The list ALL is declared before the fluid constants so it already exists when their initializers
 * add to it. Nothing is built until register attaches both registers to the mod event bus.
 */
package com.obnerel.chipfoundry.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Fluid registrations: FluidType plus still and flowing fluid. */
public final class ModFluids {

    private static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "chipfoundry");
    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "chipfoundry");

    /** A registered mod fluid. */
    public record Liquid(
            DeferredHolder<FluidType, FluidType> type,
            DeferredHolder<Fluid, BaseFlowingFluid.Source> still,
            int tint) {

        /**
         * Returns the still source fluid; the flowing holder is not kept in the record, so it is
         * reachable only through the fluid registry.
         */
        public net.minecraft.world.level.material.Fluid get() {
            return still.get();
        }
    }

    /**
     * Filled in declaration order: ultrapure water, wastewater, nitrogen.
     */
    private static final List<Liquid> ALL = new ArrayList<>();

    public static final Liquid ULTRAPURE_WATER = liquid("ultrapure_water", 0xFFBFEFFF);
    public static final Liquid WASTEWATER = liquid("wastewater", 0xFF8C8F6E);
    public static final Liquid NITROGEN = liquid("nitrogen", 0xFFE4ECFF);

    private ModFluids() {}

    private static Liquid liquid(String name, int tint) {
        // Density and viscosity are both 1000; for "nitrogen" the description id becomes
        // "fluid_type.chipfoundry.nitrogen".
        DeferredHolder<FluidType, FluidType> type = TYPES.register(name, () -> new FluidType(
                FluidType.Properties.create()
                        .descriptionId("fluid_type.chipfoundry." + name)
                        .density(1000)
                        .viscosity(1000)));
        // Self-references break out through a one-element holder array; both suppliers
        // only run at registry bootstrap, after construction completes.
        BaseFlowingFluid.Properties[] properties = new BaseFlowingFluid.Properties[1];
        DeferredHolder<Fluid, BaseFlowingFluid.Source> still =
                FLUIDS.register(name, () -> new BaseFlowingFluid.Source(properties[0]));
        // The flowing variant takes a prefixed id, for example "flowing_wastewater".
        DeferredHolder<Fluid, BaseFlowingFluid.Flowing> flowing =
                FLUIDS.register("flowing_" + name, () -> new BaseFlowingFluid.Flowing(properties[0]));
        // Both suppliers read slot zero, so they see this object as long as it is set before the
        // registry fires.
        properties[0] = new BaseFlowingFluid.Properties(type, still, flowing);
        Liquid liquid = new Liquid(type, still, tint);
        ALL.add(liquid);
        return liquid;
    }

    /**
     * Returns the backing list itself, so callers see and share the same instance.
     */
    public static List<Liquid> all() {
        return ALL;
    }

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        FLUIDS.register(modEventBus);
    }
}
