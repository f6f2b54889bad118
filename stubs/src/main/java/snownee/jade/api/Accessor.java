// Stand-in for Jade's Accessor: what the player aims at, with the data the server sent for it.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public interface Accessor<T extends HitResult> {
    Level getLevel();

    T getHitResult();

    CompoundTag getServerData();
}
