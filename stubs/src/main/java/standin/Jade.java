// The stand-in host's Jade: runs the Jade plugins and builds the tooltip for an aimed block as Jade does.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.callback.JadeRayTraceCallback;

import org.jetbrains.annotations.Nullable;

public final class Jade implements IWailaCommonRegistration, IWailaClientRegistration {
    private final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> data = new LinkedHashMap<>();
    private final Map<Class<? extends Block>, List<IBlockComponentProvider>> components = new LinkedHashMap<>();
    private final List<JadeRayTraceCallback> callbacks = new ArrayList<>();

    Jade(List<IWailaPlugin> plugins) {
        plugins.forEach(plugin -> plugin.register(this));
        plugins.forEach(plugin -> plugin.registerClient(this));
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntity) {
        data.computeIfAbsent(blockEntity, type -> new ArrayList<>()).add(provider);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block) {
        components.computeIfAbsent(block, type -> new ArrayList<>()).add(provider);
    }

    @Override
    public void addRayTraceCallback(JadeRayTraceCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public BlockAccessor.Builder blockAccessor() {
        return new Builder();
    }

    /** The lines Jade shows for the block at pos on the client, aimed at its face: callbacks, server data, tooltip. */
    public List<Component> tooltip(Level client, Level server, BlockPos pos, Direction face) {
        // The hit always lands on the block's center, with no player or ray behind it, whereas
        // Jade starts from the player's actual look ray.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        Aimed original = new Aimed(client, hit, client.getBlockState(pos), client.getBlockEntity(pos), new CompoundTag());
        Accessor<?> accessor = original;
        for (JadeRayTraceCallback callback : callbacks) {
            accessor = callback.onRayTrace(hit, accessor, original);
        }
        List<Component> lines = new ArrayList<>();
        if (!(accessor instanceof BlockAccessor aimed)) {
            return lines;
        }
        BlockPos at = aimed.getPosition();
        CompoundTag sent = new CompoundTag();
        BlockEntity onServer = server.getBlockEntity(at);
        Aimed serverSide = new Aimed(server, aimed.getHitResult(), server.getBlockState(at), onServer, sent);
        // Server data is built here in the same call and handed straight to the client accessor,
        // with no network request as Jade makes.
        data.forEach((type, providers) -> {
            if (type.isInstance(onServer)) {
                providers.forEach(provider -> provider.appendServerData(sent, serverSide));
            }
        });
        Aimed shown = new Aimed(aimed.getLevel(), aimed.getHitResult(), aimed.getBlockState(), aimed.getBlockEntity(), sent);
        components.forEach((type, providers) -> {
            if (type.isInstance(shown.getBlockState().getBlock())) {
                // The plugin config argument is null here, where Jade passes its config object.
                providers.forEach(provider -> provider.appendTooltip(lines::add, shown, null));
            }
        });
        return lines;
    }

    private record Aimed(Level level, BlockHitResult hit, BlockState state, @Nullable BlockEntity blockEntity, CompoundTag data)
            implements BlockAccessor {
        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public BlockHitResult getHitResult() {
            return hit;
        }

        @Override
        public CompoundTag getServerData() {
            return data;
        }

        @Override
        public BlockState getBlockState() {
            return state;
        }

        @Override
        public BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Override
        public BlockPos getPosition() {
            return hit.getBlockPos();
        }
    }

    private static final class Builder implements BlockAccessor.Builder {
        private Level level;
        private BlockHitResult hit;
        private BlockState state;
        private BlockEntity blockEntity;
        private CompoundTag data = new CompoundTag();

        @Override
        public Builder from(BlockAccessor accessor) {
            level = accessor.getLevel();
            hit = accessor.getHitResult();
            state = accessor.getBlockState();
            blockEntity = accessor.getBlockEntity();
            data = accessor.getServerData();
            return this;
        }

        @Override
        public Builder blockState(BlockState state) {
            this.state = state;
            return this;
        }

        @Override
        public Builder blockEntity(BlockEntity blockEntity) {
            this.blockEntity = blockEntity;
            return this;
        }

        @Override
        public Builder hit(BlockHitResult hit) {
            this.hit = hit;
            return this;
        }

        @Override
        public BlockAccessor build() {
            return new Aimed(level, hit, state, blockEntity, data);
        }
    }
}
