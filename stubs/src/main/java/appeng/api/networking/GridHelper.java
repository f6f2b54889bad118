// Stand-in for AE2's GridHelper: makes managed grid nodes that record what is set on them.
package appeng.api.networking;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) {
        return new Managed<>(owner, listener);
    }

    /** A node's settings, whether it exists in the world, and who owns it. */
    private static final class Managed<T> implements IManagedGridNode, IGridNode {
        private final T owner;
        private final IGridNodeListener<T> listener;
        private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
        private boolean inWorld;
        private boolean created;
        @Nullable
        private UUID ownerId;

        Managed(T owner, IGridNodeListener<T> listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public IManagedGridNode setFlags(GridFlags... more) {
            flags.clear();
            flags.addAll(Set.of(more));
            return this;
        }

        @Override
        public IManagedGridNode setInWorldNode(boolean inWorld) {
            this.inWorld = inWorld;
            return this;
        }

        @Override
        public void setOwningPlayer(Player player) {
            ownerId = player.getUUID();
            listener.onSaveChanges(owner, this);
        }

        @Override
        public void create(Level level, @Nullable BlockPos pos) {
            // Only sets a flag and ignores the level and position, whereas AE2's managed node
            // builds an actual grid node here and connects it to the grid.
            created = true;
        }

        @Override
        public void destroy() {
            created = false;
        }

        @Override
        @Nullable
        public IGridNode getNode() {
            return created ? this : null;
        }

        @Override
        public void saveToNBT(CompoundTag tag) {
            if (ownerId != null) {
                CompoundTag node = new CompoundTag();
                node.putString("owner", ownerId.toString());
                tag.put("gn", node);
            }
        }

        @Override
        public void loadFromNBT(CompoundTag tag) {
            String id = tag.getCompound("gn").getString("owner");
            ownerId = id.isEmpty() ? null : UUID.fromString(id);
        }

        @Override
        public boolean hasFlag(GridFlags flag) {
            return flags.contains(flag);
        }

        @Override
        @Nullable
        public UUID getOwningPlayerProfileId() {
            return ownerId;
        }

        @Override
        public String toString() {
            return "GridNode{flags=" + flags + ", inWorld=" + inWorld + ", created=" + created + "}";
        }
    }
}
