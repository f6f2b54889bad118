// Stand-in for Minecraft's GuiGraphics: paints fills, text, items (a coloured square) and tooltips into an image, and keeps the text drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    public final BufferedImage image;
    /** Every string drawn, and every tooltip line shown, in order. */
    public final List<String> texts = new ArrayList<>();
    public final List<String> tooltips = new ArrayList<>();
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public PoseStack pose() {
        return pose;
    }

    private Graphics2D paint(int colour) {
        Matrix4f m = pose.last().pose();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setColor(new Color(colour, true));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        paint(colour).fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** Text colours without alpha are drawn opaque. */
    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        texts.add(text.getString());
        paint((colour & 0xFC000000) == 0 ? colour | 0xFF000000 : colour).drawString(text.getString(), x, y + 8);
        return x + font.width(text);
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF000000 | BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode());
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        renderComponentTooltip(font, List.of(text), x, y);
    }

    /** A dark box beside the mouse (left of it near the right edge), one line per component in its colour. */
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        int width = lines.stream().mapToInt(font::width).max().orElse(0);
        x = x + 12 + width + 4 > image.getWidth() ? Math.max(4, x - 16 - width) : x + 12;
        y -= 12;
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        for (Component line : lines) {
            tooltips.add(line.getString());
            Integer colour = line.getStyle().getColor();
            paint(colour == null ? 0xFFFFFFFF : colour | 0xFF000000).drawString(line.getString(), x, y + 8);
            y += 10;
        }
    }
}
