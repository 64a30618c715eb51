/*
 * Sends key events in a world to check the menu key, the head keys and push-to-talk. The
 * push-to-talk state is read from VoiceChat's private ptt flag. Before each test, no screen is
 * open, proximity voice is off, voice activation is on and the voice key is 25 (its label shows
 * "V").
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeysTest {
    static Minecraft minecraft;

    @BeforeAll
    static void startInWorld() throws Exception {
        minecraft = TestFiles.start();
        TestFiles.enterWorld(minecraft);
    }

    @BeforeEach
    void noScreenAndVoiceActivation() {
        minecraft.gui.setScreen(null);
        Client.SETTINGS.proximityVoice = false;
        Client.SETTINGS.voiceActivation = true;
        Client.SETTINGS.voiceKey = 25;
    }

    static void key(int action, int key) {
        TestFiles.key(minecraft, action, key);
    }

    static void tap(int key) {
        key(1, key);
        key(0, key);
    }

    static boolean ptt() throws ReflectiveOperationException {
        // Reads the private static field by reflection, which is why getBoolean takes a null
        // target.
        Field ptt = VoiceChat.class.getDeclaredField("ptt");
        ptt.setAccessible(true);
        return ptt.getBoolean(null);
    }

    @Test
    void menuAndHeadKeys() throws Exception {
        tap(229);
        assertInstanceOf(VisualsScreen.class, minecraft.gui.screen());
        // Key 13 picks head 1 while the menu is open.
        tap(13);
        assertEquals(1, Client.SETTINGS.selectedHead);
        tap(229);
        assertNull(minecraft.gui.screen());
        // Key 14 picks head 2, turns the team panel back on and saves that, as Settings.load
        // shows.
        Client.SETTINGS.team = false;
        tap(14);
        assertEquals(2, Client.SETTINGS.selectedHead);
        assertTrue(Client.SETTINGS.team);
        assertTrue(Settings.load().team);
        // Key 10 goes back to head 0.
        tap(10);
        assertEquals(0, Client.SETTINGS.selectedHead);

        // Push-to-talk on right shift moves the menu to F8.
        Client.SETTINGS.proximityVoice = true;
        Client.SETTINGS.voiceActivation = false;
        Client.SETTINGS.voiceKey = 229;
        tap(229);
        assertNull(minecraft.gui.screen());
        // Once right shift (229) is the push-to-talk key, the menu opens and closes on 65.
        tap(65);
        assertInstanceOf(VisualsScreen.class, minecraft.gui.screen());
        tap(65);
        assertNull(minecraft.gui.screen());
    }

    @Test
    void pushToTalkAndChoosingTheKey() throws Exception {
        Client.SETTINGS.proximityVoice = true;
        Client.SETTINGS.voiceActivation = false;
        key(1, 25);
        assertTrue(ptt());
        key(0, 25);
        assertFalse(ptt());
        // While the window is inactive, pressing the voice key leaves ptt off.
        minecraft.windowActive = false;
        key(1, 25);
        assertFalse(ptt());
        minecraft.windowActive = true;

        tap(229);
        var menu = minecraft.gui.screen();
        key(1, 25);
        assertFalse(ptt(), "a screen is open");
        TestFiles.click(minecraft, "Связь");
        TestFiles.click(minecraft, "Клавиша разговора: V");
        key(1, 41);
        assertEquals(menu, minecraft.gui.screen(), "Escape is no voice key and is taken while choosing");
        key(1, 9);
        // Key 9 becomes the saved voice key, and the button label changes to "F".
        assertEquals(9, Settings.load().voiceKey);
        TestFiles.click(minecraft, "Клавиша разговора: F");
    }

}
