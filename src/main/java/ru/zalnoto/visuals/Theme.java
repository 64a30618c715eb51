/*
 * Static drawing helpers shared by the mod's screens and HUD, all drawing through a
 * GuiGraphicsExtractor passed in by the caller. panel and starkPanel build framed backgrounds from
 * layered fills, with starkPanel delegating to hologram for a bevelled frame tinted by a
 * VisualColor. head draws a 16x16 player face from an image found by name, first in the settings
 * heads folder and then in bundled assets. Lookups are cached in HEADS until reloadHeads clears
 * it.
 */
package ru.zalnoto.visuals;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Theme {
	public static final int GREEN = 0xFF65F59A;
	public static final int WHITE = 0xFFEAF8EE;
	public static final int MUTED = 0xFF933B9F;
	/**
	 * Keyed by head name; a null value records a failed lookup, so that name is not searched again
	 * until reloadHeads.
	 */
	private static final Map<String, BufferedImage> HEADS = new HashMap<>();

	public static void text(GuiGraphicsExtractor c, String text, int x, int y, int color) {
		c.text(Minecraft.getInstance().font, text, x, y, color, true);
	}

	/**
	 * Draws a rounded shadow shifted by (1,3), then the body, a top highlight inset 5 px per side,
	 * and a left stripe. The stripe needs h above 12 so that y+6 to y+h-6 is non-empty.
	 */
	public static void panel(GuiGraphicsExtractor c, int x, int y, int w, int h) {
		rounded(c, x + 1, y + 3, w, h, 0x38000000);
		rounded(c, x, y, w, h, 0xEA101D18);
		c.fill(x + 5, y, x + w - 5, y + 1, 0x3865F59A);
		if (h > 12) c.fill(x + 2, y + 6, x + 3, y + h - 6, 0xB065F59A);
	}

	/**
	 * Below 8 px in either size a plain rectangle is drawn; otherwise a full-height centre plus
	 * shortened side strips step the corners, e.g. w=10 fills x+3..x+7 fully, x+1..x+3 from y+1,
	 * and x..x+1 from y+3.
	 */
	private static void rounded(GuiGraphicsExtractor c, int x, int y, int w, int h, int color) {
		if (w < 8 || h < 8) { c.fill(x, y, x + w, y + h, color); return; }
		c.fill(x + 3, y, x + w - 3, y + h, color);
		c.fill(x + 1, y + 1, x + 3, y + h - 1, color);
		c.fill(x + w - 3, y + 1, x + w - 1, y + h - 1, color);
		c.fill(x, y + 3, x + 1, y + h - 3, color);
		c.fill(x + w - 1, y + 3, x + w, y + h - 3, color);
	}

	/**
	 * Uses a bevel of 7 in the menu colour and adds two divider lines inset 10 px, one 29 px below
	 * the top and one 40 px above the bottom.
	 */
	static void starkPanel(GuiGraphicsExtractor c, int x, int y, int w, int h) {
		VisualColor accent = VisualColor.MENU;
		hologram(c, x, y, w, h, 7, accent);
		c.fill(x + 10, y + 29, x + w - 10, y + 30, accent.withAlpha(120));
		c.fill(x + 10, y + h - 40, x + w - 10, y + h - 39, accent.withAlpha(95));
	}

	/**
	 * cut is the bevel size in pixels; the body fill only covers the band between the bevelled top
	 * and bottom rows.
	 */
	static void hologram(GuiGraphicsExtractor c, int x, int y, int w, int h, int cut, VisualColor accent) {
		int right = x + w;
		int bottom = y + h;
		int fill = 0x8C050D19;
		c.fill(x, y + cut, right, bottom - cut, fill);
		c.fillGradient(x + 1, y + cut, right - 1, bottom - cut,
				accent.withAlpha(42), accent.withAlpha(12));
		// Beveled corners: each row is inset by the remaining cut size
		for (int i = 0; i < cut; i++) {
			// Row i is inset by cut-i, e.g. cut=7 gives inset 7 on the outer row down to 1 on row
			// 6, which forms the diagonal corners.
			int inset = cut - i;
			int left = x + inset;
			int rightInset = right - inset;
			int top = y + i;
			int bottomLine = bottom - i - 1;
			c.fill(left, top, rightInset, top + 1, fill);
			c.fill(left, bottomLine, rightInset, bottomLine + 1, fill);
			int corner = accent.withAlpha(170);
			c.fill(left, top, left + 1, top + 1, corner);
			c.fill(rightInset - 1, top, rightInset, top + 1, corner);
			c.fill(left, bottomLine, left + 1, bottomLine + 1, corner);
			c.fill(rightInset - 1, bottomLine, rightInset, bottomLine + 1, corner);
		}
		int edge = accent.withAlpha(120);
		c.fill(x, y + cut, x + 1, bottom - cut, edge);
		c.fill(right - 1, y + cut, right, bottom - cut, edge);
		// Dash length is a quarter of the width, capped at 32 px, drawn at both ends of the top
		// and bottom edges over the dimmer edge line.
		int dash = Math.min(32, w / 4);
		for (int row : new int[] {y, bottom - 1}) {
			c.fill(x + cut, row, right - cut, row + 1, edge);
			c.fill(x + cut, row, x + cut + dash, row + 1, accent.argb());
			c.fill(right - cut - dash, row, right - cut, row + 1, accent.argb());
		}
		// Faint scanlines every 5 px across the body.
		for (int i = y + cut + 2; i < bottom - cut; i += 5) {
			c.fill(x + 2, i, right - 2, i + 1, accent.withAlpha(14));
		}
	}

	/**
	 * Expects a non-empty name, since the fallback draws its first letter. External files over 1
	 * MiB are skipped, and images that fail valid are ignored.
	 */
	public static void head(GuiGraphicsExtractor c, String name, int x, int y) {
		if (!HEADS.containsKey(name)) {
			BufferedImage image = null;
			Path external = Settings.DIR.resolve("heads").resolve(name + ".png");
			try {
				if (Files.isRegularFile(external) && Files.size(external) <= 1024 * 1024) {
					BufferedImage loaded = ImageIO.read(external.toFile());
					if (valid(loaded)) image = loaded;
				}
			} catch (Exception ex) {
				System.err.println("ZalnoTo: invalid skin " + name);
			}
			if (image == null) try (InputStream stream =
					Theme.class.getResourceAsStream("/assets/fixellevisuals/heads/" + name + ".png")) {
				if (stream != null) {
					BufferedImage loaded = ImageIO.read(stream);
					if (valid(loaded)) image = loaded;
				}
			} catch (Exception ignored) {}
			HEADS.put(name, image);
		}
		BufferedImage image = HEADS.get(name);
		if (image == null) {
			c.fill(x, y, x + 16, y + 16, 0xFF244C35);
			text(c, name.substring(0, 1).toUpperCase(), x + 5, y + 4, GREEN);
			return;
		}
		// 8x8 images are a bare face; full skins hold the face at (8,8) and the hat layer at (40,8)
		int scale = image.getWidth() == 8 ? 1 : image.getWidth() / 64;
		int base = image.getWidth() == 8 ? 0 : 8 * scale;
		for (int py = 0; py < 8; py++) for (int px = 0; px < 8; px++) {
			c.fill(x + px * 2, y + py * 2, x + px * 2 + 2, y + py * 2 + 2,
					image.getRGB(base + px * scale, base + py * scale));
			if (image.getWidth() >= 64) {
				// The hat layer exists only on full skins and is drawn where its alpha is
				// non-zero.
				int overlay = image.getRGB((40 + px) * scale, (8 + py) * scale);
				if (overlay >>> 24 != 0) c.fill(x + px * 2, y + py * 2,
						x + px * 2 + 2, y + py * 2 + 2, overlay);
			}
		}
	}

	/**
	 * Accepts 8x8, or a width that is a multiple of 64 from 64 to 1024 with height equal to or
	 * half the width. Samples then stay in bounds: at most (47*scale, 15*scale) inside 64*scale by
	 * 32*scale.
	 */
	private static boolean valid(BufferedImage image) {
		return image != null && ((image.getWidth() == 8 && image.getHeight() == 8)
				|| (image.getWidth() >= 64 && image.getWidth() <= 1024 && image.getWidth() % 64 == 0
						&& (image.getHeight() == image.getWidth()
								|| image.getHeight() * 2 == image.getWidth())));
	}

	public static void reloadHeads() {
		HEADS.clear();
	}
}
