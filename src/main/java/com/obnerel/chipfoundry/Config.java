/*
 * Builds two NeoForge config specs: a common one for machines and cleanrooms and a client one for
 * machine sound. Each static block opens a section with push, defines range-checked values on its
 * builder and closes the section with pop. The spec field after each block then freezes that
 * builder. Java runs static blocks and static field initializers in the order they appear, so
 * every value is defined before its spec is built. The mod's entry class registers SPEC as the
 * COMMON config and CLIENT_SPEC as the CLIENT config.
 */
package com.obnerel.chipfoundry;

import net.neoforged.neoforge.common.ModConfigSpec;

// The common config (machines and cleanrooms) and the client config (sound).
public final class Config {
    /**
     * Shared by every common value; it must not be used again once SPEC has been built from it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MACHINE_BUFFER;
    public static final ModConfigSpec.IntValue MAX_MODULES;
    public static final ModConfigSpec.DoubleValue ENERGY_FACTOR;
    public static final ModConfigSpec.DoubleValue EFFICIENCY_FACTOR;
    public static final ModConfigSpec.DoubleValue PRECISION_FACTOR;
    public static final ModConfigSpec.IntValue GENERATOR_OUTPUT;
    public static final ModConfigSpec.IntValue MAX_INTERIOR;
    public static final ModConfigSpec.IntValue FILTER_VOLUME;
    public static final ModConfigSpec.IntValue FILTER_ENERGY;
    public static final ModConfigSpec.DoubleValue COARSE_FILTER_LIMIT;
    public static final ModConfigSpec.DoubleValue CURTAIN_LOSS;
    public static final ModConfigSpec.DoubleValue PERSON_PENALTY;
    public static final ModConfigSpec.IntValue CARTRIDGE_SECONDS;
    public static final ModConfigSpec.DoubleValue WORN_FILTER_FACTOR;
    public static final ModConfigSpec.IntValue SECONDS_TO_CLEAN;

    static {
        // Every push needs its matching pop, or the keys defined after it would nest inside this
        // section.
        BUILDER.push("machines");
        MACHINE_BUFFER = BUILDER
            .comment("Energy a machine can hold, in FE.")
            .defineInRange("buffer", 1_000_000, 1_000, Integer.MAX_VALUE);
        MAX_MODULES = BUILDER
            .comment("Modules a machine takes in its module slot. With throughput modules each one doubles the runs",
                "per cycle (4 = 16 at once).")
            .defineInRange("maxModules", 4, 0, 6);
        ENERGY_FACTOR = BUILDER
            .comment("Multiplies the energy of every recipe.")
            .defineInRange("energyFactor", 1.0, 0.0, 1000.0);
        EFFICIENCY_FACTOR = BUILDER
            .comment("What is left of a machine's energy use per efficiency module (0.8 = a fifth less each).")
            .defineInRange("efficiencyFactor", 0.8, 0.01, 1.0);
        PRECISION_FACTOR = BUILDER
            .comment("What is left of a step's sensitivity to dust per precision module (0.8 = a fifth less each).")
            .defineInRange("precisionFactor", 0.8, 0.01, 1.0);
        // At the default 120 FE per tick, one piece of coal burning 1600 ticks gives 192,000 FE.
        GENERATOR_OUTPUT = BUILDER
            .comment("Energy the combustion generator makes while it burns, in FE per tick. A piece of coal burns",
                "1600 ticks.")
            .defineInRange("generatorOutput", 120, 1, 1_000_000);
        BUILDER.pop();

        BUILDER.push("cleanroom");
        MAX_INTERIOR = BUILDER
            .comment("Longest inner edge of a cleanroom, in blocks.")
            .defineInRange("maxInterior", 15, 1, 31);
        // The default 27 is one 3x3x3 block of air per unit, so the largest default room, 15x15x15
        // = 3375 blocks, needs 125 filter units to get fully clean.
        FILTER_VOLUME = BUILDER
            .comment("Blocks of air one filter unit keeps clean. A room with fewer filters than it needs never",
                "gets fully clean.")
            .defineInRange("filterVolume", 27, 1, 100_000);
        FILTER_ENERGY = BUILDER
            .comment("Energy one filter unit draws, in FE per tick.")
            .defineInRange("filterEnergy", 20, 0, 1_000_000);
        COARSE_FILTER_LIMIT = BUILDER
            .comment("Cleanliness a room reaches with ordinary filter units only. Fine filter units reach 1.0; a mix",
                "lies in between by their share.")
            .defineInRange("coarseFilterLimit", 0.9, 0.0, 1.0);
        CURTAIN_LOSS = BUILDER
            .comment("Share of the cleanliness every strip curtain in the hull costs.")
            .defineInRange("curtainLoss", 0.02, 0.0, 1.0);
        PERSON_PENALTY = BUILDER
            .comment("Share of the cleanliness every player inside costs who does not wear a full cleanroom suit.")
            .defineInRange("personPenalty", 0.15, 0.0, 1.0);
        // At the default 600 seconds, a room with 10 filter units uses one cartridge every 60
        // seconds.
        CARTRIDGE_SECONDS = BUILDER
            .comment("Seconds one filter cartridge lasts in one filter unit. A room with 10 filters uses one in a",
                "tenth of the time. 0 = filters need no cartridges.")
            .defineInRange("cartridgeSeconds", 600, 0, 1_000_000);
        WORN_FILTER_FACTOR = BUILDER
            .comment("What is left of the filters' work while the controller has no cartridges.")
            .defineInRange("wornFilterFactor", 0.5, 0.0, 1.0);
        SECONDS_TO_CLEAN = BUILDER
            .comment("Seconds a sealed, powered room needs from dirty to fully clean.")
            .defineInRange("secondsToClean", 180, 2, 36_000);
        BUILDER.pop();
    }

    /**
     * Built here, below the static block, so that every value above is already on the builder;
     * moved above that block, it would build a spec with no values.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * A builder of its own, so the client value ends up in a separate spec that is registered as
     * the CLIENT config.
     */
    private static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue MACHINE_VOLUME;

    static {
        CLIENT_BUILDER.push("sound");
        MACHINE_VOLUME = CLIENT_BUILDER
            .comment("Volume of the working machines, 0 (silent) to 1. They play in the 'blocks' sound category,",
                "so that slider counts too. The default keeps one machine well below music.")
            .defineInRange("machineVolume", 0.5, 0.0, 1.0);
        CLIENT_BUILDER.pop();
    }

    /**
     * Built only after the static block above it, for the same ordering reason as SPEC.
     */
    public static final ModConfigSpec CLIENT_SPEC = CLIENT_BUILDER.build();

    /**
     * The class only holds static values, so nothing creates an instance of it.
     */
    private Config() {}
}
