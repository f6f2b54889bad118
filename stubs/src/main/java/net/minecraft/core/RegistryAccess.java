// Stand-in for Minecraft's RegistryAccess: the registries a level hands to saving and text; one frozen set in the host.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
