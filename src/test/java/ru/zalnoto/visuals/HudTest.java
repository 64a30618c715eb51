/*
 * Checks the client's drawing pixel by pixel in 640×360 frames: the info panel's sections and
 * texts, its size, anchoring and scale math, the crosshair styles, and the inventory slot
 * highlight. All tests share one Minecraft started once and change the shared Client.SETTINGS
 * through S. enterWorld resets the panel settings, while crosshair changes are undone by the test
 * that makes them. Text is checked by drawing the expected string onto a blank image of the same
 * size and requiring each of its pixels in the given colour to match in the frame.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HudTest {
    /**
     * Colour of frame pixels where nothing is drawn. drawn treats it as empty and crosshair checks
     * use it for "not drawn".
     */
    static final int SKY = 0xFF78A7FF;
    static Settings S;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestFiles.start();
        S = Client.SETTINGS;
    }

    static LocalPlayer enterWorld(boolean sections) {
        var player = TestFiles.enterWorld(mc);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        // One flag turns all five panel sections on or off together. Corner 0 at scale 1 gives the
        // positions asserted in panelShowsEverySectionInAWorld.
        S.hud = S.armor = S.team = S.effects = S.proximityVoice = sections;
        S.corner = 0;
        S.hudScale = 1;
        return player;
    }

    static void effect(LocalPlayer p, String name, int ticks, int amp) {
        p.addEffect(new MobEffectInstance(Holder.direct(new MobEffect(name)), ticks, amp));
    }

    /** The text's own pixels are in the frame at x, y. */
    static void text(BufferedImage frame, String s, int x, int y, int color) {
        var want = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        new GuiGraphicsExtractor(want).text(mc.font, s, x, y, color, true);
        int n = 0;
        for (int j = 0; j < 360; j++) for (int i = 0; i < 640; i++)
            if (want.getRGB(i, j) == color) {
                n++;
                assertEquals(color, frame.getRGB(i, j), s);
            }
        // Stops a string that draws no pixels of this colour from passing without checking
        // anything.
        assertTrue(n > 0, s);
    }

    static int right(String s) {
        // Right-aligns so that the text ends at x 162. For example, a 30 px wide string starts at
        // 132.
        return 6 + 156 - mc.font.width(s);
    }

    @Test
    void panelShowsEverySectionInAWorld() throws Exception {
        LocalPlayer player = enterWorld(true);
        // Shown below as "XYZ 10 / 64 / -5", so the coordinates are floored: -4.2 becomes -5.
        player.setPos(10.5, 64, -4.2);
        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        helmet.setDamageValue(181);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.DIAMOND_CHESTPLATE));
        // Amplifier 1 shows as "Speed 2", and 1250 ticks is 62.5 s, shown as "1:02".
        // Regeneration's duration of -1 shows "∞".
        effect(player, "Speed", 1250, 1);
        effect(player, "Regeneration", -1, 0);
        BufferedImage frame = mc.renderFrame();
        Launcher.save(frame, new File("../hud.png"));

        int white = VisualColor.HUD_TEXT.argb(), armor = VisualColor.ARMOR.argb(), potions = VisualColor.POTIONS.argb(),
            voice = VisualColor.VOICE.argb();
        text(frame, "ZALNOTO", 14, 12, white);
        text(frame, "20 FPS", right("20 FPS"), 12, VisualColor.HUD.argb());
        text(frame, "XYZ 10 / 64 / -5", 14, 25, white);
        text(frame, "БРОНЯ", 14, 39, armor);
        text(frame, "50%", 14, 62, armor);
        text(frame, "—", 88, 62, armor);
        // A run in the armour colour at y 72 reaches x 30 but not x 32.
        assertEquals(armor, frame.getRGB(14 + 16, 72));
        assertTrue(frame.getRGB(14 + 18, 72) != armor);
        text(frame, "Z", 19, 82, Theme.GREEN);
        text(frame, "ZalnoTo", 36, 82, VisualColor.TEAM.argb());
        text(frame, "Speed 2", 19, 102, white);
        text(frame, "1:02", right("1:02"), 102, potions);
        text(frame, "∞", right("∞"), 116, potions);
        text(frame, "ГОЛОС • нет связи", 22, 130, voice);

        // With five effects, only three rows fit (Haste at y 130). The other two collapse into
        // "Ещё эффектов 2", which pushes the voice line from 130 down to 157.
        for (String name : List.of("Haste", "Luck", "Glowing")) effect(player, name, 100, 0);
        frame = mc.renderFrame();
        text(frame, "Haste 1", 19, 130, white);
        text(frame, "Ещё эффектов 2", 14, 144, white);
        text(frame, "ГОЛОС • нет связи", 22, 157, voice);

        // The head chosen by J or K in the world is the menu's head, its picture from the heads folder.
        TestFiles.redFace("ivan1111");
        TestFiles.key(mc, 1, 13);
        frame = mc.renderFrame();
        assertEquals(0xFFFF0000, frame.getRGB(15, 79));
        text(frame, "Иван", 36, 82, VisualColor.TEAM.argb());
        TestFiles.key(mc, 1, 14);
        text(mc.renderFrame(), "Kestrel", 36, 82, VisualColor.TEAM.argb());
    }

    /** The box around all pixels but the sky. */
    static int[] drawn(BufferedImage frame) {
        // Starts as an inverted box, so a frame that is all sky returns {640, 360, 0, 0}.
        int[] b = {640, 360, 0, 0};
        for (int y = 0; y < 360; y++) for (int x = 0; x < 640; x++)
            if (frame.getRGB(x, y) != SKY) b = new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x + 1), y + 1};
        return b;
    }

    @Test
    void panelIsSizedPlacedAndScaled() {
        Settings s = new Settings();
        // Effect rows are 14 px each: 2 effects take 28, and 5 take three rows (42) plus a 13 px
        // summary line.
        assertEquals(12 + 27 + 39 + 28, Overlay.panelHeight(s, 2));
        assertEquals(12 + 27 + 39 + 42 + 13, Overlay.panelHeight(s, 5));
        s.team = s.proximityVoice = true;
        s.hud = s.armor = s.effects = false;
        assertEquals(12 + 16 + 24, Overlay.panelHeight(s, 5));
        // The panel keeps a 6 px margin from the screen edge. On a 160 px wide screen it cannot
        // fit, and the result is 0.
        assertEquals(6, Overlay.anchoredX(640, 2, 2));
        assertEquals(640 - 166 - 6, Overlay.anchoredX(640, 3, 1.01F));
        assertEquals(0, Overlay.anchoredX(160, 1, 1));
        // At scale 1.5, a height of 100 becomes 150, placed 6 px above the bottom: 360 - 150 - 6.
        // A scaled height of 212 on a 200 px screen gives 0.
        assertEquals(6, Overlay.anchoredY(360, 1, 2, 100));
        assertEquals(360 - 150 - 6, Overlay.anchoredY(360, 2, 1.5F, 100));
        assertEquals(0, Overlay.anchoredY(200, 3, 2, 106));

        enterWorld(false);
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // With every section off in third person, nothing but sky is drawn, not even the
        // crosshair.
        assertArrayEquals(new int[] {640, 360, 0, 0}, drawn(mc.renderFrame()));
        S.hud = true;
        S.corner = 3;
        S.hudScale = 1.5F;
        // Corner 3 at scale 1.5 places the drawn box 6 px in from the right and bottom edges.
        assertArrayEquals(new int[] {640 - 246 - 6, 360 - 59 - 6, 640 - 6, 360 - 6}, drawn(mc.renderFrame()));
    }

    /** Each "dx,dy" from the centre has the colour. */
    static void at(BufferedImage frame, String points, int color) {
        for (String p : points.split(" ")) {
            String[] d = p.split(",");
            assertEquals(color, frame.getRGB(320 + Integer.parseInt(d[0]), 180 + Integer.parseInt(d[1])), p);
        }
    }

    @Test
    void crosshairStylesAtTheCentre() {
        LocalPlayer player = enterWorld(false);
        S.crosshair = false;
        // With the custom crosshair off, these points are drawn white, not in the CROSSHAIR
        // colour.
        at(mc.renderFrame(), "-4,0 0,-4 4,0", 0xFFFFFFFF);
        S.crosshair = true;
        String[] on = {"-6,0 -3,0 3,0 6,0 0,-6 0,6", "-1,-1 1,1 0,0", "-4,-4 4,-4 -4,4 4,4 0,-4 -4,0",
            "4,0 0,4 -4,0 0,-4", "-4,-4 -1,-4 -4,-1 4,4 1,4 4,1", "0,0 -8,-5"};
        String[] off = {"0,0 -2,0 -7,0", "2,0 -4,0", "0,0 -3,-3 5,0", "0,0 2,0", "0,0 -4,0 0,-4", "1,0 -1,0 -4,0"};
        // Styles 0 to 4 are set directly. Pass 5 instead clicks three cells in CrosshairEditor,
        // and on[5] and off[5] check the result.
        for (int style = 0; style < 6; style++) {
            if (style < 5) S.crosshairStyle = style;
            else {
                mc.gui.setScreen(new CrosshairEditor());
                for (int[] c : new int[][] {{323, 183}, {259, 143}, {340, 268}})
                    mc.gui.screen().mouseClicked(new MouseButtonEvent(c[0], c[1], 0), false);
                mc.gui.setScreen(null);
            }
            BufferedImage frame = mc.renderFrame();
            at(frame, on[style], VisualColor.CROSSHAIR.argb());
            at(frame, off[style], SKY);
        }
        // Resets the style for later tests, then checks that third person and spectator mode each
        // hide the style 0 points.
        S.crosshairStyle = 0;
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        at(mc.renderFrame(), on[0], SKY);
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        player.setSpectator(true);
        at(mc.renderFrame(), on[0], SKY);
    }

    @Test
    void hoveredActiveSlotIsHighlighted() {
        enterWorld(false);
        // A 176×166 container centred on 640×360 gives left 232 and top 97. The second slot is
        // inactive.
        var screen = new AbstractContainerScreen(Component.literal("Chest")) {};
        screen.slots.addAll(List.of(new Slot(8, 18), new Slot(30, 18)));
        screen.slots.get(1).active = false;
        mc.gui.setScreen(screen);
        int left = (640 - 176) / 2, top = (360 - 166) / 2, color = VisualColor.INVENTORY.argb();

        S.inventoryHighlight = true;
        // Hovering the active slot at (12, 22) colours the points (7,17), (24,34), (7,25) and
        // (24,25) in INVENTORY, and its inside is no longer 0xFF8B8B8B.
        mc.mouseX = left + 12;
        mc.mouseY = top + 22;
        BufferedImage frame = mc.renderFrame();
        assertTrue(frame.getRGB(left + 12, top + 22) != 0xFF8B8B8B);
        for (int[] p : new int[][] {{7, 17}, {24, 34}, {7, 25}, {24, 25}})
            assertEquals(color, frame.getRGB(left + p[0], top + p[1]));
        // The inactive slot gets no highlight, even when hovered.
        mc.mouseX = left + 34;
        frame = mc.renderFrame();
        assertEquals(0xFF8B8B8B, frame.getRGB(left + 34, top + 22));
        assertEquals(0xFFC6C6C6, frame.getRGB(left + 29, top + 17));
        // With the option off, the hovered active slot keeps its plain colours.
        S.inventoryHighlight = false;
        mc.mouseX = left + 12;
        frame = mc.renderFrame();
        assertEquals(0xFF8B8B8B, frame.getRGB(left + 12, top + 22));
        assertEquals(0xFFC6C6C6, frame.getRGB(left + 7, top + 17));
    }
}
