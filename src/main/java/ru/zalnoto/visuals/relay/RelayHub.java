/*
 * Keeps the members of one password-protected room and routes their messages: presence snapshots,
 * a player-name roster, voice groups and audio frames. All public methods are synchronized on the
 * hub, and the hub calls each peer's send callback while holding the lock. A peer joins, then has
 * each of its messages passed to receive, and is removed with leave. Any IOException from join or
 * receive is left to the caller. Audio goes either to mutually watching peers outside groups or to
 * members of the same voice group.
 */
package ru.zalnoto.visuals.relay;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class RelayHub {
    /**
     * Per-connection state, changed only under the hub's lock.
     */
    public final class Peer {
        final UUID id;
        final Consumer<byte[]> send;

        Wire.Presence presence;
        VoiceGroup group;
        String gameServer;
        String playerName;
        /**
         * The ids this peer wants presence for. Empty until a Watch message arrives.
         */
        Set<UUID> watch = Set.of();
        /**
         * Start of the current one-second rate window, within which audio and control messages are
         * counted.
         */
        long window = System.nanoTime();
        int audio;
        int control;

        private Peer(final Wire.Hello hello, final Consumer<byte[]> send) {
            this.id = hello.id();
            this.presence = hello.presence();
            this.send = send;
        }
    }

    private record GroupKey(String server, String name) {
    }

    /**
     * Groups are compared by identity. The password is set once by whoever created the group.
     */
    private record VoiceGroup(GroupKey key, byte[] password) {
    }

    /**
     * Holds at most one group per server and name. A group is removed when its last member leaves.
     */
    private final Map<GroupKey, VoiceGroup> groups = new HashMap<>();

    private final String room;
    private final byte[] password;
    /**
     * Insertion order makes snapshots and group member lists follow join order.
     */
    private final Map<UUID, Peer> peers = new LinkedHashMap<>();

    public RelayHub(final String room, final String password) {
        if (room.isBlank() || room.length() > 48 || password.isBlank() || password.length() > 128) {
            throw new IllegalArgumentException("Room/password required");
        }

        this.room = room;
        this.password = password.getBytes(StandardCharsets.UTF_8);
    }

    public synchronized Peer join(final Wire.Hello hello, final Consumer<byte[]> send) throws IOException {
        // The password bytes are compared with MessageDigest.isEqual.
        if (!room.equals(hello.room()) || !MessageDigest.isEqual(password, hello.password().getBytes(StandardCharsets.UTF_8))) {
            throw new IOException("Room or password mismatch");
        }

        // Allows at most 32 peers, and refuses a second connection with an id already present.
        if (peers.size() >= 32 || peers.containsKey(hello.id())) {
            throw new IOException("Room full or player already connected");
        }

        final Peer peer = new Peer(hello, send);
        peers.put(peer.id, peer);
        // The new peer gets its own snapshot here and another one from refresh, which updates
        // every peer.
        snapshot(peer);
        refresh();
        return peer;
    }

    public synchronized void leave(final Peer peer) {
        // Removes only when the id still maps to this exact Peer object, so a stale peer cannot
        // remove a newer one.
        if (peer != null && peers.remove(peer.id, peer)) {
            leaveGroup(peer);

            // The roster is resent only when a named player actually left.
            if (peer.playerName != null) {
                refreshRoster();
            }

            refresh();
        }
    }

    public synchronized int size() {
        return this.peers.size();
    }

    public synchronized void receive(final Peer peer, final Wire.Message message) throws IOException {
        // Also rejects a Peer object left over after leave.
        if (peer == null || peers.get(peer.id) != peer) {
            throw new IOException("Not joined");
        }

        final long now = System.nanoTime();

        // Windows are fixed, not sliding: the counters reset once at least one second has passed
        // since the window start. Example: the 66th audio frame or the 13th control message before
        // that point throws.
        if (now - peer.window >= 1_000_000_000L) {
            peer.window = now;
            peer.audio = 0;
            peer.control = 0;
        }

        if (message instanceof Wire.Audio audio) {
            if (++peer.audio > 65) {
                throw new IOException("Audio rate limit");
            }

            // Audio from a peer with voice off still counts toward the limit but is dropped.
            if (!peer.presence.voice()) {
                return;
            }

            // Encoded once, and the same bytes are handed to every listener.
            final byte[] frame = Wire.encode(new Wire.RemoteAudio(peer.id, audio.pcm()));

            for (final Peer other : peers.values()) {
                if (other != peer && other.presence.voice() && canHear(peer, other)) {
                    other.send.accept(frame);
                }
            }

            return;
        }

        if (++peer.control > 12) {
            throw new IOException("Control rate limit");
        }

        if (message instanceof Wire.Update update) {
            peer.presence = update.presence();
            refresh();
        } else if (message instanceof Wire.Watch watch) {
            // A watch change resends only this peer's snapshot. Other peers are unaffected.
            peer.watch = Set.copyOf(watch.ids());
            snapshot(peer);
        } else if (message instanceof Wire.PlayerName announcement) {
            announceName(peer, announcement.name());
        } else if (message instanceof Wire.GroupRequest group) {
            changeGroup(peer, group);
        } else {
            throw new IOException("Unexpected client message");
        }
    }

    private void announceName(final Peer peer, final String name) throws IOException {
        Wire.validatePlayerName(name);

        if (name.equals(peer.playerName)) {
            return;
        }

        peer.playerName = name;
        refreshRoster();
    }

    private void refreshRoster() {
        // Names are sorted case-insensitively, with natural order breaking ties such as Alex
        // before alex. Peers without a name are left out, and equal names are kept.
        final List<String> names = peers.values().stream()
                .map(peer -> peer.playerName)
                .filter(Objects::nonNull)
                .sorted(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()))
                .toList();

        try {
            final byte[] frame = Wire.encode(new Wire.PlayerRoster(names));

            for (final Peer peer : peers.values()) {
                // Only peers that have announced a name receive the roster.
                if (peer.playerName != null) {
                    peer.send.accept(frame);
                }
            }
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean canHear(final Peer speaker, final Peer listener) {
        // Outside groups, both peers must watch each other. If either is in a group, the other
        // must be in the very same group, so a grouped and an ungrouped peer never hear each
        // other.
        if (speaker.group == null && listener.group == null) {
            return listener.watch.contains(speaker.id) && speaker.watch.contains(listener.id);
        }

        return speaker.group == listener.group;
    }

    private void changeGroup(final Peer peer, final Wire.GroupRequest request) throws IOException {
        // Validation runs before any state change, so a bad request leaves the peer untouched.
        Wire.validateGroup(request);

        if (request.action() == Wire.GroupAction.LEAVE) {
            leaveGroup(peer);
            sendGroupState(peer, Wire.GroupResult.OK);
            return;
        }

        // The first create or join fixes the peer's game server for the rest of the connection. A
        // later request for another server throws.
        if (peer.gameServer == null) {
            peer.gameServer = request.server();
        }

        if (!peer.gameServer.equals(request.server())) {
            throw new IOException("Minecraft server changed");
        }

        // The same name on different servers gives different groups.
        final GroupKey key = new GroupKey(peer.gameServer, request.name());
        VoiceGroup group = groups.get(key);
        final byte[] password = request.password().getBytes(StandardCharsets.UTF_8);

        // Any action other than LEAVE and CREATE is handled as joining an existing group.
        if (request.action() == Wire.GroupAction.CREATE) {
            if (group != null) {
                sendGroupState(peer, Wire.GroupResult.EXISTS);
                return;
            }

            group = new VoiceGroup(key, password);
            groups.put(key, group);
        } else {
            if (group == null) {
                sendGroupState(peer, Wire.GroupResult.MISSING);
                return;
            }

            if (!MessageDigest.isEqual(group.password(), password)) {
                sendGroupState(peer, Wire.GroupResult.BAD_PASSWORD);
                return;
            }
        }

        // Rejoining the current group keeps the membership and only resends the group state.
        if (peer.group != group) {
            leaveGroup(peer);
            peer.group = group;
        }

        refreshGroup(group);
    }

    private void leaveGroup(final Peer peer) {
        final VoiceGroup group = peer.group;

        if (group == null) {
            return;
        }

        peer.group = null;

        // The peer's group was cleared above, so noneMatch tests whether any other member remains.
        if (peers.values().stream().noneMatch(other -> other.group == group)) {
            groups.remove(group.key());
        } else {
            refreshGroup(group);
        }
    }

    private void refreshGroup(final VoiceGroup group) {
        for (final Peer peer : peers.values()) {
            if (peer.group == group) {
                sendGroupState(peer, Wire.GroupResult.OK);
            }
        }
    }

    private void sendGroupState(final Peer peer, final Wire.GroupResult result) {
        final VoiceGroup group = peer.group;
        // The list excludes the receiving peer. An empty name and an empty list mean the peer is
        // in no group.
        final List<UUID> peersInGroup = group == null
                ? List.of()
                : peers.values().stream()
                .filter(other -> other != peer && other.group == group)
                .map(other -> other.id)
                .toList();

        try {
            peer.send.accept(Wire.encode(new Wire.GroupState(
                    result,
                    group == null ? "" : group.key().name(),
                    peersInGroup
            )));
        } catch (final IOException e) {
            // Encoding failures are rethrown unchecked, because these helpers declare no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    private void refresh() {
        for (final Peer peer : peers.values()) {
            snapshot(peer);
        }
    }

    private void snapshot(final Peer peer) {
        final Map<UUID, Wire.Presence> visible = new LinkedHashMap<>();

        // Only watched peers other than the receiver appear, in join order.
        for (final Peer other : peers.values()) {
            if (other != peer && peer.watch.contains(other.id)) {
                visible.put(other.id, other.presence);
            }
        }

        try {
            peer.send.accept(Wire.encode(new Wire.Snapshot(visible)));
        } catch (final IOException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
