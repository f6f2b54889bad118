package com.obnerel.chipfoundry.cleanroom;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * An air filter unit in the cleanroom hull. The controller counts it by its tags: ordinary
 * and fine units share this class.
 */
public class FilterUnitBlock extends Block {
    public FilterUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
