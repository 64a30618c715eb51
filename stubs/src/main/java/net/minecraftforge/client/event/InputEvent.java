// Stand-in for Forge: input events.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class InputEvent {
    private InputEvent() {
    }

    /** A key that no screen took; action 0 release, 1 press, 2 repeat. */
    public static final class Key {
        public static final EventBus<Key> BUS = EventBus.create();
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getScanCode() {
            return scanCode;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }
}
