/*
 * Converts relay messages to and from single binary packets: one type byte followed by fields
 * written with DataOutputStream, so numbers are big-endian and strings carry writeUTF's two-byte
 * length prefix. encode checks each message's limits, writes the type code and fields, then
 * rejects output over MAX_PACKET. decode checks the packet size, dispatches on the type byte,
 * reapplies the same limits and rejects leftover bytes. The paired private helpers for UUIDs,
 * presence and PCM are used in both directions, so the field layout stays symmetric.
 */
package ru.zalnoto.visuals.relay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.zalnoto.visuals.CosmeticState;

public final class Wire {
    /**
     * Upper bound on a whole packet, type byte included; encode enforces it after writing and
     * decode before reading.
     */
    public static final int MAX_PACKET = 8192;
    /**
     * Audio frames have a fixed size and no length prefix, so both directions move exactly this
     * many bytes.
     */
    public static final int PCM_BYTES = 640;
    /**
     * Shared limit for Watch ids and Snapshot peers; it stays below 256, so the count fits the
     * single unsigned byte written before the list.
     */
    public static final int MAX_WATCH = 64;

    public sealed interface Message
            permits Hello, Update, Watch, Audio, Snapshot, RemoteAudio, GroupRequest, GroupState,
            PlayerName, PlayerRoster {}

    /**
     * Serialized as three bytes: the cosmetic flags byte, the head byte and the voice boolean.
     */
    public record Presence(CosmeticState cosmetic, boolean voice) {}

    public record Hello(UUID id, String room, String password, Presence presence) implements Message {}

    public record Update(Presence presence) implements Message {}

    public record Watch(List<UUID> ids) implements Message {}

    public record Audio(byte[] pcm) implements Message {}

    public record Snapshot(Map<UUID, Presence> peers) implements Message {}

    public record RemoteAudio(UUID id, byte[] pcm) implements Message {}


    public enum GroupAction { CREATE, JOIN, LEAVE }

    public enum GroupResult { OK, EXISTS, MISSING, BAD_PASSWORD }

    public record GroupRequest(
            GroupAction action,
            String server,
            String name,
            String password
    ) implements Message {}

    public record GroupState(
            GroupResult result,
            String name,
            List<UUID> members
    ) implements Message {}


    public record PlayerName(String name) implements Message {}

    public record PlayerRoster(List<String> names) implements Message {}


    /**
     * A UUID takes 16 bytes, most significant half first; the reader below reads the halves in the
     * same order.
     */
    private static void uuid(DataOutputStream out, UUID id) throws IOException {
        out.writeLong(id.getMostSignificantBits());
        out.writeLong(id.getLeastSignificantBits());
    }

    private static UUID uuid(DataInputStream in) throws IOException {
        return new UUID(in.readLong(), in.readLong());
    }

    private static void presence(DataOutputStream out, Presence presence) throws IOException {
        // writeByte keeps only the low eight bits and the reader reads them back unsigned, so only
        // values 0 to 255 survive a round trip.
        out.writeByte(presence.cosmetic().flags());
        out.writeByte(presence.cosmetic().head());
        out.writeBoolean(presence.voice());
    }

    private static Presence presence(DataInputStream in) throws IOException {
        // Any IllegalArgumentException from building the cosmetic state is caught in decode and
        // rethrown as an IOException.
        return new Presence(new CosmeticState(in.readUnsignedByte(), in.readUnsignedByte()), in.readBoolean());
    }

    /**
     * The limit is checked on the decoded string's char length after the whole string has been
     * read, not on its encoded byte count.
     */
    private static String text(DataInputStream in, int max) throws IOException {
        String value = in.readUTF();
        if (value.length() > max) throw new IOException("Text too long");
        return value;
    }

    public static byte[] encode(Message message) throws IOException {
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        if (message instanceof Hello hello) {
            // The room must be non-blank and at most 48 chars, and the password at most 128;
            // decode reads these with the same 48 and 128 limits.
            if (hello.room().isBlank() || hello.room().length() > 48 || hello.password().length() > 128) {
                throw new IOException("Invalid room");
            }
            out.writeByte(1);
            uuid(out, hello.id());
            out.writeUTF(hello.room());
            out.writeUTF(hello.password());
            presence(out, hello.presence());
        } else if (message instanceof Update update) {
            out.writeByte(2);
            presence(out, update.presence());
        } else if (message instanceof Watch watch) {
            if (watch.ids().size() > MAX_WATCH) throw new IOException("Too many watched players");
            out.writeByte(3);
            // The size check above guarantees the count fits in one byte.
            out.writeByte(watch.ids().size());
            for (UUID id : watch.ids()) uuid(out, id);
        } else if (message instanceof Audio audio) {
            out.writeByte(4);
            pcm(out, audio.pcm());
        } else if (message instanceof Snapshot snapshot) {
            if (snapshot.peers().size() > MAX_WATCH) throw new IOException("Snapshot too large");
            out.writeByte(10);
            out.writeByte(snapshot.peers().size());
            for (var entry : snapshot.peers().entrySet()) {
                uuid(out, entry.getKey());
                presence(out, entry.getValue());
            }
        } else if (message instanceof RemoteAudio audio) {
            out.writeByte(11);
            uuid(out, audio.id());
            pcm(out, audio.pcm());
        } else if (message instanceof GroupRequest request) {
            validateGroup(request);
            out.writeByte(5);
            // Actions and results travel as ordinals read back through readEnum, so reordering the
            // enum constants changes the wire format.
            out.writeByte(request.action().ordinal());
            out.writeUTF(request.server());
            out.writeUTF(request.name());
            out.writeUTF(request.password());
        } else if (message instanceof GroupState state) {
            // Name and member count share the limit of 32 that decode applies to this message.
            if (state.name().length() > 32 || state.members().size() > 32) {
                throw new IOException("Invalid group state");
            }
            out.writeByte(12);
            out.writeByte(state.result().ordinal());
            out.writeUTF(state.name());
            out.writeByte(state.members().size());
            for (UUID id : state.members()) uuid(out, id);
        } else if (message instanceof PlayerName name) {
            validatePlayerName(name.name());
            out.writeByte(6);
            out.writeUTF(name.name());
        } else if (message instanceof PlayerRoster roster) {
            // Each name is validated as it is written, so a bad name part way through the list
            // aborts the whole encode.
            if (roster.names().size() > 32) throw new IOException("Player roster limit");
            out.writeByte(13);
            out.writeByte(roster.names().size());
            for (String name : roster.names()) {
                validatePlayerName(name);
                out.writeUTF(name);
            }
        } else {
            throw new IOException("Unknown message");
        }
        // The size check runs on the flushed buffer. For example, a full roster of 32 names of 64
        // chars, each up to 3 bytes plus a 2-byte prefix, totals 2 + 32 × 194 = 6210 bytes, which
        // is under the limit.
        out.flush();
        if (bytes.size() > MAX_PACKET) throw new IOException("Packet too large");
        return bytes.toByteArray();
    }

    /**
     * A name is rejected if it is blank, longer than 64 chars, contains the section sign or
     * contains any ISO control code point.
     */
    static void validatePlayerName(String name) throws IOException {
        if (name.isBlank() || name.length() > 64 || name.indexOf('§') >= 0
                || name.codePoints().anyMatch(Character::isISOControl)) {
            throw new IOException("Invalid player name");
        }
    }

    /**
     * The length cap is applied while reading and the full name rules afterwards, the same rules
     * encode uses.
     */
    private static String playerName(DataInputStream in) throws IOException {
        String name = text(in, 64);
        validatePlayerName(name);
        return name;
    }


    /**
     * LEAVE must carry three empty strings. Other actions need a non-blank server of at most 128
     * chars, a non-blank name of at most 32 chars with no leading or trailing whitespace (" team"
     * fails because strip gives "team"), and a non-blank password of at most 64 chars.
     */
    static void validateGroup(GroupRequest request) throws IOException {
        if (request.action() == GroupAction.LEAVE) {
            if (!request.server().isEmpty() || !request.name().isEmpty() || !request.password().isEmpty()) {
                throw new IOException("Unexpected leave parameters");
            }
            return;
        }
        if (request.server().isBlank() || request.server().length() > 128
                || request.name().isBlank() || request.name().length() > 32
                || !request.name().equals(request.name().strip())
                || request.password().isBlank() || request.password().length() > 64) {
            throw new IOException("Invalid voice group");
        }
    }

    /**
     * The ordinal is read as 0 to 255, so any value past the last constant is rejected instead of
     * causing an index error.
     */
    private static <T extends Enum<T>> T readEnum(DataInputStream in, T[] values) throws IOException {
        int ordinal = in.readUnsignedByte();
        if (ordinal >= values.length) throw new IOException("Invalid group action/result");
        return values[ordinal];
    }

    private static void pcm(DataOutputStream out, byte[] data) throws IOException {
        if (data.length != PCM_BYTES) throw new IOException("Invalid PCM frame");
        out.write(data);
    }

    private static byte[] pcm(DataInputStream in) throws IOException {
        // readNBytes returns fewer bytes when the packet ends early, which is reported as end of
        // stream.
        byte[] data = in.readNBytes(PCM_BYTES);
        if (data.length != PCM_BYTES) throw new EOFException();
        return data;
    }

    public static Message decode(byte[] packet) throws IOException {
        // Empty and oversized packets are rejected before any byte is read.
        if (packet.length < 1 || packet.length > MAX_PACKET) throw new IOException("Invalid packet size");
        try {
            var in = new DataInputStream(new ByteArrayInputStream(packet));
            // Each case reads fields in the order encode writes them, relying on Java's
            // left-to-right evaluation of constructor arguments. A packet that ends early surfaces
            // as EOFException from the stream.
            Message message = switch (in.readUnsignedByte()) {
                case 1 -> new Hello(uuid(in), text(in, 48), text(in, 128), presence(in));
                case 2 -> new Update(presence(in));
                case 3 -> {
                    int count = in.readUnsignedByte();
                    if (count > MAX_WATCH) throw new IOException("Watch limit");
                    var ids = new ArrayList<UUID>();
                    for (int i = 0; i < count; i++) ids.add(uuid(in));
                    // The ids repeat if the set is smaller than the count; for example, [a, b, a]
                    // gives a set of 2 against a count of 3.
                    if (new HashSet<>(ids).size() != count) throw new IOException("Duplicate watch IDs");
                    yield new Watch(List.copyOf(ids));
                }
                case 4 -> new Audio(pcm(in));
                case 5 -> {
                    var request = new GroupRequest(
                            readEnum(in, GroupAction.values()), text(in, 128), text(in, 32), text(in, 64));
                    // The same group rules as encode are reapplied, so a decoded request always
                    // passes them.
                    validateGroup(request);
                    yield request;
                }
                case 6 -> new PlayerName(playerName(in));
                case 10 -> {
                    int count = in.readUnsignedByte();
                    if (count > MAX_WATCH) throw new IOException("Snapshot limit");
                    var peers = new LinkedHashMap<UUID, Presence>();
                    for (int i = 0; i < count; i++) {
                        // put returns the earlier value when a UUID appears twice, which flags the
                        // duplicate.
                        if (peers.put(uuid(in), presence(in)) != null) throw new IOException("Duplicate peer");
                    }
                    // Map.copyOf gives an unmodifiable map whose iteration order is unspecified,
                    // so the insertion order kept by LinkedHashMap is not preserved.
                    yield new Snapshot(Map.copyOf(peers));
                }
                case 11 -> new RemoteAudio(uuid(in), pcm(in));
                case 12 -> {
                    var result = readEnum(in, GroupResult.values());
                    String name = text(in, 32);
                    int count = in.readUnsignedByte();
                    // This case caps the member count at 32, like encode, rather than at
                    // MAX_WATCH.
                    if (count > 32) throw new IOException("Group size limit");
                    var members = new ArrayList<UUID>();
                    for (int i = 0; i < count; i++) members.add(uuid(in));
                    yield new GroupState(result, name, List.copyOf(members));
                }
                case 13 -> {
                    int count = in.readUnsignedByte();
                    if (count > 32) throw new IOException("Player roster limit");
                    var names = new ArrayList<String>();
                    // Each name is read with the same length and content checks as the single-name
                    // message.
                    for (int i = 0; i < count; i++) names.add(playerName(in));
                    yield new PlayerRoster(List.copyOf(names));
                }
                default -> throw new IOException("Unknown message type");
            };
            // For a ByteArrayInputStream, available reports the unread bytes, so a packet carrying
            // anything past its last field is rejected.
            if (in.available() != 0) throw new IOException("Trailing data");
            return message;
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid cosmetic state", exception);
        }
    }

    /**
     * Only static methods are used, so no instances are created.
     */
    private Wire() {}
}
