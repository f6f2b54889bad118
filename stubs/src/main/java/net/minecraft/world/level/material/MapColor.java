// Stand-in for Minecraft's MapColor: the map colours the mod's blocks name.
package net.minecraft.world.level.material;

/**
 * Only the colour; Minecraft's map colour also carries an id.
 */
public record MapColor(int col) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor TERRACOTTA_ORANGE = new MapColor(0x9F5224);
}
