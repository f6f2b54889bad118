// Stand-in for Minecraft's PreparableReloadListener: something a data reload runs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the reload against the reloaded resources. */
    void reload(ResourceManager manager);
}
