/*
 * Builds, once in a static initializer, the Structure layout for each of four machine types and
 * returns it by type. Each layout lists layers from the bottom up and rows from the front towards
 * the back, with C for the controller. The map beside each layout says which block states every
 * other character accepts. Window characters also accept the matching casing, and 'A' requires
 * air. Each layout has exactly one C and gives a predicate for every other character it uses,
 * which matters because Structure.firstProblem reports a character without a predicate as a
 * problem.
 */
package com.obnerel.chipfoundry.machine;

import com.obnerel.chipfoundry.registry.ModBlocks;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The structure layouts of the multiblock machine types.
 */
public final class Structures {

    /**
     * Keyed by enum, so each type has at most one layout.
     */
    private static final Map<MachineType, Structure> ALL = new EnumMap<>(MachineType.class);

    static {
        // 5 wide, 3 deep, 3 high. The controller sits mid-front of the middle layer (layer 1, row
        // 0, column 2), with air directly behind it, mirrors on either side of that air and
        // sources at column 0.
        ALL.put(
                MachineType.EUV_SCANNER,
                new Structure(
                        new String[][] {
                            {"XXXXX", "XXXXX", "XXXXX"},
                            {"XGCGX", "SMAMX", "XXXXX"},
                            {"XXXXX", "XGGGX", "XXXXX"}
                        },
                        Map.of(
                                'X',
                                state -> state.is(ModBlocks.SCANNER_CASING),
                                'G',
                                state -> state.is(ModBlocks.SCANNER_WINDOWS) || state.is(ModBlocks.SCANNER_CASING),
                                'M',
                                state -> state.is(ModBlocks.SCANNER_MIRRORS),
                                'S',
                                state -> state.is(ModBlocks.SCANNER_SOURCES),
                                'A',
                                BlockState::isAir)));

        // 3x3 and 5 high. Heater coils sit directly behind the controller, and the two layers
        // above form window walls around a one-block air column, capped by casing.
        ALL.put(
                MachineType.CRYSTAL_TOWER,
                new Structure(
                        new String[][] {
                            {"XXX", "XXX", "XXX"},
                            {"XCX", "XHX", "XXX"},
                            {"GGG", "GAG", "GGG"},
                            {"GGG", "GAG", "GGG"},
                            {"XXX", "XXX", "XXX"}
                        },
                        Map.of(
                                'X',
                                state -> state.is(ModBlocks.TOWER_CASING),
                                'G',
                                state ->
                                        state.is(ModBlocks.TOWER_WINDOWS) || state.is(ModBlocks.TOWER_CASING),
                                'H',
                                state -> state.is(ModBlocks.HEATER_COILS),
                                'A',
                                BlockState::isAir)));

        // Reuses the tower casing. An air column runs up the centre of layers 1 and 2, and the top
        // layer's middle row is a full line of three electrodes.
        ALL.put(
                MachineType.ARC_SMELTER,
                new Structure(
                        new String[][] {
                            {"XXX", "XXX", "XXX"},
                            {"XCX", "XAX", "XXX"},
                            {"XXX", "XAX", "XXX"},
                            {"XXX", "EEE", "XXX"}
                        },
                        Map.of(
                                'X', state -> state.is(ModBlocks.TOWER_CASING),
                                'E', state -> state.is(ModBlocks.ELECTRODES),
                                'A', BlockState::isAir)));

        // Off-centre, with the controller at column 2 of the bottom front row. Columns therefore
        // span 2 to the left and 3 to the right of it, and this layout has no air slot.
        ALL.put(
                MachineType.PACKAGING_LINE,
                new Structure(
                        new String[][] {
                            {"XXCXXX", "VVVVVV", "XXXXXX"},
                            {"HHHHHH", "XBBBBX", "XXXXXX"}
                        },
                        Map.of(
                                'X', state -> state.is(ModBlocks.LINE_CASING),
                                'V', state -> state.is(ModBlocks.CONVEYORS),
                                'B', state -> state.is(ModBlocks.BOND_HEADS),
                                'H', state ->
                                        state.is(ModBlocks.LINE_HOODS) || state.is(ModBlocks.LINE_CASING))));
    }

    private Structures() {}

    @Nullable
    public static Structure of(MachineType type) {
        // Null for any type with no layout put above.
        return ALL.get(type);
    }
}
