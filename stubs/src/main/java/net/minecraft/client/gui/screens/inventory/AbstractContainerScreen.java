// Stand-in for Minecraft's client: a container screen with slots; it posts Forge's foreground event while it draws.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;

public abstract class AbstractContainerScreen extends Screen {
    public final List<Slot> slots = new ArrayList<>();
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;
    private Slot hoveredSlot;

    protected AbstractContainerScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public Slot getSlotUnderMouse() {
        return hoveredSlot;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        super.extractRenderState(graphics, mouseX, mouseY, a);
        hoveredSlot = null;
        var pose = graphics.pose();
        pose.pushMatrix();
        // Slots and the foreground are drawn relative to the container's corner.
        pose.translate(leftPos, topPos);
        for (Slot slot : slots) {
            // Slots are drawn as plain grey squares, with no items or hover highlight as the
            // game's screen draws them.
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0xFF8B8B8B);
            int x = mouseX - leftPos, y = mouseY - topPos;
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) hoveredSlot = slot;
        }
        ContainerScreenEvent.Render.Foreground.BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        pose.popMatrix();
    }
}
