// Stand-in for Minecraft's ResourceManager: the data a reload read; the stand-in's listeners only learn that it happened.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
