// Stand-in for Minecraft's ModelManager: no model files ship, so every model is the missing model (a cube).
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BakedModel missing = new BakedModel(6);

    public BakedModel getModel(ModelResourceLocation id) {
        return missing;
    }

    public BakedModel getMissingModel() {
        return missing;
    }
}
