// Stand-in for Minecraft's LocalPlayer: the client's copy of the server player, sharing its inventory.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getScoreboardName(), server.getInventory());
    }
}
