// Stand-in for AE2's IManagedGridNode: a block entity's grid node, set up before it is created in the world.
package appeng.api.networking;


import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setInWorldNode(boolean inWorld);

    void setOwningPlayer(Player player);

    void create(Level level, @Nullable BlockPos pos);

    void destroy();

    @Nullable
    IGridNode getNode();

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
