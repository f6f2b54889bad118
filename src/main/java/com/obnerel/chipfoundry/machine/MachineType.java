/*
 * Lists the twenty machine kinds. Each one's lowercase name is its serialized form, used by CODEC
 * and, elsewhere, for recipe type ids and translation keys.
 */
package com.obnerel.chipfoundry.machine;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The twenty machines. */
public enum MachineType implements StringRepresentable {
    ARC_FURNACE("arc_furnace"),
    CRYSTAL_GROWER("crystal_grower"),
    WAFER_SAW("wafer_saw"),
    LITHOGRAPH("lithograph"),
    ETCHER("etcher"),
    ION_IMPLANTER("ion_implanter"),
    PACKAGER("packager"),
    WATER_PURIFIER("water_purifier"),
    WASTE_TREATMENT("waste_treatment"),
    AIR_SEPARATOR("air_separator"),
    EUV_SCANNER("euv_scanner"),
    CRYSTAL_TOWER("crystal_tower"),
    ARC_SMELTER("arc_smelter"),
    ASSEMBLER("assembler"),
    PACKAGING_LINE("packaging_line"),
    LAMINATING_PRESS("laminating_press"),
    BOARD_ETCHER("board_etcher"),
    SHEET_PRESS("sheet_press"),
    INJECTION_MOLDER("injection_molder"),
    REFLOW_OVEN("reflow_oven");

    /**
     * Encodes and decodes a machine by its serialized name, so renaming an entry breaks any stored
     * data that names it.
     */
    public static final Codec<MachineType> CODEC = StringRepresentable.fromEnum(MachineType::values);

    private final String name;

    MachineType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
