package com.obnerel.chipfoundry.cleanroom;

import com.obnerel.chipfoundry.registry.ModSounds;

import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The cleanroom's two-tall door. It opens by hand with its own sounds, and the controller
 * never counts it as a leak, open or shut.
 */
public class AirlockDoorBlock extends DoorBlock {
    /** Opens by hand; sounds from ModSounds. */
    public static final BlockSetType AIRLOCK = new BlockSetType("chipfoundry:airlock", true, SoundType.METAL,
            ModSounds.AIRLOCK_CLOSE, ModSounds.AIRLOCK_OPEN);

    public AirlockDoorBlock(BlockBehaviour.Properties properties) {
        super(AIRLOCK, properties);
    }

    /** A shell panel's look and strength; not occluding, and pistons break it. */
    public static BlockBehaviour.Properties doorProperties() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(2.0f, 6.0f)
                .requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }
}
