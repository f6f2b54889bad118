// Stand-in for Minecraft's BakedModel: a model, known here only by its number of quads.
package net.minecraft.client.resources.model;

public record BakedModel(int quads) {}
