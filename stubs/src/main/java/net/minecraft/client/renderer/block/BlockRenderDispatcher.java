// Stand-in for Minecraft's BlockRenderDispatcher: hands out the model renderer.
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer models = new ModelBlockRenderer();

    public ModelBlockRenderer getModelRenderer() {
        return models;
    }
}
