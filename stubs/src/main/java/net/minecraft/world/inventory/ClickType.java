// Stand-in for Minecraft's ClickType: the kinds of slot clicks the host plays.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
