// Stand-in for Minecraft's ServerLevel: the authoritative side of the world; its tick runs the block entity tickers.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

import standin.World;

public class ServerLevel extends Level {
    public ServerLevel(World world) {
        super(world, false);
    }

    /** One game tick: time advances, then every block entity with a server ticker ticks. */
    public void tick() {
        world.tick(this);
    }
}
