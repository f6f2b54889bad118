package com.obnerel.chipfoundry.machine;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A multiblock layout: layers from the bottom up, each made of rows with
 * one character per block. Rows run from the front towards the back.
 * {@code C} marks the controller and is never checked; every other
 * character is looked up in the part predicates.
 */
public final class Structure {

    public static final char CONTROLLER = 'C';

    private final String[][] layers;
    private final Map<Character, Predicate<BlockState>> parts;
    private final int controllerLayer;
    private final int controllerRow;
    private final int controllerColumn;

    public Structure(String[][] layers, Map<Character, Predicate<BlockState>> parts) {
        this.layers = layers;
        this.parts = parts;
        // If several rows hold a C, the last one scanned wins; within a row, indexOf takes the
        // first.
        int[] at = {-1, -1, -1};
        for (int y = 0; y < layers.length; y++) {
            for (int r = 0; r < layers[y].length; r++) {
                int c = layers[y][r].indexOf(CONTROLLER);
                if (c >= 0) {
                    at[0] = y;
                    at[1] = r;
                    at[2] = c;
                }
            }
        }
        if (at[0] < 0) throw new IllegalArgumentException("A structure needs its controller");
        this.controllerLayer = at[0];
        this.controllerRow = at[1];
        this.controllerColumn = at[2];
    }

    /**
     * This returns the backing array, and editing it does not move the cached controller position.
     */
    public String[][] layers() {
        return layers;
    }

    /**
     * Width and depth come from the first row of the bottom layer, so every layer and row is
     * assumed to share them.
     */
    public int width() {
        return layers[0][0].length();
    }

    public int depth() {
        return layers[0].length;
    }

    public int height() {
        return layers.length;
    }

    public int controllerLayer() {
        return controllerLayer;
    }

    public int controllerRow() {
        return controllerRow;
    }

    public int controllerColumn() {
        return controllerColumn;
    }

    /**
     * Runs {@code action} on the world position of every character but the
     * controller, for a controller at {@code controller} facing {@code front}.
     */
    public void forEachPart(BlockPos controller, Direction front, Consumer<BlockPos> action) {
        for (int y = 0; y < layers.length; y++) {
            for (int r = 0; r < layers[y].length; r++) {
                String row = layers[y][r];
                for (int c = 0; c < row.length(); c++) {
                    if (row.charAt(c) != CONTROLLER) action.accept(position(controller, front, y, r, c));
                }
            }
        }
    }

    public BlockPos position(BlockPos controller, Direction front, int layer, int row, int column) {
        Direction back = front.getOpposite();
        // Columns run towards front's counter-clockwise side and rows towards the back. With front
        // NORTH, column + 1 is one block west and row + 1 is one block south.
        Direction right = front.getCounterClockWise();
        return controller
                .relative(right, column - controllerColumn)
                .relative(back, row - controllerRow)
                .above(layer - controllerLayer);
    }

    /**
     * First position that is not loaded or does not match its part, or null
     * when the whole structure is in place.
     */
    @Nullable
    public BlockPos firstProblem(Level level, BlockPos controller, Direction front) {
        for (int y = 0; y < layers.length; y++) {
            for (int r = 0; r < layers[y].length; r++) {
                String row = layers[y][r];
                for (int c = 0; c < row.length(); c++) {
                    char part = row.charAt(c);
                    if (part == CONTROLLER) continue;
                    BlockPos pos = position(controller, front, y, r, c);
                    // An unloaded position counts as a problem, and it is reported before its
                    // block state is read.
                    if (!level.isLoaded(pos)) return pos;
                    Predicate<BlockState> wanted = parts.get(part);
                    // A character with no predicate never matches, so such a layout can never be
                    // complete.
                    if (wanted == null || !wanted.test(level.getBlockState(pos))) return pos;
                }
            }
        }
        return null;
    }
}
