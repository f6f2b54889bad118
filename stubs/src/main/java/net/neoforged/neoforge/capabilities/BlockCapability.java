// Stand-in for NeoForge's BlockCapability: a named capability with the providers registered per block.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> type;
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new IdentityHashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> type) {
        // Each factory call here makes a new instance; NeoForge instead returns the capability
        // already created under the same name. So two calls with one name give two capabilities
        // that share no providers.
        return new BlockCapability<>(name, type);
    }

    public static <T> BlockCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) {
        return new BlockCapability<>(name, type);
    }

    public ResourceLocation name() {
        return name;
    }

    void register(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    public boolean hasProvider(Block block) {
        return providers.containsKey(block);
    }

    /** The first non-null answer of the providers registered for the block, in registration order. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context) {
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T found = provider.getCapability(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
