// Stand-in for Minecraft's Blocks: the few vanilla blocks the mod, its data and the tests name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission()));
    /**
     * Stone and the redstone block lack the game's requiresCorrectToolForDrops.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE).strength(1.5f, 6f)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().noCollission()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(Properties.of().strength(5f, 6f)));

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
