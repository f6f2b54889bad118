// Stand-in for Minecraft's ItemRenderer: draws an item as its model, which here is always the missing model.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource buffers, @Nullable Level level, int seed) {
        Minecraft mc = Minecraft.getInstance();
        // Even an empty stack draws the missing model, and context and seed are ignored, unlike
        // the game.
        mc.getBlockRenderer().getModelRenderer().renderModel(poseStack.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()), null,
                mc.getModelManager().getMissingModel(), 1, 1, 1, light, overlay, ModelData.EMPTY, null);
    }
}
