package com.obnerel.chipfoundry.machine;

import java.util.Locale;

/**
 * Why a machine is or is not working, in the order {@link MachineBlockEntity#status()} checks them.
 */
public enum MachineStatus {
    /**
     * Ordinals travel in the menu data, so both sides need the same constant order.
     */
    NOT_FORMED,
    HALTED,
    EMPTY,
    NO_MASK,
    NO_MATERIAL,
    RUNNING,
    NO_POWER,
    NO_FLUID,
    TANK_FULL,
    OUTPUT_FULL;

    private static final MachineStatus[] ALL = values();

    public static MachineStatus byId(int id) {
        // floorMod maps any synced int to a status, as SideMode.byId does.
        return ALL[Math.floorMod(id, ALL.length)];
    }

    public String translationKey() {
        return "chipfoundry.machine.status." + name().toLowerCase(Locale.ROOT);
    }
}
