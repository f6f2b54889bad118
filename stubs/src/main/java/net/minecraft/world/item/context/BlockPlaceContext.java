// Stand-in for Minecraft's BlockPlaceContext: where a block item would put its block.
package net.minecraft.world.item.context;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context);
        BlockPos clicked = context.getClickedPos();
        // Uses canBeReplaced without the context, so cases that hang on the held item, such as
        // merging slabs, differ from the game.
        this.replaceClicked = context.getLevel().getBlockState(clicked).canBeReplaced();
        this.placePos = replaceClicked ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return placePos;
    }

    public boolean canPlace() {
        return getLevel().isLoaded(placePos) && getLevel().getBlockState(placePos).canBeReplaced();
    }

    /** All six directions, nearest to the player's look first. */
    public Direction[] getNearestLookingDirections() {
        if (getPlayer() == null) {
            return Direction.values();
        }
        List<Direction> order = new ArrayList<>(List.of(Direction.values()));
        double yaw = Math.toRadians(getPlayer().getYRot()), pitch = Math.toRadians(getPlayer().getXRot());
        double lx = -Math.sin(yaw) * Math.cos(pitch), ly = -Math.sin(pitch), lz = Math.cos(yaw) * Math.cos(pitch);
        order.sort(Comparator.comparingDouble(d -> -(d.getStepX() * lx + d.getStepY() * ly + d.getStepZ() * lz)));
        return order.toArray(Direction[]::new);
    }
}
