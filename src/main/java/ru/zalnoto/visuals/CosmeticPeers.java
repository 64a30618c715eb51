/*
 * Caches the cosmetic selections reported for other players, keyed by UUID, behind one static
 * lock. Any call with a different session object (compared by reference) clears the cache. Entries
 * are dropped when their flags are zero, when the oldest inserted key is evicted at 128, or when
 * snapshot finds them expired.
 */
package ru.zalnoto.visuals;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bounded per-session cache of the cosmetic selections received from other players.
 * Entries expire after a fixed time and the whole cache is reset when the session changes.
 */
public final class CosmeticPeers {
    private record Entry(CosmeticState state, long expires) {}

    /**
     * Thirty seconds in nanoseconds; now is expected on the System.nanoTime scale.
     */
    private static final long TTL_NANOS = 30L * 1_000_000_000L;
    private static final int MAX_PEERS = 128;
    private static final Map<UUID, Entry> entries = new LinkedHashMap<>();
    private static Object session;

    private static void session(Object s) {
        if (session != s) {
            entries.clear();
            session = s;
        }
    }

    public static synchronized void update(Object s, UUID id, CosmeticState state, long now) {
        if (s == null || id == null || state == null) {
            return;
        }
        session(s);
        if (state.flags() == 0) {
            entries.remove(id);
            return;
        }
        if (!entries.containsKey(id) && entries.size() >= MAX_PEERS) {
            // LinkedHashMap keeps insertion order, so the first key is the earliest added.
            entries.remove(entries.keySet().iterator().next());
        }
        // Re-sending a peer refreshes its expiry without changing its eviction position.
        entries.put(id, new Entry(state, now + TTL_NANOS));
    }

    public static synchronized void replace(Object s, Map<UUID, CosmeticState> states, long now) {
        session(s);
        entries.clear();
        // update takes the same reentrant lock and skips null ids or states.
        states.forEach((id, state) -> update(s, id, state, now));
    }

    public static synchronized Map<UUID, CosmeticState> snapshot(Object s, long now) {
        session(s);
        // Comparing by subtraction keeps expiry correct across nanoTime wraparound.
        entries.values().removeIf(entry -> now - entry.expires >= 0L);
        HashMap<UUID, CosmeticState> out = new HashMap<>();
        entries.forEach((id, entry) -> out.put(id, entry.state()));
        return Map.copyOf(out);
    }

    private CosmeticPeers() {}
}
