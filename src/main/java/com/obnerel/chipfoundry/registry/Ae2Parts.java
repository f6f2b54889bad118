package com.obnerel.chipfoundry.registry;

import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * Optional AE2 (Applied Energistics 2) integration. Everything AE2-soft-dep
 * keys off {@code "ae2"}; gate calls on {@link #active()} so the mod runs
 * unchanged without AE2.
 */
public final class Ae2Parts {
    /** NeoForge mod id. */
    public static final String MOD = "ae2";

    private Ae2Parts() {}

    public static boolean active() {
        // Queried on every call rather than cached.
        return ModList.get().isLoaded(MOD);
    }

    /** Whether the item is the cleanroom ME port (either tier). */
    public static boolean isAe2Item(Item item) {
        // Compared by reference against the registered items of both tiers.
        return item == ModBlocks.CLEANROOM_ME_PORT_ITEM.get()
                || item == ModBlocks.CLEANROOM_ME_PORT_DENSE_ITEM.get();
    }
}
