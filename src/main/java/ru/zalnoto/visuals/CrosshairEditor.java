/*
 * Lets the player draw a 16×16 custom crosshair and store it in the settings. The grid loads from
 * crosshairPixels, a string where '1' marks a lit cell. Mouse clicks and drags set or clear cells
 * according to the button last pressed. Saving writes back 256 characters, sets crosshairStyle to
 * 5, turns the crosshair on and returns to VisualsScreen.
 */
package ru.zalnoto.visuals;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class CrosshairEditor extends Screen {
    /**
     * Row-major cells: index y * 16 + x.
     */
    private final boolean[] pixels = new boolean[256];
    /**
     * Set on each click and kept for the drags that follow it.
     */
    private boolean paint = true;

    public CrosshairEditor() {
        super(Component.literal("Редактор прицела"));
        String current = Client.SETTINGS.crosshairPixels;
        // Characters other than '1' read as off; a shorter string leaves the remaining cells off.
        for (int i = 0; i < current.length(); i++) {
            pixels[i] = current.charAt(i) == '1';
        }
    }

    @Override
    protected void init() {
        // The left button clears every cell; nothing is saved until the save button is pressed.
        addRenderableWidget(Button.builder(Component.literal("Очистить"), button -> Arrays.fill(pixels, false))
                .bounds(width / 2 - 110, height / 2 + 78, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Сохранить"), button -> {
            StringBuilder bits = new StringBuilder();
            for (boolean pixel : pixels) bits.append(pixel ? '1' : '0');
            Client.SETTINGS.crosshairPixels = bits.toString();
            Client.SETTINGS.crosshairStyle = 5;
            Client.SETTINGS.crosshair = true;
            Client.SETTINGS.save();
            onClose();
        }).bounds(width / 2 + 10, height / 2 + 78, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Theme.panel(graphics, width / 2 - 122, height / 2 - 96, 244, 200);
        Theme.text(graphics, "Свой прицел • ЛКМ рисовать / ПКМ стирать", width / 2 - 115, height / 2 - 84, Theme.GREEN);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                // Cells are placed every 8 pixels but filled 7 wide, leaving a 1-pixel gap in a
                // 128-pixel grid centred on screen.
                int left = width / 2 - 64 + x * 8;
                int top = height / 2 - 64 + y * 8;
                graphics.fill(left, top, left + 7, top + 7,
                        pixels[y * 16 + x] ? VisualColor.CROSSHAIR.argb() : 0xFF284034);
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private boolean draw(MouseButtonEvent event) {
        // Example: with width 400 the grid starts at 136, so a click at x 150 gives floor(14 / 8)
        // = 1.
        int x = (int) Math.floor((event.x() - (width / 2 - 64)) / 8.0D);
        int y = (int) Math.floor((event.y() - (height / 2 - 64)) / 8.0D);
        // Points outside the grid return false so the click can reach the buttons.
        if (x < 0 || y < 0 || x > 15 || y > 15) return false;
        pixels[y * 16 + x] = paint;
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left button draws, right button erases.
        paint = event.button() != 1;
        return draw(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drags reuse the paint mode of the last click.
        return draw(event) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public void onClose() {
        // Closing returns to VisualsScreen instead of leaving the menu.
        minecraft.gui.setScreen(new VisualsScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
