// Stand-in for Minecraft's OverlayTexture: the value for no damage or hurt overlay.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
