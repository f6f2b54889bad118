// Stand-in for Minecraft's MultiPlayerGameMode: sends menu clicks, which the server player's open menu handles.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.clickMenuButton(server, buttonId);
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            // Applied at once to the server menu with the player argument ignored, unlike the
            // game, which predicts it locally and sends a packet.
            menu.clicked(slotId, button, type, server);
        }
    }
}
