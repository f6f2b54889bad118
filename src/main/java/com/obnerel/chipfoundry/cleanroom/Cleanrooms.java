package com.obnerel.chipfoundry.cleanroom;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Registry of live cleanrooms per level, so any system can find out whether a block sits
 * inside one and how clean that room is. The map is weakly keyed on the level.
 */
public final class Cleanrooms {
    private Cleanrooms() {}

    /**
     * Not synchronized, so every access must stay on one thread. forget and forgetAll clear
     * entries without waiting for a level to be collected.
     */
    private static final Map<Level, Set<CleanroomControllerBlockEntity>> ROOMS = new WeakHashMap<>();

    static void add(Level level, CleanroomControllerBlockEntity room) {
        // A set, so registering the same room twice has no further effect.
        ROOMS.computeIfAbsent(level, l -> new HashSet<>()).add(room);
    }

    static void remove(Level level, CleanroomControllerBlockEntity room) {
        Set<CleanroomControllerBlockEntity> set = ROOMS.get(level);
        // Removing from an unknown level does nothing; an emptied set stays in the map.
        if (set != null) set.remove(room);
    }

    /** Drop a level's cleanroom registry outright. */
    public static void forget(Level level) {
        ROOMS.remove(level);
    }

    /** Drop every level's cleanroom registry. */
    public static void forgetAll() {
        ROOMS.clear();
    }

    /** The live cleanroom whose hull holds {@code pos}, or null. */
    static CleanroomControllerBlockEntity ofHull(Level level, BlockPos pos) {
        Set<CleanroomControllerBlockEntity> set = ROOMS.get(level);
        if (set == null) return null;
        // If hulls overlap, which room is returned depends on HashSet order.
        for (CleanroomControllerBlockEntity room : set)
            if (room.inHull(pos)) return room;
        return null;
    }

    /**
     * Highest cleanliness among the live cleanrooms containing {@code pos}, or 0 if
     * {@code pos} is not inside any of them.
     */
    public static double cleanliness(Level level, BlockPos pos) {
        Set<CleanroomControllerBlockEntity> set = ROOMS.get(level);
        if (set == null) return 0.0;
        double best = 0.0;
        for (CleanroomControllerBlockEntity room : set)
            if (room.contains(pos)) best = Math.max(best, room.cleanliness());
        return best;
    }
}
