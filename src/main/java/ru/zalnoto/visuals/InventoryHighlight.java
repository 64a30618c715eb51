/*
 * Draws a highlight over the active container slot under the mouse when the setting is on: a
 * translucent 16x16 fill plus a one-pixel outline that frames the slot as 18x18.
 */
package ru.zalnoto.visuals;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;

public final class InventoryHighlight {
    private InventoryHighlight() {}

    public static void draw(ContainerScreenEvent.Render.Foreground event) {
        if (!Client.SETTINGS.inventoryHighlight) {
            return;
        }
        Slot slot = event.getContainerScreen().getSlotUnderMouse();
        if (slot == null || !slot.isActive()) {
            return;
        }
        GuiGraphicsExtractor graphics = event.getGuiGraphics();
        int x = slot.x, y = slot.y;
        // Alpha 72 keeps the item visible, and the four fills after it are the top, bottom, left
        // and right border lines.
        graphics.fill(x, y, x + 16, y + 16, VisualColor.INVENTORY.withAlpha(72));
        graphics.fill(x - 1, y - 1, x + 17, y, VisualColor.INVENTORY.argb());
        graphics.fill(x - 1, y + 16, x + 17, y + 17, VisualColor.INVENTORY.argb());
        graphics.fill(x - 1, y, x, y + 16, VisualColor.INVENTORY.argb());
        graphics.fill(x + 16, y, x + 17, y + 16, VisualColor.INVENTORY.argb());
    }
}
