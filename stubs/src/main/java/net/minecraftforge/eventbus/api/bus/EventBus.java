// Stand-in for Forge: one bus per event type, as each event's static BUS.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public static <T> EventBus<T> create() {
        return new EventBus<>();
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public T post(T event) {
        for (Consumer<T> listener : listeners) listener.accept(event);
        return event;
    }
}
