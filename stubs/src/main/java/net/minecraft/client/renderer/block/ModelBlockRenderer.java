// Stand-in for Minecraft's ModelBlockRenderer: writes four vertices per quad of the model.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer out, @Nullable BlockState state, BakedModel model, float red,
                            float green, float blue, int light, int overlay, ModelData data, @Nullable RenderType type) {
        for (int i = 0; i < model.quads() * 4; i++) {
            // Each vertex is just an origin position, and colour, light and overlay are ignored,
            // unlike the game.
            out.addVertex(pose.pose(), 0, 0, 0);
        }
    }
}
