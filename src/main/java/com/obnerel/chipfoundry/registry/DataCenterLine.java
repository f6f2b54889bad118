package com.obnerel.chipfoundry.registry;

import com.obnerel.chipfoundry.machine.MachineType;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * Optional Datacenter line-mode integration. Like AE2, everything soft-dep
 * keys off {@code "datacenter"}; gate calls on {@link #active()} so the mod
 * runs unchanged without it.
 */
public final class DataCenterLine {
    /** NeoForge mod id. */
    public static final String MOD = "datacenter";

    /** Machines that may take part in a Datacenter line. */
    public static final Set<MachineType> MACHINES = Set.of(
            MachineType.ASSEMBLER,
            MachineType.LAMINATING_PRESS,
            MachineType.BOARD_ETCHER,
            MachineType.SHEET_PRESS,
            MachineType.INJECTION_MOLDER,
            MachineType.REFLOW_OVEN);

    /** Item paths (in the {@code chipfoundry} namespace) that count as line items. */
    private static final Set<String> PARTS = Set.of(
            "assembly_station",
            "resin",
            "plastic_granulate",
            "glass_fiber",
            "copper_foil",
            "copper_wire",
            "solder",
            "solder_spool",
            "laminate",
            "copper_clad_board",
            "multilayer_board",
            "hdi_board",
            "metal_sheet",
            "housing",
            "heatsink",
            "bezel",
            "chip_lid",
            "fan_blade",
            "connector",
            "plastic_frame",
            "coil",
            "fan_unit",
            "cooler",
            "power_module",
            "circuit_board");

    private DataCenterLine() {}

    public static boolean active() {
        return ModList.get().isLoaded(MOD);
    }

    /**
     * Whether the item is a {@code chipfoundry} line item: one of the listed
     * parts, a populated board, or the item of a line machine.
     */
    public static boolean isLineItem(Item item) {
        // ITEM is a defaulted registry, so an unregistered item gets the default key instead of
        // null and fails the namespace check.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (!key.getNamespace().equals("chipfoundry")) {
            return false;
        }
        String path = key.getPath();
        // Any "populated_" path matches without being listed, e.g. "populated_hdi_board". A
        // duplicate in PARTS or MACHINES would make Set.of throw during class initialisation.
        if (PARTS.contains(path) || path.startsWith("populated_")) {
            return true;
        }
        // Set iteration order is unspecified, which does no harm because the first match returns.
        for (MachineType type : MACHINES) {
            if (ModBlocks.MACHINE_ITEMS.get(type).get() == item) {
                return true;
            }
        }
        return false;
    }
}
