// Stand-in for Minecraft's Items: the few vanilla items the mod, its data and the tests name, with their burn times.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, new Item.Properties()));
    public static final Item REDSTONE_BLOCK = register("redstone_block", new BlockItem(Blocks.REDSTONE_BLOCK, new Item.Properties()));
    /**
     * Sand is a plain item here, not a block item as in the game.
     */
    public static final Item SAND = register("sand", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1).craftRemainder(BUCKET)));

    /** Furnace burn times in ticks, as the game's fuel table gives them. */
    private static final Map<Item, Integer> BURN_TIMES = Map.of(COAL, 1600, LAVA_BUCKET, 20000);

    private Items() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    static int burnTime(Item item) {
        return BURN_TIMES.getOrDefault(item, 0);
    }
}
