// Stand-in for Forge: screen events.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ScreenEvent {
    private ScreenEvent() {
    }

    public static final class Init {
        private Init() {
        }

        /** Posted after a screen is set and initialised; listeners may add widgets to it. */
        public static final class Post {
            public static final EventBus<Post> BUS = EventBus.create();
            private final Screen screen;
            private final Consumer<AbstractWidget> add;

            public Post(Screen screen, Consumer<AbstractWidget> add) {
                this.screen = screen;
                this.add = add;
            }

            public Screen getScreen() {
                return screen;
            }

            public void addListener(AbstractWidget widget) {
                add.accept(widget);
            }
        }
    }
}
