// Stand-in for Minecraft's ServerPlayer: the server's player, which opens menus through the host.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

import standin.Host;

public class ServerPlayer extends Player {
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name, null);
    }

    /** Opens the provider's menu here and, with the position in a buffer, on the client. */
    public void openMenu(MenuProvider provider, BlockPos pos) {
        Host.get().openMenu(this, provider, pos);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
