// Stand-in for Forge: the client tick events.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {
    }

    public static final class ClientTickEvent {
        private ClientTickEvent() {
        }

        /** Posted at the end of every client tick. */
        public static final class Post {
            public static final EventBus<Post> BUS = EventBus.create();
        }
    }
}
