/*
 * Drives RelayHub directly. join registers a peer with the hub's room and password and keeps every
 * packet sent to that peer in sent; last decodes the newest of them, and group sends a group
 * request and reads the reply. The tests cover refused joins and floods, the life of a group, how
 * the roster is sorted and who receives it, and Wire.decode refusing malformed packets built by
 * packet.
 */
package ru.zalnoto.visuals.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ru.zalnoto.visuals.relay.Wire.*;
import static ru.zalnoto.visuals.relay.Wire.GroupAction.*;
import static ru.zalnoto.visuals.relay.Wire.GroupResult.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

import ru.zalnoto.visuals.CosmeticState;

class RelayRulesTest {
    private final RelayHub hub = new RelayHub("R", "pw");
    private final Map<RelayHub.Peer, List<byte[]>> sent = new HashMap<>();

    private RelayHub.Peer join(UUID id) throws IOException {
        List<byte[]> out = new ArrayList<>();
        // Each peer's outgoing packets go into its own list, so last can read the reply a single
        // peer received.
        var peer = hub.join(new Hello(id, "R", "pw", new Presence(CosmeticState.NONE, true)), out::add);
        sent.put(peer, out);
        return peer;
    }

    private RelayHub.Peer join() throws IOException {
        return join(UUID.randomUUID());
    }

    private Message last(RelayHub.Peer peer) throws IOException {
        return decode(sent.get(peer).getLast());
    }

    private GroupState group(RelayHub.Peer peer, GroupAction action, String server, String name, String password) throws IOException {
        hub.receive(peer, new GroupRequest(action, server, name, password));
        // A ClassCastException here means the latest packet to that peer was not a group reply.
        return (GroupState) last(peer);
    }

    @Test
    void aTakenIdAFullRoomAndFloodsAreRefused() throws IOException {
        var peer = join();
        // A second join with the same id is refused. 12 Watch messages pass and the 13th throws;
        // 65 audio frames pass and the 66th throws. The hub then takes peers up to 32 in total and
        // refuses the 33rd.
        assertThrows(IOException.class, () -> join(peer.id));
        for (int i = 0; i < 12; i++) hub.receive(peer, new Watch(List.of()));
        assertThrows(IOException.class, () -> hub.receive(peer, new Watch(List.of())));
        for (int i = 0; i < 65; i++) hub.receive(peer, new Audio(new byte[PCM_BYTES]));
        assertThrows(IOException.class, () -> hub.receive(peer, new Audio(new byte[PCM_BYTES])));
        while (hub.size() < 32) join();
        assertThrows(IOException.class, this::join);
    }

    @Test
    void groupsNeedTheirPasswordLiveOnOneServerAndEndWithTheirLastMember() throws IOException {
        var a = join();
        var b = join();
        // The member list leaves out the receiving peer, so its creator sees an empty list.
        // Creating an existing name on the same server gives EXISTS whatever the password. A wrong
        // password gives BAD_PASSWORD, and an unknown name gives MISSING.
        assertEquals(new GroupState(OK, "G", List.of()), group(a, CREATE, "s1", "G", "pw"));
        assertEquals(new GroupState(EXISTS, "", List.of()), group(b, CREATE, "s1", "G", "x"));
        assertEquals(BAD_PASSWORD, group(b, JOIN, "s1", "G", "x").result());
        assertEquals(MISSING, group(b, JOIN, "s1", "H", "pw").result());
        // After b's requests named s1, a join on s2 throws, yet a new peer may create another G on
        // s2, so names are kept per server.
        assertThrows(IOException.class, () -> group(b, JOIN, "s2", "G", "pw"));
        assertEquals(OK, group(join(), CREATE, "s2", "G", "other").result());
        assertEquals(new GroupState(OK, "G", List.of(a.id)), group(b, JOIN, "s1", "G", "pw"));
        // A join also updates the members already inside, and a leave updates those who stay. Once
        // the last member leaves, the name is free again with a new password.
        assertEquals(new GroupState(OK, "G", List.of(b.id)), last(a));
        group(a, LEAVE, "", "", "");
        assertEquals(new GroupState(OK, "G", List.of()), last(b));
        group(b, LEAVE, "", "", "");
        assertEquals(OK, group(a, CREATE, "s1", "G", "new").result());
    }

    @Test
    void theRosterIsSortedIgnoringCaseAndGoesToNamedPeersOnly() throws IOException {
        RelayHub.Peer quiet = join(), named = null;
        // Three peers send names; the roster is sorted ignoring case, giving Alex, alex, Bob. The
        // peer that sent no name last received a Snapshot, not a roster.
        for (String name : List.of("Bob", "alex", "Alex")) hub.receive(named = join(), new PlayerName(name));
        assertEquals(new PlayerRoster(List.of("Alex", "alex", "Bob")), last(named));
        assertInstanceOf(Snapshot.class, last(quiet));
    }

    @Test
    void decodeRefusesMalformedPackets() throws IOException {
        // A valid packet of type 2 decodes to an Update. Each bad packet below changes one thing
        // from a valid shape: an unknown type, a trailing byte, an out-of-range value or count, an
        // over-long list or string, or text with a space or §.
        assertEquals(new Update(new Presence(new CosmeticState(1, 0), false)), decode(packet(2, 1, 0, 0)));
        for (byte[] bad : List.of(packet(7), packet(2, 1, 0, 0, 0), packet(2, 16, 0, 0), packet(3, 2, 0L, 0L, 0L, 0L),
                packet(3, 65, LongStream.range(0, 130).boxed().toList()), packet(10, 2, 0L, 0L, 0, 0, 0, 0L, 0L, 0, 0, 0),
                packet(5, 3, "s", "n", "p"), packet(5, 2, "", "n", ""), packet(5, 0, "s", "n ", "p"), packet(6, "a§b"),
                packet(1, 0L, 0L, "r".repeat(49), "pw", 0, 0, 0), packet(13, 33, Collections.nCopies(33, "a"))))
            assertThrows(IOException.class, () -> decode(bad));
    }

    /**
     * An Integer is written as one byte, a Long as eight bytes, and a String with writeUTF's
     * two-byte length. A List is built as a nested packet and its bytes are appended inline, so a
     * list's length appears only where a preceding Integer gives it.
     */
    private static byte[] packet(Object... parts) throws IOException {
        var bytes = new ByteArrayOutputStream();
        var out = new DataOutputStream(bytes);
        for (Object part : parts) {
            if (part instanceof Integer value) out.writeByte(value);
            else if (part instanceof Long value) out.writeLong(value);
            else if (part instanceof String text) out.writeUTF(text);
            else out.write(packet(((List<?>) part).toArray()));
        }
        return bytes.toByteArray();
    }
}
