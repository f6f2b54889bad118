// Stand-in for NeoForge's RegisterClientExtensionsEvent: client extensions for fluid types.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    static final Map<FluidType, IClientFluidTypeExtensions> FLUIDS = new HashMap<>();

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) {
            // A repeated type overwrites silently here; NeoForge throws instead.
            FLUIDS.put(type, extensions);
        }
    }
}
