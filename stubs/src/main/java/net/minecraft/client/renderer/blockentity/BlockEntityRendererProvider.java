// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Holds only the item renderer; Minecraft's context also carries dispatchers, models and a
     * font.
     */
    class Context {
        private final ItemRenderer items;

        public Context(ItemRenderer items) {
            this.items = items;
        }

        public ItemRenderer getItemRenderer() {
            return items;
        }
    }
}
