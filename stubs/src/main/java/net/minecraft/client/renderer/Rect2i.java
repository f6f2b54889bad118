// Stand-in for Minecraft's Rect2i: a rectangle on screen.
package net.minecraft.client.renderer;

public record Rect2i(int x, int y, int width, int height) {
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
