// Stand-in for AE2's IInWorldGridNodeHost: a block entity that has grid nodes in the world.
package appeng.api.networking;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(Direction dir);
}
