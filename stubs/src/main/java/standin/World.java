// The stand-in host's world storage, shared by the server level and the client's view of it.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

public final class World {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    /** The game's default randomTickSpeed: random ticks per 16x16x16 section per tick. */
    private static final int RANDOM_TICK_SPEED = 3;
    private static final TagKey<Block> MINEABLE_WITH_PICKAXE = BlockTags.create(ResourceLocation.withDefaultNamespace("mineable/pickaxe"));

    /** A sound a level played: where, what, and at which game time. */
    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, long time) {}

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, Long> capabilityVersions = new HashMap<>();
    private final Set<BlockPos> dirty = new HashSet<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final RecipeManager recipes;
    private final Map<ResourceLocation, JsonObject> lootTables;
    /**
     * Every position inside this box counts as loaded until setLoaded replaces it; no chunk
     * loading around players decides it, unlike the game.
     */
    private BoundingBox loaded = new BoundingBox(-512, MIN_Y, -512, 511, MAX_Y, 511);
    private long gameTime;
    private long nextVersion = 1;

    public World(RecipeManager recipes, Map<ResourceLocation, JsonObject> lootTables) {
        this.recipes = recipes;
        this.lootTables = lootTables;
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

    /**
     * What breaking the block with a pickaxe drops: per pool and roll, the first item entry of its loot table whose
     * block state conditions hold. Nothing without a table, or when the block needs a tool the pickaxe tag does not name.
     */
    public List<ItemStack> drops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonObject table = lootTables.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()));
        // Only the pickaxe tag is checked, not the tool's tier, where the game drops nothing when
        // the pickaxe's tier is too low.
        if (table == null || state.getBlock().properties().requiresCorrectToolForDrops && !state.is(MINEABLE_WITH_PICKAXE)) {
            return drops;
        }
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    if (entry.get("type").getAsString().equals("minecraft:item") && holds(entry, id, state)) {
                        // One plain stack per matching roll: loot functions such as set_count and
                        // random chances are not applied, unlike the game's loot tables.
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
                        break;
                    }
                }
            }
        }
        return drops;
    }

    /** Whether each block_state_property condition of the entry names this block and the state's property values. */
    private static boolean holds(JsonObject entry, ResourceLocation id, BlockState state) {
        if (entry.has("conditions")) {
            for (JsonElement element : entry.getAsJsonArray("conditions")) {
                JsonObject condition = element.getAsJsonObject();
                if (!ResourceLocation.parse(condition.get("block").getAsString()).equals(id)) {
                    return false;
                }
                for (Property<?> property : state.getValues().keySet()) {
                    JsonElement wanted = condition.getAsJsonObject("properties").get(property.getName());
                    if (wanted != null && !wanted.getAsString().equals(valueName(state, property))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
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

    /** Advances the game time, gives random ticks, then runs every block entity's server ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(ServerLevel level) {
        // No scheduled block or fluid ticks run, only random ticks and block entity tickers.
        gameTime++;
        randomTicks(level);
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
        // Entities are dropped once removed but never ticked, whereas the game ticks each loaded
        // entity.
        entities.removeIf(Entity::isRemoved);
    }

    /** As the game does: RANDOM_TICK_SPEED random positions in each loaded section (only those holding blocks matter). */
    private void randomTicks(ServerLevel level) {
        Set<Long> sections = new HashSet<>();
        for (long packed : blocks.keySet()) {
            BlockPos pos = BlockPos.of(packed);
            if (isLoaded(pos)) {
                sections.add(BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
            }
        }
        for (long section : sections) {
            BlockPos origin = BlockPos.of(section);
            for (int i = 0; i < RANDOM_TICK_SPEED; i++) {
                BlockPos pos = new BlockPos(origin.getX() << 4 | level.random.nextInt(16), origin.getY() << 4 | level.random.nextInt(16),
                        origin.getZ() << 4 | level.random.nextInt(16));
                BlockState state = state(pos);
                // Only the block state is ticked; the game also random-ticks the fluid state at
                // the picked position.
                if (state.isRandomlyTicking()) {
                    state.randomTick(level, pos, level.random);
                }
            }
        }
    }
}
