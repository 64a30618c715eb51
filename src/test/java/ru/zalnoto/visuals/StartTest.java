/*
 * Boots the game with fresh settings and checks the settings file written at start: revision 2,
 * sky preset 6 and aurora brightness 1.5. It then checks the title button's text and its place
 * near the top right, and that a click inside it opens VisualsScreen. A second test saves a
 * profile slot and restores it, and checks that an unsaved slot is refused.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startMigratesSavesAndTheTitleButtonOpensTheMenu() throws Exception {
        Minecraft minecraft = TestFiles.start();

        JsonObject saved = JsonParser.parseString(Files.readString(Settings.DIR.resolve("settings.json"))).getAsJsonObject();
        assertEquals(2, saved.get("appearanceRevision").getAsInt());
        assertEquals(6, saved.get("sky").getAsInt());
        assertEquals(1.5F, saved.get("auroraBrightness").getAsFloat());

        AbstractWidget button = minecraft.gui.screen().children().getFirst();
        assertEquals("§aZalnoTo Visuals", button.getMessage().getString());
        // The button sits 138 px from the right edge and 8 px from the top; the click lands 5 px
        // inside it.
        assertEquals(minecraft.width - 138, button.getX());
        assertEquals(8, button.getY());
        minecraft.gui.screen().mouseClicked(new MouseButtonEvent(button.getX() + 5, button.getY() + 5, 0), false);
        assertInstanceOf(VisualsScreen.class, minecraft.gui.screen());
    }

    @Test
    void profilesRoundTripAndAnUnsavedOneIsRefused() {
        // Wipes the settings folder so that slot 2 has surely never been saved.
        TestFiles.freshSettings();
        Settings settings = new Settings();
        settings.profile = 1;
        settings.sky = 3;
        settings.colors.put("SKY", 0x123456);
        settings.saveProfile();
        settings.sky = 0;
        settings.colors.clear();
        // Loading slot 1 restores both the sky preset and the colour map that were cleared after
        // saving, and keeps profile at 1.
        assertTrue(settings.loadProfile());
        assertEquals(3, settings.sky);
        assertEquals(0x123456, settings.colors.get("SKY"));
        assertEquals(1, settings.profile);
        settings.profile = 2;
        assertFalse(settings.loadProfile());
    }
}
