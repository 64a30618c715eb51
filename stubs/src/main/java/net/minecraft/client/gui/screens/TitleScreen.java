// Stand-in for Minecraft's client: the title screen, with nothing of the game's own on it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        graphics.text(font, "MINECRAFT", (width - font.width("MINECRAFT")) / 2, height / 4, 0xFFFFFFFF, true);
        super.extractRenderState(graphics, mouseX, mouseY, a);
    }
}
