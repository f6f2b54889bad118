// The stand-in host's world storage, shared by the server level and the client's view of it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

public final class World {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    /** A sound a level played: where, what, and at which game time. */
    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, long time) {}

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, Long> capabilityVersions = new HashMap<>();
    private final Set<BlockPos> dirty = new HashSet<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final RecipeManager recipes;
    private BoundingBox loaded = new BoundingBox(-512, MIN_Y, -512, 511, MAX_Y, 511);
    private long gameTime;
    private long nextVersion = 1;

    public World(RecipeManager recipes) {
        this.recipes = recipes;
    }

    public BlockState state(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    public void put(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
    }

    @Nullable
    public BlockEntity blockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public void putBlockEntity(BlockPos pos, BlockEntity blockEntity) {
        blockEntities.put(pos.asLong(), blockEntity);
    }

    @Nullable
    public BlockEntity removeBlockEntity(BlockPos pos) {
        return blockEntities.remove(pos.asLong());
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public boolean isLoaded(BlockPos pos) {
        return loaded.isInside(pos);
    }

    /** Only positions inside the box count as loaded from now on. */
    public void setLoaded(BoundingBox box) {
        loaded = box;
    }

    public long gameTime() {
        return gameTime;
    }

    public RecipeManager recipes() {
        return recipes;
    }

    public void invalidate(BlockPos pos) {
        capabilityVersions.put(pos.asLong(), nextVersion++);
    }

    public long capabilityVersion(BlockPos pos) {
        return capabilityVersions.getOrDefault(pos.asLong(), 0L);
    }

    public void markDirty(BlockPos pos) {
        dirty.add(pos.immutable());
    }

    /** Positions whose block entity asked to be saved since the last call. */
    public Set<BlockPos> takeDirty() {
        Set<BlockPos> taken = Set.copyOf(dirty);
        dirty.clear();
        return taken;
    }

    public void playSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(pos.immutable(), sound, source, volume, pitch, gameTime));
    }

    public List<PlayedSound> sounds() {
        return sounds;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> entities() {
        return List.copyOf(entities);
    }

    /** Advances the game time and runs every block entity's server ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(ServerLevel level) {
        gameTime++;
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.isRemoved() || blockEntity.getLevel() != level) {
                continue;
            }
            BlockState state = state(blockEntity.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(level, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(level, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
