// Stand-in for Minecraft's Sheets: the render types of the block atlas.
package net.minecraft.client.renderer;

public class Sheets {
    public static RenderType cutoutBlockSheet() {
        return new RenderType("cutout_block_sheet");
    }

    public static RenderType translucentCullBlockSheet() {
        return new RenderType("translucent_cull_block_sheet");
    }
}
