/*
 * Edits one VisualColor with a hex box, a hue slider, preset swatches, a reset, a rainbow toggle
 * for DEATH only, and a back button. The box and slider stay in step: a valid typed hex moves the
 * slider, and dragging the slider rewrites the hex. The writingHex flag stops the slider
 * re-reading its own write. apply stores the RGB in SETTINGS.colors under the enum name and saves.
 * The panel draws a live preview of the typed color, and closing returns to the parent
 * VisualsScreen.
 */
package ru.zalnoto.visuals;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

final class ColorScreen extends Screen {
	/**
	 * Plain RGB with no alpha; the swatch row holds exactly these eight.
	 */
	private static final int[] PRESETS = {0xFF424D, 0xFF8C36, 0xFFDA4A, 0x46FF91, 0x8FDBFF, 0x4D75FF, 0xBE76FF, 0xFF_FF_FF};
	private final VisualsScreen parent;
	private final VisualColor color;
	private EditBox hex;
	private String status = "";

	ColorScreen(VisualsScreen parent, VisualColor color) {
		super(Component.literal("Цвет — " + color.label));
		this.parent = parent;
		this.color = color;
	}

	@Override
	protected void init() {
		// The 252 by 154 panel is centred with the same offsets as in extractRenderState; the two
		// must match.
		int x = width / 2 - 126;
		int y = height / 2 - 77;
		hex = new EditBox(font, x + 13, y + 41, 106, 20, Component.literal("Цвет HEX"));
		hex.setMaxLength(7);
		hex.setTextColor(VisualColor.MENU_TEXT.argb());
		hex.setValue(format(color.rgb()));
		addRenderableWidget(hex);

		var slider = new HueSlider(x + 13, y + 64, 225, color.rgb());
		// Invalid or half-typed input leaves the slider where it is.
		hex.setResponder(value -> {
			int typed = enteredColor();
			if (typed >= 0) slider.sync(typed);
		});
		addRenderableWidget(slider);
		if (color == VisualColor.DEATH && Client.SETTINGS.rainbowDeath) status = "Радуга включена";

		addRenderableWidget(new StarkButton("Применить", x + 128, y + 41, 110, false, ignored -> apply()));
		for (int index = 0; index < PRESETS.length; index++) {
			int preset = PRESETS[index];
			// Swatches are 25 px wide at a 28 px step, so the eighth ends at x + 234, inside the
			// 252 px panel.
			addRenderableWidget(new StarkButton("", x + 13 + index * 28, y + 82, 25, false, ignored -> {
				hex.setValue(format(preset));
				apply();
			}).withSwatch(preset));
		}
		addRenderableWidget(new StarkButton("По умолчанию", x + 13, y + 120, 105, false, ignored -> {
			// Removing the stored entry, then refilling the box from color.rgb(), is the reset.
			Client.SETTINGS.colors.remove(color.name());
			if (color == VisualColor.DEATH) Client.SETTINGS.rainbowDeath = false;
			Client.SETTINGS.save();
			hex.setValue(format(color.rgb()));
			hex.setTextColor(VisualColor.MENU_TEXT.argb());
			status = "";
		}));
		if (color == VisualColor.DEATH) {
			addRenderableWidget(new StarkButton("Радуга", x + 124, y + 120, 57, false, ignored -> {
				Client.SETTINGS.rainbowDeath = !Client.SETTINGS.rainbowDeath;
				Client.SETTINGS.save();
				status = Client.SETTINGS.rainbowDeath ? "Радуга включена" : "";
			}));
		}
		addRenderableWidget(new StarkButton("Назад", x + 187, y + 120, 51, false, ignored -> onClose()));
	}

	private static String format(int rgb) {
		// 0x46FF91 becomes "#46FF91"; Locale.ROOT keeps the digits ASCII.
		return String.format(Locale.ROOT, "#%06X", rgb);
	}

	private int enteredColor() {
		String value = hex.getValue();
		// Accepts an optional '#' then exactly six hex digits, which is why the box allows seven
		// characters; "#abc" gives -1.
		if (value.startsWith("#")) value = value.substring(1);
		// -1 cannot clash with a real color, because six hex digits parse to at most 0xFFFFFF.
		return value.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(value, 16) : -1;
	}

	private void apply() {
		int rgb = enteredColor();
		if (rgb == -1) {
			status = "Введи 6 знаков HEX";
			return;
		}
		Client.SETTINGS.colors.put(color.name(), rgb);
		// Applying a solid color turns rainbow mode off for DEATH.
		if (color == VisualColor.DEATH) Client.SETTINGS.rainbowDeath = false;
		Client.SETTINGS.save();
		hex.setTextColor(VisualColor.MENU_TEXT.argb());
		status = "";
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		// The default background is drawn only with no world loaded, so in-game the world stays
		// visible behind the panel.
		if (minecraft.level == null) super.extractBackground(graphics, mouseX, mouseY, tickDelta);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
		int x = width / 2 - 126;
		int y = height / 2 - 77;
		Theme.starkPanel(graphics, x, y, 252, 154);
		Theme.text(graphics, getTitle().getString(), x + 13, y + 11, VisualColor.MENU_TEXT.argb());
		int typed = enteredColor();
		// A one-pixel line under the hex box shows the typed color, or the current color while
		// input is invalid, forced opaque.
		graphics.fill(x + 14, y + 62, x + 118, y + 63, 0xFF000000 | (typed == -1 ? color.rgb() : typed));
		Theme.text(graphics, status, x + 13, y + 108, VisualColor.MENU_TEXT.argb());
		// Widgets are drawn after the panel so they sit on top of it.
		super.extractRenderState(graphics, mouseX, mouseY, tickDelta);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Both enter keys apply the typed color
		if (event.key() == 40 || event.key() == 88) {
			// Returning true stops the key also reaching the default screen handling.
			apply();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while this screen is open.
		return false;
	}

	private final class HueSlider extends AbstractSliderButton {
		/**
		 * True while applyValue writes the hex box; without it the responder's sync would reset
		 * value to the hue of the rounded hex and make the knob jump.
		 */
		private boolean writingHex;

		HueSlider(int x, int y, int width, int rgb) {
			super(x, y, width, 12, Component.literal("Оттенок"), hue(rgb));
			updateMessage();
		}

		private static float hue(int rgb) {
			// Index 0 of the HSB array is hue in 0..1; 0x4D75FF gives about 0.63.
			return Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null)[0];
		}

		void sync(int rgb) {
			if (writingHex) return;

			value = hue(rgb);
			updateMessage();
		}

		@Override
		protected void updateMessage() {
			// value 0.5 shows as "Оттенок 180°".
			setMessage(Component.literal("Оттенок " + Math.round(value * 360) + "°"));
		}

		@Override
		protected void applyValue() {
			writingHex = true;
			// Saturation 0.85 and brightness 1 are fixed, so hue alone picks the color; the mask
			// drops the alpha that HSBtoRGB sets.
			hex.setValue(ColorScreen.format(Color.HSBtoRGB((float) value, 0.85F, 1.0F) & 0xFFFFFF));
			writingHex = false;
		}

		@Override
		public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
			int left = getX() + 4;
			int trackY = getY();
			int trackWidth = getWidth() - 8;
			for (int segment = 0; segment < 48; segment++) {
				int color = Color.HSBtoRGB(segment / 48.0F, 0.85F, 1.0F);
				// Each segment's edges are computed from the full width, so they tile with no
				// gaps; with trackWidth 217, segment 0 spans 0..4.
				graphics.fill(left + segment * trackWidth / 48, trackY + 2, left + (segment + 1) * trackWidth / 48, trackY + 10, color);
			}
			// With value 0.5 on a 217 px track, the knob centres at left + 109.
			int knob = left + (int) Math.round(value * trackWidth);
			graphics.fill(knob - 2, trackY, knob + 2, trackY + 12, 0xFF061313);
			graphics.fill(knob - 1, trackY + 1, knob + 1, trackY + 11, VisualColor.MENU_TEXT.argb());
		}
	}
}
