// Stand-in for Minecraft's client: the window's key callbacks.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraftforge.client.event.InputEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action: 0 release, 1 press, 2 repeat. A key that the open screen takes goes no further. */
    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null && action != 0 && screen.keyPressed(event)) return;
        InputEvent.Key.BUS.post(new InputEvent.Key(event.key(), event.scancode(), action, event.modifiers()));
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(event);
    }
}
