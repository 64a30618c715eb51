/*
 * Clicks through the ZalnoTo Visuals menus by widget label and checks labels, drawn text,
 * screenshots, settings.json and options.txt. find returns the first child of the open screen
 * whose message starts with the label. click goes through TestFiles.click and returns that
 * widget's label afterwards, or null. saved reads settings.json from disk, so every assertion sees
 * what was actually written. The TABS table drives the generic per-entry test, and the other tests
 * walk single screens: heads, profiles and presets, the colour editor, sound steps, the crosshair
 * editor and voice groups.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;


import com.google.gson.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.*;
import net.minecraftforge.fml.Launcher;
import org.junit.jupiter.api.*;

class ScreensTest {
    /** PNG/tab>label start=field=clicks until the label is back (2 if none);... */
    private static final String TABS = """
            hud/HUD>Подсветка ячеек=inventoryHighlight;Информация HUD=hud;Прочность брони=armor;Свои зелья=effects;Масштаб HUD=hudScale=10;Крепление=corner=4
            world/Мир>Небо=sky=7;Сияние=auroraQuality=3;Яркость сияния=auroraBrightness=11;Скорость сияния=auroraSpeed=8;Физика дропа=itemPhysics
            effects/Эффекты>Частицы мира=particles=4;Искры=hitStyle=3;Смерть=killStyle=4;Частицы видимых=hitParticles;Кристаллический=killEffect;Круг своего=jumpCircle;След за собой=trails;След своих элитр=slipstream;Мечи=customSwords;Оружие=customWeapons;Детализация=particleQuality=3;Сила эффектов=particleStrength=5;Размер частиц=particleScale=13;Круг прыжка=jumpStyle=3;След:=trailStyle=3;Прицел=crosshair;Форма=crosshairStyle=6;Размер:=crosshairSize=15;Отступ=crosshairGap=9
            heads/Головы>Панель команды=team;Корона=crown;Крылья=wings;Рюкзак=backpack;3D-спутник=pet;Облик спутника=companionStyle=4
            voice/Связь>Голос:=proximityVoice;Громкость голоса=voiceVolume=11;Шумоподавление=noiseSuppression;Режим=voiceActivation;Порог микрофона=voiceThreshold=5
            """;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Starts from no options.txt, so soundSteps sees music begin at 100%.
        Files.deleteIfExists(Path.of("options.txt"));
        mc = TestFiles.start();
    }

    static void menu(String tab) {
        mc.gui.setScreen(null);
        click("§aZalnoTo Visuals");
        click(tab);
    }

    static AbstractWidget find(String label) {
        // Matches by prefix, so "Музыка" finds "Музыка: 90%". It returns null when no widget
        // matches.
        return mc.gui.screen().children().stream().filter(w -> text(w).startsWith(label)).findFirst().orElse(null);
    }

    static String text(AbstractWidget widget) {
        return widget.getMessage().getString();
    }

    static String click(String label) {
        TestFiles.click(mc, label);
        // Looks the widget up again after the click, since the click may change the screen or the
        // label.
        return find(label) == null ? null : text(find(label));
    }

    static void press(double x, double y, int button) {
        mc.gui.screen().mouseClicked(new MouseButtonEvent(x, y, button), false);
    }

    static void type(String text) {
        // Characters go through the keyboard handler, so they reach whatever widget has focus.
        text.codePoints().forEach(c -> mc.keyboardHandler.charTyped(0, new CharacterEvent(c, 0)));
    }

    static void key(int key) {
        mc.keyboardHandler.keyPress(0, 1, new KeyEvent(key, 0, 0));
    }

    static JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(Settings.DIR.resolve("settings.json"))).getAsJsonObject();
    }

    static JsonObject colors() throws Exception {
        return saved().getAsJsonObject("colors");
    }

    static void shows(String text) {
        assertTrue(drawn().contains(text), text);
    }

    static String drawn() {
        var g = new GuiGraphicsExtractor(new BufferedImage(mc.width, mc.height, BufferedImage.TYPE_INT_ARGB));
        mc.gui.render(g, 0, 0);
        return String.join("\n", g.texts());
    }

    static void shot(String name) throws Exception {
        Launcher.save(mc.renderFrame(), new File("../screens/" + name + ".png"));
    }

    @Test
    void menuEntriesCycleShowAndSaveTheirSetting() throws Exception {
        for (String line : TABS.strip().split("\n")) {
            // Splitting on '/' or '>' turns "hud/HUD>a;b" into ["hud", "HUD", "a;b"].
            String[] tab = line.split("[/>]");
            menu(tab[1]);
            shot("visuals-" + tab[0]);
            for (String entry : tab[2].split(";")) {
                String[] e = entry.split("=");
                String label = e[0];
                // Entries not on the first page need one "→". Only one page turn is tried.
                if (find(label) == null) click("→");
                String first = text(find(label));
                Set<String> seen = new HashSet<>();
                int period = e.length > 2 ? Integer.parseInt(e[2]) : 2;
                for (int i = 0; i < period; i++) {
                    JsonObject before = saved();
                    seen.add(click(label));
                    JsonObject after = saved();
                    // Only keys present before the click are compared, and exactly one, e[1], may
                    // change.
                    assertEquals(List.of(e[1]), before.keySet().stream().filter(k -> !before.get(k).equals(after.get(k))).toList(), label);
                }
                assertEquals(period, seen.size(), label + seen);
                assertEquals(first, text(find(label)), label);
            }
        }
        // "→" then "←" returns to the first page of the tab, and "Готово" leaves for the title
        // screen.
        menu("Эффекты");
        click("→");
        click("←");
        assertNotNull(find("Частицы мира:"));
        click("Готово");
        assertInstanceOf(TitleScreen.class, mc.gui.screen());
    }

    @Test
    void headsTabChoosesHeadsAndReloadsPngs() throws Exception {
        menu("Головы");
        assertEquals("[K] Голова Kestrel ✓", click("[K] Голова Kestrel"));
        assertEquals("Панель команды: ВКЛ", text(find("Панель команды")));
        // Choosing the Kestrel head writes team true right before selectedHead 2.
        assertTrue(saved().toString().contains("\"team\":true,\"selectedHead\":2"));
        assertEquals(0xFF244C35, mc.renderFrame().getRGB(487, 48));
        TestFiles.redFace("zalnoto");
        // A new PNG does not show until "Обновить PNG голов" reloads the heads.
        assertEquals(0xFF244C35, mc.renderFrame().getRGB(487, 48));
        click("Обновить PNG голов");
        assertEquals(0xFFFF0000, mc.renderFrame().getRGB(487, 48));
        shot("visuals-heads-png");
    }

    @Test
    void profilesAndPresets() throws Exception {
        menu("Профили");
        shot("visuals-profiles");
        assertEquals("Профиль: 2", click("Профиль:"));
        JsonObject before = saved();
        click("Загрузить профиль");
        shows("Профиль пока не сохранён");
        // Loading a profile that was never saved leaves settings.json unchanged.
        assertEquals(before, saved());
        click("Сохранить профиль");
        shows("Профиль сохранён");
        for (String p : new String[] {"Изумруд{sky:1,particles:1,trails:true}", "Космос{sky:4,particles:1,trails:false}",
                "Спокойный{sky:0,particles:0,trails:false,hitParticles:false,killEffect:false}", "Северное сияние{sky:6,particles:0,auroraBrightness:1.5}"}) {
            // Each preset is a name followed by the keys it sets. Gson's parseString accepts the
            // unquoted keys. Every saved key must equal the preset's value, or else stay
            // unchanged.
            JsonObject old = saved(), preset = JsonParser.parseString(p.substring(p.indexOf('{'))).getAsJsonObject();
            click("Пресет: " + p.substring(0, p.indexOf('{')));
            JsonObject now = saved();
            old.keySet().forEach(k -> assertEquals(preset.has(k) ? preset.get(k) : old.get(k), now.get(k), k));
        }
        // Profile 2 was saved before the presets, so loading it restores those settings.
        click("Загрузить профиль");
        shows("Профиль загружен");
        assertEquals(before, saved());
    }

    @Test
    void colourEditor() throws Exception {
        menu("Цвета");
        shot("visuals-colors");
        for (VisualColor color : VisualColor.values()) {
            if (find(color.label) == null) click("→");
            click(color.label);
            assertEquals("Цвет — " + color.label, mc.gui.screen().getTitle().getString());
            // Key 41, the Escape key in KeysTest, leaves each colour editor.
            key(41);
        }
        click("Эффект смерти");
        EditBox hex = (EditBox) find("Цвет HEX");
        click("Цвет HEX");
        // After seven presses of key 42, the field holds only what is typed next. It keeps 7
        // characters, so typing "cdef" after "#12ab" adds only "cd".
        for (int i = 0; i < 7; i++) key(42);
        type("#12ab");
        // Key 40 with just four digits shows the hint and saves no DEATH colour.
        key(40);
        shot("color");
        shows("Введи 6 знаков HEX");
        assertFalse(colors().has("DEATH"));
        type("cdef");
        assertEquals("#12abcd", hex.getValue());
        // Key 88 applies the full value to VisualColor and stores it as an int.
        key(88);
        assertEquals(0x12ABCD, VisualColor.DEATH.rgb());
        assertEquals(0x12ABCD, colors().get("DEATH").getAsInt());
        // "Оттенок" only fills the field. The colour changes on "Применить", while a swatch saves
        // at once.
        click("Оттенок");
        assertEquals("#FF2626", hex.getValue());
        click("Применить");
        assertEquals(0xFF2626, VisualColor.DEATH.rgb());
        click("#46FF91");
        assertEquals(0x46FF91, colors().get("DEATH").getAsInt());
        for (int i = 0; i < 3; i++) {
            click("Радуга");
            // Each "Радуга" click toggles rainbowDeath: true, false, true.
            assertEquals(i != 1, saved().get("rainbowDeath").getAsBoolean());
        }
        shows("Радуга включена");
        // The default shows #B8FF99 and removes the saved override.
        click("По умолчанию");
        assertEquals("#B8FF99", hex.getValue());
        assertFalse(colors().has("DEATH"));
        click("Назад");
        assertNotNull(find("Эффект смерти"));
    }

    @Test
    void soundSteps() throws Exception {
        menu("Мир");
        click("Громкость категорий Minecraft");
        shot("sound");
        // Each click steps 10%: 100 to 90, eight more reach 10, then 0, then it wraps to 100. Only
        // music changes, not the master volume.
        assertEquals("Музыка: 90%", click("Музыка"));
        assertTrue(Files.readString(Path.of("options.txt")).contains("music:0.9\n"));
        for (int i = 0; i < 8; i++) click("Музыка");
        assertEquals("Музыка: 0%", click("Музыка"));
        assertEquals("Музыка: 100%", click("Музыка"));
        assertEquals("Общая: 100%", text(find("Общая")));
        click("Назад");
        assertInstanceOf(VisualsScreen.class, mc.gui.screen());
    }

    @Test
    void crosshairEditor() throws Exception {
        menu("Эффекты");
        click("→");
        click("Нарисовать прицел");
        // Cells are 8 px wide from x 259 in a 16×16 grid. After clearing, the grid gets cell 2 of
        // row 0 from x 275, all of row 1 from the drag, and then cell 5 of row 1 is erased by the
        // right click at x 299.
        press(257, 117, 0);
        click("Очистить");
        press(275, 117, 0);
        for (int x = 0; x < 16; x++) mc.gui.screen().mouseDragged(new MouseButtonEvent(259 + x * 8, 127, 0), 8, 0);
        press(299, 127, 1);
        shot("crosshair");
        click("Сохранить");
        assertEquals("0010000000000000" + "1111101111111111" + "0".repeat(224), saved().get("crosshairPixels").getAsString());
        // Saving also turns the crosshair on with style 5.
        assertTrue(saved().toString().contains("\"crosshair\":true,\"crosshairStyle\":5,"));
        assertInstanceOf(VisualsScreen.class, mc.gui.screen());
    }

    @Test
    void voiceGroupsWithoutALink() throws Exception {
        menu("Связь");
        shows("Игроки с ZalnoTo (0)");
        click("Голосовые группы");
        type("Отряд");
        click("Пароль группы");
        type("secret");
        // The password shows as bullets, and its plain text is never drawn.
        shows("••••••");
        assertFalse(drawn().contains("secret"));
        for (String button : new String[] {"Создать", "Вступить", "Выйти из группы"}) {
            click(button);
            // With no link, each action shows the no-connection message and keeps the password.
            shows("Нет связи с сервисом ZalnoTo");
            assertEquals("secret", ((EditBox) find("Пароль группы")).getValue());
        }
        shot("voice-groups");
        // Resizing rebuilds the screen but keeps the typed group name.
        mc.gui.screen().resize(600, 340);
        assertEquals("Отряд", ((EditBox) find("Название группы")).getValue());
        click("Назад");
        assertNotNull(find("Голос:"));
    }
}
