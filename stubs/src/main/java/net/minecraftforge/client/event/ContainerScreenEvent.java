// Stand-in for Forge: container screen events.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ContainerScreenEvent {
    private ContainerScreenEvent() {
    }

    public static final class Render {
        private Render() {
        }

        /** Posted while a container screen draws, with the pose at the container's corner. */
        public static final class Foreground {
            public static final EventBus<Foreground> BUS = EventBus.create();
            private final AbstractContainerScreen screen;
            private final GuiGraphicsExtractor graphics;
            private final int mouseX, mouseY;

            public Foreground(AbstractContainerScreen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                this.screen = screen;
                this.graphics = graphics;
                this.mouseX = mouseX;
                this.mouseY = mouseY;
            }

            public AbstractContainerScreen getContainerScreen() {
                return screen;
            }

            public GuiGraphicsExtractor getGuiGraphics() {
                return graphics;
            }

            public int getMouseX() {
                return mouseX;
            }

            public int getMouseY() {
                return mouseY;
            }
        }
    }
}
