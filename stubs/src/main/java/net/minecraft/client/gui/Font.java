// Stand-in for Minecraft's client: the GUI font, measured the same way GuiGraphicsExtractor draws it.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awt);

    /** Formatting codes (a section sign and the next character) take no room and are not drawn. */
    static String plain(String text) {
        return text.replaceAll("§.?", "");
    }

    public int width(String text) {
        return metrics.stringWidth(plain(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = text.length();
        while (end > 0 && width(text.substring(0, end)) > maxWidth) end--;
        return text.substring(0, end);
    }
}
