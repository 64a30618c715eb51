/*
 * Draws a themed 20-pixel button: a dark fill, a gradient in the menu accent colour, and top,
 * bottom and left edges that brighten when it is hovered, focused or selected. A button may
 * instead show a solid colour swatch, which replaces its text.
 */
package ru.zalnoto.visuals;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class StarkButton extends Button {
  private final boolean selected;
  /**
   * -1 means no swatch; any non-negative colour turns the button into a swatch.
   */
  private int swatch = -1;

  StarkButton withSwatch(int color) {
    // The label becomes six hex digits, for example 0x33AA00 gives "#33AA00", and doubles as the
    // tooltip.
    swatch = color; setMessage(Component.literal(String.format(Locale.ROOT, "#%06X", color)));
    setTooltip(Tooltip.create(getMessage())); return this;
  }

  StarkButton(String message, int x, int y, int width, boolean selected, OnPress action) {
    super(x, y, width, 20, Component.literal(message), action, DEFAULT_NARRATION);
    this.selected = selected;
  }

  @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    var x = getX(); var y = getY(); var right = getRight(); var bottom = getBottom();
    var active = isHoveredOrFocused() || selected; var accent = VisualColor.MENU;
    graphics.fill(x, y, right, bottom, active ? 0x8506121F : 0x5806121F);
    graphics.fillGradient(x, y, right, bottom, accent.withAlpha(active ? 68 : 28), accent.withAlpha(8));
    graphics.fill(x, y, right, y + 1, accent.withAlpha(active ? 210 : 85));
    graphics.fill(x, bottom - 1, right, bottom, accent.withAlpha(90));
    graphics.fill(x, y, x + 2, bottom, accent.withAlpha(active ? 240 : 105));
    if (swatch >= 0) {
      // The high byte is forced to 0xff, so the swatch is always opaque; the text is not drawn.
      graphics.fill(x + 5, y + 4, right - 4, bottom - 4, 0xff000000 | swatch); return;
    }
    // Text is cut to the width minus 8 pixels, then centred.
    Font renderer = Minecraft.getInstance().font; var text = renderer.plainSubstrByWidth(getMessage().getString(), width - 8);
    graphics.text(renderer, text, x + (width - renderer.width(text)) / 2, y + 6, VisualColor.MENU_TEXT.argb(), false);
  }
}
