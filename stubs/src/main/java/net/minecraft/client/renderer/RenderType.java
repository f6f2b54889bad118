// Stand-in for Minecraft's RenderType: a named way of drawing.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    public static RenderType lightning() {
        return new RenderType("lightning");
    }

    public static RenderType cutout() {
        return new RenderType("cutout");
    }

    public static RenderType translucent() {
        return new RenderType("translucent");
    }
}
