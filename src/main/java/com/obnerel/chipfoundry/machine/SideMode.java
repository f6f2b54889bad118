/*
 * Defines the four modes a machine face can take, which can be checked for insert and extract,
 * stepped in a cycle and looked up by ordinal or lowercase key.
 */
package com.obnerel.chipfoundry.machine;

import java.util.Locale;

/**
 * What a machine face allows: insertion, extraction, both or neither.
 */
public enum SideMode {
    OFF,
    INPUT,
    OUTPUT,
    BOTH;

    private static final SideMode[] ALL = values();

    public boolean canInsert() {
        return this == INPUT || this == BOTH;
    }

    public boolean canExtract() {
        return this == OUTPUT || this == BOTH;
    }

    public SideMode next() {
        // Cycles OFF, INPUT, OUTPUT, BOTH and then wraps back to OFF.
        return ALL[(ordinal() + 1) % ALL.length];
    }

    public SideMode previous() {
        // Adding the length before subtracting keeps OFF from going negative, so it wraps to BOTH.
        return ALL[(ordinal() + ALL.length - 1) % ALL.length];
    }

    public static SideMode byId(int id) {
        // floorMod maps any int to a valid mode. For example, −1 gives BOTH and 5 gives INPUT.
        return ALL[Math.floorMod(id, ALL.length)];
    }

    /** Unknown keys fall back to {@link #BOTH}. */
    public static SideMode byKey(String key) {
        for (SideMode mode : ALL) {
            if (mode.key().equals(key)) {
                return mode;
            }
        }
        return BOTH;
    }

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
