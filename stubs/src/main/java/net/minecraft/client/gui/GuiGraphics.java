// Stand-in for Minecraft 1.21.1: GuiGraphics, paints GUI draws onto an in-memory image with Java2D (textures and items as grey boxes); writes PNGs.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final int guiWidth;
    private final int guiHeight;
    private final int pixelScale;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    // One GUI pixel becomes pixelScale image pixels.
    public GuiGraphics(int guiWidth, int guiHeight, int pixelScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.pixelScale = pixelScale;
        this.image = new BufferedImage(guiWidth * pixelScale, guiHeight * pixelScale, BufferedImage.TYPE_INT_ARGB);
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(AWT_FONT);
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public BufferedImage image() {
        return image;
    }

    public void writePng(Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Draws in GUI coordinates through the current pose (its 2D part).
    private void applyPose() {
        Matrix4f m = pose.last().pose();
        AffineTransform t = AffineTransform.getScaleInstance(pixelScale, pixelScale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setTransform(t);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        applyPose();
        g.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.setPaint(null);
    }

    // Text colours with (almost) no alpha are drawn opaque.
    private static int textColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    private void drawText(String text, int x, int y, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        String s = Font.strip(text);
        int i = 0;
        for (int k = 0; k < s.length(); ) {
            int cp = s.codePointAt(k);
            g.drawString(new String(Character.toChars(cp)), x + i * Font.ADVANCE, y + 7);
            k += Character.charCount(cp);
            i++;
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int c = textColor(color);
        if (shadow) {
            int shade = (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2);
            drawText(text, x + 1, y + 1, shade);
        }
        drawText(text, x, y, c);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, Font.text(text), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.text(text), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawCenteredString(font, Font.text(text), centerX, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // Textures are not loaded: a blit paints its target rectangle grey.
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        fill(x, y, x + width, y + height, 0xFF808080);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    /**
     * Vanilla also draws the durability bar of damaged items and the cooldown overlay here; this
     * stub draws only the stack count.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    /**
     * Vanilla builds the full item tooltip (name, lore, enchantments, advanced details) inside a
     * framed purple-bordered box; this stub shows the hover name alone on a dark rectangle.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        String name = stack.getHoverName().getString();
        int x = mouseX + 12, y = mouseY - 12;
        int w = font.width(name);
        fill(x - 3, y - 3, x + w + 3, y + 8 + 3, 0xF0100010);
        drawString(font, name, x, y, 0xFFFFFFFF, true);
    }

    // Scissors are in GUI coordinates and nest by intersection.
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1 * pixelScale, y1 * pixelScale, (x2 - x1) * pixelScale, (y2 - y1) * pixelScale);
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        applyClip();
    }

    public void disableScissor() {
        scissors.pop();
        applyClip();
    }

    private void applyClip() {
        g.setTransform(new AffineTransform());
        g.setClip(scissors.isEmpty() ? null : scissors.peek());
    }
}
