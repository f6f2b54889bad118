// Stand-in for Minecraft's BlockState: a block plus its property values; the level calls the block through it.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = values;
        @SuppressWarnings("unchecked")
        StateDefinition<Block, BlockState> own = (StateDefinition<Block, BlockState>) definition;
        this.definition = own;
    }

    public Block getBlock() {
        return block;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.with(changed);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public boolean isAir() {
        return block.properties().isAir;
    }

    public boolean hasBlockEntity() {
        return block instanceof EntityBlock;
    }

    public int getLightEmission() {
        return block.properties().lightEmission.applyAsInt(this);
    }

    /**
     * Air or any state holding a fluid counts as replaceable here, while Minecraft reads a
     * replaceable flag from the block's properties instead.
     */
    public boolean canBeReplaced() {
        return isAir() || !getFluidState().isEmpty();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    /** Whether the shape covers the whole face toward the given side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Uses the outline shape and needs one single box to span the face, while Minecraft tests
        // the block's support shape, where several boxes that together cover the face also count.
        for (AABB box : getShape(level, pos).toAabbs()) {
            boolean touches = switch (face) {
                case DOWN -> box.minY <= 0;
                case UP -> box.maxY >= 1;
                case NORTH -> box.minZ <= 0;
                case SOUTH -> box.maxZ >= 1;
                case WEST -> box.minX <= 0;
                case EAST -> box.maxX >= 1;
            };
            boolean covers = switch (face.getAxis()) {
                case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
            };
            if (touches && covers) {
                return true;
            }
        }
        return false;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    public BlockState updateShape(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return block.updateShape(this, direction, neighbour, level, pos, neighbourPos);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean movedByPiston) {
        block.neighborChanged(this, level, pos, from, fromPos, movedByPiston);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public boolean hasAnalogOutputSignal() {
        return block.hasAnalogOutputSignal(this);
    }

    public int getAnalogOutputSignal(Level level, BlockPos pos) {
        return block.getAnalogOutputSignal(this, level, pos);
    }

    public boolean isSignalSource() {
        return block.isSignalSource(this);
    }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
        return block.getSignal(this, level, pos, direction);
    }

    public boolean isRandomlyTicking() {
        return block.isRandomlyTicking(this);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.randomTick(this, level, pos, random);
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            text.append('[');
            // Values are printed with their toString, not with Property.getName(value) as in
            // Minecraft, so DoubleBlockHalf prints UPPER where Minecraft prints upper.
            values.forEach((property, value) -> text.append(property.getName()).append('=').append(value).append(','));
            text.setCharAt(text.length() - 1, ']');
        }
        return text.toString();
    }
}
