// Stand-in for Minecraft's RegistryFriendlyByteBuf: the game ties it to registries; here it is a plain FriendlyByteBuf.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
    }
}
