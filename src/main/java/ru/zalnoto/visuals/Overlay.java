/*
 * Renders a corner-anchored status panel and an optional custom crosshair onto the GUI each time
 * draw is called. panelHeight adds up the pixel heights of the enabled sections. anchoredX and
 * anchoredY turn a corner index and a scale into a top-left position. draw translates and scales
 * the pose, then hands off to drawHud. drawHud walks a running y down from 6 through the status,
 * armor, team, effects and voice sections, advancing it by the same amounts panelHeight counts, so
 * any change to one section's height must be made in both places.
 */
package ru.zalnoto.visuals;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class Overlay {
    /**
     * Unscaled panel width in GUI pixels; drawHud and drawArmor lay out all content inside it, and
     * the anchor helpers multiply it by the scale.
     */
    public static final int PANEL_WIDTH = 164;
    private static final int INSET = 8;
    private static final EquipmentSlot[] ARMOR_SLOTS = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
    /**
     * Indexed in parallel with ARMOR_SLOTS, so both arrays must keep the same order and length.
     */
    private static final String[] ARMOR_LABELS = { "ШЛЕМ", "ГРУДЬ", "НОГИ", "СТУПНИ" };

    /**
     * Starts from 12 pixels of padding and adds each enabled section's height; the effects section
     * holds at most three 14-pixel rows plus a 13-pixel overflow line. With every section on and 5
     * effects: 12 + 16 + 27 + 39 + 24 + 3 * 14 + 13 = 173.
     */
    public static int panelHeight(Settings settings, int effects) {
        return 12 + (settings.proximityVoice ? 16 : 0) + (settings.hud ? 27 : 0) + (settings.armor ? 39 : 0) + (settings.team ? 24 : 0) + (settings.effects ? Math.min(3, effects) * 14 + (effects > 3 ? 13 : 0) : 0);
    }

    /**
     * Even corner indices pin the panel 6 pixels from the left edge, and odd ones 6 pixels from
     * the right, using the scaled width rounded up. Width 480 at scale 1.5 gives 480 - 246 - 6 =
     * 228. The result is clamped at 0, so a panel wider than the screen starts at the left edge.
     */
    public static int anchoredX(int screenWidth, int corner, float scale) {
        return Math.max(0, corner % 2 == 0 ? 6 : screenWidth - (int) Math.ceil(PANEL_WIDTH * scale) - 6);
    }

    /**
     * Corners 0 and 1 are top and 2 and 3 are bottom; for bottom corners the scaled panel height
     * is subtracted so the lower edge sits 6 pixels above the screen bottom, again clamped at 0.
     */
    public static int anchoredY(int screenHeight, int corner, float scale, int panelHeight) {
        return Math.max(0, corner < 2 ? 6 : screenHeight - (int) Math.ceil(panelHeight * scale) - 6);
    }

    public static int hudX(int screenWidth) {
        Settings settings = Client.SETTINGS;
        return anchoredX(screenWidth, settings.corner, settings.hudScale);
    }

    /**
     * Uses the live effect count so the height matches what draw will lay out; with no player it
     * counts zero effects.
     */
    public static int hudY(int screenHeight) {
        Minecraft client = Minecraft.getInstance();
        Settings settings = Client.SETTINGS;
        return anchoredY(screenHeight, settings.corner, settings.hudScale, panelHeight(settings, client.player == null ? 0 : client.player.getActiveEffects().size()));
    }

    public static void draw(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Both the panel and the crosshair read player state, so nothing is drawn outside a world.
        if (client.player == null || client.level == null) return;
        Settings settings = Client.SETTINGS;
        int height = panelHeight(settings, client.player.getActiveEffects().size());
        // A height of exactly 12 means no section adds any height, including the effects-only case
        // with no active effects, so the empty background is skipped.
        if (height > 12) {
            var pose = graphics.pose();
            // Translating before scaling keeps the corner position in screen pixels while drawHud
            // works in unscaled panel-local coordinates; the pop restores the pose before the
            // crosshair is drawn.
            pose.pushMatrix();
            pose.translate(hudX(graphics.guiWidth()), anchoredY(graphics.guiHeight(), settings.corner, settings.hudScale, height));
            pose.scale(settings.hudScale, settings.hudScale);
            drawHud(graphics, client, settings, height);
            pose.popMatrix();
        }

        // The crosshair is centred on the GUI middle and drawn only in first person, never for
        // spectators.
        if (settings.crosshair && client.options.getCameraType().isFirstPerson() && !client.player.isSpectator()) {
            int x = graphics.guiWidth() / 2;
            int y = graphics.guiHeight() / 2;
            int size = settings.crosshairSize;
            int gap = settings.crosshairGap;
            // Style values outside 0 to 5 match no case and draw no crosshair.
            switch (settings.crosshairStyle) {
                case 0 -> {
                    // Draws four one-pixel arms, each size pixels long, leaving gap pixels free
                    // beside the centre pixel. With size 4 and gap 2, the left arm covers x-6 to
                    // x-3 and the right arm covers x+3 to x+6.
                    graphics.fill(x - size - gap, y, x - gap, y + 1, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x + gap + 1, y, x + size + gap + 1, y + 1, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x, y - size - gap, x + 1, y - gap, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x, y + gap + 1, x + 1, y + size + gap + 1, VisualColor.CROSSHAIR.argb());
                }
                // A solid 3 by 3 dot centred on the middle pixel.
                case 1 -> graphics.fill(x - 1, y - 1, x + 2, y + 2, VisualColor.CROSSHAIR.argb());
                case 2 -> {
                    // Outline of a square reaching size pixels out from the centre on every side.
                    graphics.fill(x - size, y - size, x + size + 1, y - size + 1, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x - size, y + size, x + size + 1, y + size + 1, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x - size, y - size, x - size + 1, y + size, VisualColor.CROSSHAIR.argb());
                    graphics.fill(x + size, y - size, x + size + 1, y + size, VisualColor.CROSSHAIR.argb());
                }
                case 3 -> {
                    // Forty single pixels spaced 9 degrees apart on a circle of radius size; the
                    // int cast truncates toward zero, so the points are not perfectly symmetric.
                    for (int i = 0; i < 40; i++) {
                        double angle = i * Math.PI / 20.0;
                        int px = x + (int) (Math.cos(angle) * size);
                        int py = y + (int) (Math.sin(angle) * size);
                        graphics.fill(px, py, px + 1, py + 1, VisualColor.CROSSHAIR.argb());
                    }
                }
                case 4 -> {
                    // Draws one bracket per diagonal corner at distance size, each with a
                    // horizontal and a vertical arm four pixels long pointing back toward the
                    // centre. min and max order the fill edges whichever sign the corner has.
                    for (int xs : new int[] { -1, 1 })
                        for (int ys : new int[] { -1, 1}) {
                            int cx = x + xs * size;
                            int cy = y + ys * size;
                            graphics.fill(Math.min(cx, cx - xs * 3), cy, Math.max(cx, cx - xs * 3) + 1, cy + 1, VisualColor.CROSSHAIR.argb());
                            graphics.fill(cx, Math.min(cy, cy - ys * 3), cx + 1, Math.max(cy, cy - ys * 3) + 1, VisualColor.CROSSHAIR.argb());
                        }
                }
                case 5 -> {
                    String pixels = settings.crosshairPixels;
                    // Reads the string as a 16-wide grid centred on the middle, drawing a block
                    // for every '1' and skipping any other character; each cell is size/4 pixels,
                    // at least 1. With size 8 the cell is 2 pixels, and index 17 (column 1, row 1)
                    // lands at (x-14, y-14).
                    int scale = Math.max(1, size / 4);
                    for (int i = 0; i < pixels.length(); i++) {
                        if (pixels.charAt(i) != '1') continue;
                        int px = x + ((i % 16) - 8) * scale;
                        int py = y + ((i / 16) - 8) * scale;
                        graphics.fill(px, py, px + scale, py + scale, VisualColor.CROSSHAIR.argb());
                    }
                }
            }
        }
    }

    private static void drawHud(GuiGraphicsExtractor graphics, Minecraft client, Settings settings, int height) {
        VisualColor hud = VisualColor.HUD;
        // The background spans the full computed height before any section draws on top of it.
        Theme.hologram(graphics, 0, 0, PANEL_WIDTH, height, 4, hud);
        int textColor = VisualColor.HUD_TEXT.argb();
        int y = 6;
        if (settings.hud) {
            Theme.text(graphics, "ZALNOTO", INSET, y, textColor);
            String fps = client.getFps() + " FPS";
            // Right-aligned by subtracting the rendered text width from the inner right edge.
            Theme.text(graphics, fps, PANEL_WIDTH - INSET - client.font.width(fps), y, hud.argb());
            BlockPos pos = client.player.blockPosition();
            String xyz = "XYZ " + pos.getX() + " / " + pos.getY() + " / " + pos.getZ();
            // Coordinates are cut to the 148-pixel inner width so large values never run past the
            // panel.
            Theme.text(graphics, client.font.plainSubstrByWidth(xyz, PANEL_WIDTH - INSET * 2), INSET, y + 13, textColor);
            y += 27;
        }
        if (settings.armor) {
            drawArmor(graphics, client, y, textColor);
            y += 39;
        }
        if (settings.team) {
            VisualColor team = VisualColor.TEAM;
            // heads and names are parallel arrays, both indexed by selectedHead.
            String[] heads = { "zalnoto", "ivan1111", "kestrel" };
            String[] names = { "ZalnoTo", "Иван", "Kestrel" };
            graphics.fill(INSET - 1, y - 1, INSET + 17, y + 17, team.withAlpha(120));
            Theme.head(graphics, heads[settings.selectedHead], INSET, y);
            Theme.text(graphics, names[settings.selectedHead], 30, y + 4, team.argb());
            Theme.text(graphics, "G J K", PANEL_WIDTH - INSET - 26, y + 4, textColor);
            y += 24;
        }
        if (settings.effects) {
            VisualColor potions = VisualColor.POTIONS;
            int shown = 0;
            for (MobEffectInstance effect : client.player.getActiveEffects()) {
                // The post-increment lets three effects through and breaks on the fourth, matching
                // the three rows panelHeight reserves.
                if (shown++ >= 3) break;
                // Duration is in ticks at 20 per second, so 1250 ticks is 62 seconds and formats
                // as 1:02. Locale.ROOT keeps the digits independent of the user's locale.
                int seconds = Math.max(0, effect.getDuration() / 20);
                String duration = effect.isInfiniteDuration() ? "∞" : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
                // The amplifier is zero-based, so it is shown plus one.
                String label = effect.getEffect().value().getDisplayName().getString() + " " + (effect.getAmplifier() + 1);
                int durationX = PANEL_WIDTH - INSET - client.font.width(duration);
                graphics.fill(INSET, y, INSET + 2, y + 9, potions.withAlpha(170));
                // The name is trimmed to end 10 pixels before the right-aligned duration so the
                // two never overlap.
                Theme.text(graphics, client.font.plainSubstrByWidth(label, durationX - INSET - 10), INSET + 5, y, textColor);
                Theme.text(graphics, duration, durationX, y, potions.argb());
                y += 14;
            }
            // Counts every active effect beyond the three rows, matching the 13-pixel overflow
            // line panelHeight adds when more than three are active.
            int hidden = client.player.getActiveEffects().size() - 3;
            if (hidden > 0) {
                Theme.text(graphics, "Ещё эффектов " + hidden, INSET, y, textColor);
                y += 13;
            }
        }
        if (settings.proximityVoice) {
            VisualColor voice = VisualColor.VOICE;
            boolean talking = VoiceChat.transmitting();
            // Without a connection, the voice status is replaced by a fixed fallback label; the
            // square indicator is fully opaque only while transmitting.
            String label = SocialClient.connected() ? VoiceChat.status() : "ГОЛОС • нет связи";
            graphics.fill(INSET, y + 2, INSET + 4, y + 6, voice.withAlpha(talking ? 255 : 125));
            Theme.text(graphics, client.font.plainSubstrByWidth(label, PANEL_WIDTH - INSET * 2 - 8), INSET + 8, y, voice.argb());
        }
    }

    private static void drawArmor(GuiGraphicsExtractor graphics, Minecraft client, int y, int textColor) {
        VisualColor armor = VisualColor.ARMOR;
        Theme.text(graphics, "БРОНЯ", INSET, y, armor.argb());
        graphics.fill(INSET + 36, y + 4, PANEL_WIDTH - INSET, y + 5, armor.withAlpha(100));
        // Splits the 148-pixel inner width into four 37-pixel cells, each card 34 pixels wide with
        // a 3-pixel gap.
        int cell = (PANEL_WIDTH - INSET * 2) / ARMOR_SLOTS.length;
        int width = cell - 3;
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            int x = INSET + i * cell;
            ItemStack stack = client.player.getItemBySlot(ARMOR_SLOTS[i]);
            double fill = 0.0;
            // Fraction of durability left, clamped to 0 to 1. An item without durability counts as
            // full, and an empty slot counts as zero and shows a dash instead of a percent. 100
            // damage out of 400 gives 0.75, shown as 75%.
            if (!stack.isEmpty()) fill = stack.isDamageableItem() ? Math.clamp(1.0 - (double) stack.getDamageValue() / stack.getMaxDamage(), 0.0, 1.0) : 1.0;
            int percent = (int) Math.round(fill * 100.0);
            graphics.fillGradient(x - 1, y + 10, x + width, y + 37, armor.withAlpha(34), armor.withAlpha(9));
            Theme.text(graphics, ARMOR_LABELS[i], x, y + 12, textColor);
            Theme.text(graphics, stack.isEmpty() ? "—" : percent + "%", x, y + 23, armor.argb());
            // The bar is drawn as 5-pixel segments every 6 pixels, each first in the dim track
            // colour and then overdrawn in full colour up to the filled width. At 0.75, filled is
            // round(34 * 0.75) = 26, so the segments at 0, 6, 12 and 18 are full and the one at 24
            // is lit for 2 pixels.
            int filled = (int) Math.round(width * fill);
            for (int cursor = 0; cursor < width; cursor += 6) {
                int end = Math.min(cursor + 5, width);
                graphics.fill(x + cursor, y + 33, x + end, y + 36, armor.withAlpha(48));
                if (filled > cursor) graphics.fill(x + cursor, y + 33, x + Math.min(filled, end), y + 36, armor.argb());
            }
        }
    }

}
