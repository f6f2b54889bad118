// Stand-in for FML's ModList: which mods the host has loaded.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = Set.copyOf(loaded);
    }

    public static ModList get() {
        return instance;
    }

    /** Set by the host when it boots. */
    public static void set(Set<String> loaded) {
        instance = new ModList(loaded);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
