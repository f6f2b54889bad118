// Stand-in for AE2's IGridNode: a node of an ME grid; the stand-in grid has no channels or power.
package appeng.api.networking;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    boolean hasFlag(GridFlags flag);

    @Nullable
    UUID getOwningPlayerProfileId();
}
