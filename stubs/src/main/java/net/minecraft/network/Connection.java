// Stand-in for Minecraft's Connection: the network link, which the single-process host does not have.
package net.minecraft.network;

public class Connection {
}
