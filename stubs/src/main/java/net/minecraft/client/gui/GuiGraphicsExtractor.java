// Stand-in for Minecraft's client: GUI drawing, painted straight into an image under the pose.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** The text drawn so far, in order. */
    public List<String> texts() {
        return texts;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    /** A vertical gradient from the top colour to the bottom colour, blended over what is there. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        Vector2f a = pose.transformPosition(new Vector2f(x1, y1));
        Vector2f b = pose.transformPosition(new Vector2f(x2, y2));
        int left = Math.max(0, Math.round(Math.min(a.x, b.x))), right = Math.min(image.getWidth(), Math.round(Math.max(a.x, b.x)));
        int upper = Math.round(Math.min(a.y, b.y)), lower = Math.round(Math.max(a.y, b.y));
        for (int y = Math.max(0, upper); y < Math.min(image.getHeight(), lower); y++) {
            float t = lower - upper <= 1 ? 0 : (y - upper) / (float) (lower - upper - 1);
            int color = lerp(t, top, bottom);
            for (int x = left; x < right; x++) image.setRGB(x, y, blend(color, image.getRGB(x, y)));
        }
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0) return;
        String plain = Font.plain(text);
        texts.add(plain);
        // Text is drawn at once with an AWT sans-serif font, not the game's bitmap font, using the
        // pose's scale and translation as the AWT transform.
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setTransform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        g.setFont(font.awt);
        int baseline = y + g.getFontMetrics().getAscent() - 1;
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(plain, x + 1, baseline + 1);
        }
        g.setColor(new Color(color, true));
        g.drawString(plain, x, baseline);
        g.dispose();
    }

    private static int lerp(float t, int from, int to) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 255, b = to >>> shift & 255;
            out |= Math.round(a + (b - a) * t) << shift;
        }
        return out;
    }

    private static int blend(int src, int dst) {
        int alpha = src >>> 24;
        if (alpha == 255) return src;
        int dstAlpha = dst >>> 24, outAlpha = alpha + dstAlpha * (255 - alpha) / 255;
        if (outAlpha == 0) return 0;
        int out = outAlpha << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = src >> shift & 255, d = dst >> shift & 255;
            out |= (s * alpha + d * dstAlpha * (255 - alpha) / 255) / outAlpha << shift;
        }
        return out;
    }
}
