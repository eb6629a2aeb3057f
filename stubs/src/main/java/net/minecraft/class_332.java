// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * DrawContext: draws into a BufferedImage with Java2D. Coordinates are GUI units, scaled by the GUI scale and
 * moved by the matrix stack; textures the texture manager holds as images are drawn from them, others as boxes.
 */
public class class_332 {
    /**
     * Text uses a Java2D monospaced font at 8 pt rather than the game's own bitmap font, so glyph
     * shapes differ.
     */
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 8);
    private final class_310 client;
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final double scale;
    private final class_4587 matrices = new class_4587();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> drawnTexts = new ArrayList<>();
    private float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private class_2561 tooltip;
    private int tooltipX;
    private int tooltipY;

    /** Stand-in constructor: draws into image, whose pixels are GUI units times scale. */
    public class_332(class_310 client, BufferedImage image, double scale) {
        this.client = client;
        this.image = image;
        this.scale = scale;
        this.graphics = image.createGraphics();
        this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        this.graphics.setComposite(AlphaComposite.SrcOver);
    }

    /** Stand-in host helper: every text drawn so far, in order, with where it starts in GUI units. */
    public List<DrawnText> drawnTexts() {
        return drawnTexts;
    }

    /** A text drawn at (x, y) in GUI units (after the matrix stack), width wide. */
    public record DrawnText(String text, int x, int y, int width) {
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return (int) Math.ceil(image.getWidth() / scale);
    }

    public int method_51443() {
        return (int) Math.ceil(image.getHeight() / scale);
    }

    private void prepare() {
        Matrix4f m = matrices.method_23760().method_23761();
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.isEmpty() ? null : scissors.peekLast());
        graphics.scale(scale, scale);
        // Only the 2D part of the pose matrix is applied, so z translation has no effect, whereas
        // the game draws GUI layers with depth.
        graphics.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }

    private Color color(int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255.0F * shaderColor[3];
        float r = ((argb >> 16) & 0xFF) / 255.0F * shaderColor[0];
        float g = ((argb >> 8) & 0xFF) / 255.0F * shaderColor[1];
        float b = (argb & 0xFF) / 255.0F * shaderColor[2];
        return new Color(clamp(r), clamp(g), clamp(b), clamp(a));
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        prepare();
        graphics.setColor(color(color));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
        prepare();
        graphics.setPaint(new GradientPaint(0, startY, color(colorStart), 0, endY, color(colorEnd)));
        graphics.fillRect(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY));
        graphics.setPaint(null);
    }

    public void method_51422(float red, float green, float blue, float alpha) {
        this.shaderColor = new float[] {red, green, blue, alpha};
    }

    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight). */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        prepare();
        class_1044 held = client == null ? null : client.method_1531().method_4619(texture);
        BufferedImage source = held instanceof class_1043 dynamic && dynamic.method_4525() != null
                ? dynamic.method_4525().toBufferedImage() : null;
        if (source != null) {
            double sx = source.getWidth() / (double) textureWidth;
            double sy = source.getHeight() / (double) textureHeight;
            BufferedImage tinted = source;
            if (shaderColor[0] != 1.0F || shaderColor[1] != 1.0F || shaderColor[2] != 1.0F || shaderColor[3] != 1.0F) {
                tinted = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
                for (int py = 0; py < source.getHeight(); py++) {
                    for (int px = 0; px < source.getWidth(); px++) {
                        tinted.setRGB(px, py, color(source.getRGB(px, py)).getRGB());
                    }
                }
            }
            graphics.drawImage(tinted, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                    (int) ((u + regionWidth) * sx), (int) ((v + regionHeight) * sy), null);
        } else {
            // A texture with no image behind it becomes a translucent white box; the game would
            // draw its missing-texture pattern instead.
            graphics.setColor(color(0x40FFFFFF));
            graphics.fillRect(x, y, width, height);
        }
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return x;
        // Section-sign codes are stripped and the whole string is drawn in one color, whereas the
        // game applies those codes as colors and styles.
        String shown = class_327.strip(text);
        Vector3f at = matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0.0F));
        drawnTexts.add(new DrawnText(shown, Math.round(at.x), Math.round(at.y), textRenderer.method_1727(shown)));
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        prepare();
        graphics.setFont(FONT);
        if (shadow) {
            int shadowColor = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
            drawChars(shown, x + 1, y + 1, shadowColor);
        }
        drawChars(shown, x, y, color);
        return x + textRenderer.method_1727(shown) + (shadow ? 1 : 0);
    }

    private void drawChars(String text, int x, int y, int color) {
        graphics.setColor(color(color));
        for (int i = 0; i < text.length(); i++) {
            graphics.drawString(String.valueOf(text.charAt(i)), x + i * class_327.CHAR_WIDTH, y + 7);
        }
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(textRenderer, class_327.plain(text), x, y, color, shadow);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text == null ? "" : text.getString(), centerX, y, color);
    }

    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        method_25300(textRenderer, class_327.plain(text), centerX, y, color);
    }

    /**
     * The box sits at a fixed offset of 12 units, with a flat background, no frame and no shift to
     * stay on screen, unlike the game's tooltip.
     */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        String shown = text.getString();
        int left = x + 12;
        int top = y - 12;
        method_25294(left - 3, top - 3, left + textRenderer.method_1727(shown) + 3, top + 11, 0xF0100010);
        method_51433(textRenderer, shown, left, top, 0xFFFFFFFF, true);
    }

    /** Stand-in: a widget's tooltip, drawn by drawDeferredTooltip once the screen is drawn. */
    void deferTooltip(class_2561 text, int x, int y) {
        this.tooltip = text;
        this.tooltipX = x;
        this.tooltipY = y;
    }

    public void drawDeferredTooltip() {
        if (tooltip != null) method_51438(client.field_1772, tooltip, tooltipX, tooltipY);
        tooltip = null;
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        Matrix4f m = matrices.method_23760().method_23761();
        Vector3f a = m.transformPosition(new Vector3f(x1, y1, 0.0F));
        Vector3f b = m.transformPosition(new Vector3f(x2, y2, 0.0F));
        Rectangle rect = new Rectangle((int) Math.floor(Math.min(a.x, b.x) * scale), (int) Math.floor(Math.min(a.y, b.y) * scale),
                (int) Math.ceil(Math.abs(b.x - a.x) * scale), (int) Math.ceil(Math.abs(b.y - a.y) * scale));
        scissors.addLast(scissors.isEmpty() ? rect : rect.intersection(scissors.peekLast()));
    }

    public void method_44380() {
        scissors.pollLast();
    }

    public void dispose() {
        graphics.dispose();
    }
}
