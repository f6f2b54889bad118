// Stand-in for Jade's IWailaClientRegistration: tooltip components by block class, and ray-trace callbacks.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import snownee.jade.api.callback.JadeRayTraceCallback;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block);

    void addRayTraceCallback(JadeRayTraceCallback callback);

    BlockAccessor.Builder blockAccessor();
}
