// Stand-in for Minecraft's client: the in-game GUI, which holds the open screen and draws the HUD layers.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

public class Gui {
    public final Hud hud = new Hud();
    public final ForgeLayeredDraw layers = new ForgeLayeredDraw();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        // The vanilla crosshair: a 9-pixel white cross at the centre, in first person.
        layers.add(ForgeLayeredDraw.PRE_SLEEP_STACK, ForgeLayeredDraw.CROSSHAIR, (graphics, delta) -> {
            if (!minecraft.options.getCameraType().isFirstPerson()) return;
            int x = graphics.guiWidth() / 2, y = graphics.guiHeight() / 2;
            graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
            graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
        });
    }

    public Screen screen() {
        return screen;
    }

    /** With no world, closing a screen goes back to the title screen. */
    public void setScreen(Screen next) {
        if (next == null && minecraft.level == null) next = new TitleScreen();
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        if (next != null) next.init(minecraft, minecraft.width, minecraft.height);
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (minecraft.player != null && minecraft.level != null && !hud.isHidden()) layers.render(graphics, DeltaTracker.ONE);
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 1.0F);
            screen.extractRenderState(graphics, mouseX, mouseY, 1.0F);
        }
    }

    /** F1 hides the HUD. */
    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
