package com.obnerel.chipfoundry.machine;

import java.util.Locale;

import net.minecraft.core.Direction;

/**
 * A machine face, relative to the machine's facing rather than the compass.
 */
public enum Side {
    /**
     * Ordinals index the menu buttons and the two-bit fields in the packed side word, so
     * reordering changes what stored settings mean.
     */
    FRONT,
    BACK,
    LEFT,
    RIGHT,
    UP,
    DOWN;

    /** Where this face is in the world for a machine facing the given way. */
    public Direction toWorld(Direction facing) {
        return switch (this) {
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            // For a north-facing machine LEFT is east: the left of someone standing in front of
            // the machine and looking at it.
            case LEFT -> facing.getClockWise();
            case RIGHT -> facing.getCounterClockWise();
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
        };
    }

    /** The inverse of {@link #toWorld}. */
    public static Side of(Direction world, Direction facing) {
        if (world == Direction.UP) {
            return UP;
        }
        if (world == Direction.DOWN) {
            return DOWN;
        }
        if (world == facing) {
            return FRONT;
        }
        if (world == facing.getOpposite()) {
            return BACK;
        }
        // Only the two side faces are left here, provided the facing is horizontal.
        return world == facing.getClockWise() ? LEFT : RIGHT;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
