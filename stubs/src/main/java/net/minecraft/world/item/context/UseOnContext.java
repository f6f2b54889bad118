// Stand-in for Minecraft's UseOnContext: a player using an item on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
        this.level = level;
        this.stack = stack;
    }

    protected UseOnContext(UseOnContext other) {
        this(other.level, other.player, other.hand, other.stack, other.hit);
    }

    public Level getLevel() {
        return level;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    public BlockPos getClickedPos() {
        return hit.getBlockPos();
    }

    public Direction getClickedFace() {
        return hit.getDirection();
    }

    protected BlockHitResult getHitResult() {
        return hit;
    }

    /** The way the player looks, on the horizontal plane; north without a player. */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : player.getDirection();
    }
}
