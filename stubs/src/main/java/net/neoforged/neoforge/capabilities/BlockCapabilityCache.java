// Stand-in for NeoForge's BlockCapabilityCache: remembers a capability lookup until the level invalidates the position.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class BlockCapabilityCache<T, C> {
    private final BlockCapability<T, C> capability;
    private final ServerLevel level;
    private final BlockPos pos;
    private final C context;
    private long version = -1;
    @Nullable
    private T cached;

    private BlockCapabilityCache(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        this.capability = capability;
        this.level = level;
        this.pos = pos.immutable();
        this.context = context;
    }

    public static <T, C> BlockCapabilityCache<T, C> create(BlockCapability<T, C> capability, ServerLevel level, BlockPos pos, C context) {
        return new BlockCapabilityCache<>(capability, level, pos, context);
    }

    @Nullable
    public T getCapability() {
        // NeoForge marks caches invalid when the level invalidates capabilities; this stub instead
        // compares a per-position version on each call.
        long now = level.capabilityVersion(pos);
        if (now != version) {
            cached = level.isLoaded(pos) ? level.getCapability(capability, pos, context) : null;
            version = now;
        }
        return cached;
    }

    public BlockPos pos() {
        return pos;
    }
}
