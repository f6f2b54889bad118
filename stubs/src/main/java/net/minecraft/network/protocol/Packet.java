// Stand-in for Minecraft's Packet: a message to a listener; the host sends none over a wire.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
