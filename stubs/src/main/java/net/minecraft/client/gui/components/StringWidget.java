// Stand-in for Minecraft's client: a line of text.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // Text that is too wide is cut short with no ellipsis, unlike the game, which ends clipped
        // text with one.
        String text = font.plainSubstrByWidth(getMessage().getString(), width);
        graphics.text(font, text, getX() + (width - font.width(text)) / 2, getY() + (height - 8) / 2, 0xFFFFFFFF, true);
    }
}
