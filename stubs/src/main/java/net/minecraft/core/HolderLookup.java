// Stand-in for Minecraft's HolderLookup: Provider is the registry access handed to saving, loading and text serialisation.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
