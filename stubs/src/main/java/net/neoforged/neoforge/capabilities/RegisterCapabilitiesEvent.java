// Stand-in for NeoForge's RegisterCapabilitiesEvent: where mods attach capability providers to blocks.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            capability.register(block, provider);
        }
    }

    /** A block entity provider answers for every valid block of the type, when the block entity there is of the type. */
    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
                                                                   ICapabilityProvider<? super BE, C, T> provider) {
        for (Block block : type.getValidBlocks()) {
            capability.register(block, (level, pos, state, be, context) ->
                    be != null && be.getType() == type ? provider.getCapability((BE) be, context) : null);
        }
    }
}
