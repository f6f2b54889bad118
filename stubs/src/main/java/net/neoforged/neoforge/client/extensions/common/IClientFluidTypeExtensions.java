// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid's textures and tint on the client.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    /** What was registered for the fluid's type, else the default: no textures, a white tint. */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        return RegisterClientExtensionsEvent.FLUIDS.getOrDefault(fluid.getFluidType(), DEFAULT);
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }
}
