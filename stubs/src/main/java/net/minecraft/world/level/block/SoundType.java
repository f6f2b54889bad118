// Stand-in for Minecraft's SoundType: names a block's sound family; the host plays none of them.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType DECORATED_POT = new SoundType("decorated_pot");
}
