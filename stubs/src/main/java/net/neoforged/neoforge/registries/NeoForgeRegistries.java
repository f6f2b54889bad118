// Stand-in for NeoForge's NeoForgeRegistries: the key of the fluid type registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Holds only the fluid type key, not NeoForge's registries or its other keys.
 */
public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));

        private Keys() {}
    }
}
