/*
 * Runs a RelayServer on a free loopback port for each test and drives it through JDK WebSocket
 * clients. Each client has a Collector that queues decoded Wire messages, close codes and errors
 * in arrival order. connect sends a Hello with an id, a password and cosmetic flags as the first
 * message. The tests check that a wrong password ends the connection, and that two clients who
 * watch each other receive Snapshots carrying each other's flags.
 */
package ru.zalnoto.visuals.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ru.zalnoto.visuals.CosmeticState;

final class RelayServerTest {
    private static final String PASSWORD = "Test_pass-42";

    private RelayServer server;
    private URI uri;

    /** Collects decoded messages; a close code (Integer) or an error (Throwable) marks the end. */
    private static final class Collector implements WebSocket.Listener {
        /**
         * One queue holds every kind of event, so their arrival order is kept and a test reads the
         * decoded messages first, then whatever ended the socket.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        private final ByteArrayOutputStream message = new ByteArrayOutputStream();

        /**
         * Frames of one message pile up in message until last is true, and only then are the bytes
         * decoded. request(1) asks the client for the next frame, because the JDK WebSocket
         * delivers no more than was requested.
         */
        @Override
        public CompletionStage<?> onBinary(final WebSocket socket, final ByteBuffer data, final boolean last) {
            final byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            message.writeBytes(bytes);
            if (last) {
                try {
                    events.add(Wire.decode(message.toByteArray()));
                } catch (final Exception e) {
                    // A decode failure is queued as its exception, so next() returns it instead of
                    // timing out.
                    events.add(e);
                }
                message.reset();
            }
            socket.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(final WebSocket socket, final int code, final String reason) {
            events.add(code);
            return null;
        }

        @Override
        public void onError(final WebSocket socket, final Throwable error) {
            events.add(error);
        }

        /**
         * poll gives null after 5 seconds, and assertNotNull turns that into a test failure rather
         * than a hang.
         */
        Object next() throws InterruptedException {
            final Object event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(event, "nothing arrived in time");
            return event;
        }
    }

    @BeforeEach
    void start() throws Exception {
        final int port;
        // Port 0 asks the system for a free loopback port. The probe is closed again so the server
        // can bind that number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        server = new RelayServer("127.0.0.1", port, "ZalnoTo", PASSWORD);
        // serve() runs on its own virtual thread so setup does not wait on it. Anything it throws
        // is dropped.
        Thread.ofVirtual().start(() -> {
            try {
                server.serve();
            } catch (final Exception ignored) {
            }
        });
        uri = URI.create("ws://127.0.0.1:" + port + "/zalnoto/v1");
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
    }

    /**
     * join() waits for the opening handshake before the Hello is sent. flags become the presence's
     * cosmetic flags, with 0 as the other CosmeticState field.
     */
    private WebSocket connect(final Collector collector, final UUID id, final String password, final int flags) throws Exception {
        final WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(uri, collector).join();
        final var hello = new Wire.Hello(id, "ZalnoTo", password, new Wire.Presence(new CosmeticState(flags, 0), true));
        socket.sendBinary(ByteBuffer.wrap(Wire.encode(hello)), true).join();
        return socket;
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        final Collector collector = new Collector();
        connect(collector, UUID.randomUUID(), "wrong", 0);
        final Object end = collector.next();
        // The refusal may arrive as a close code or as an error, so either one passes.
        assertTrue(end instanceof Integer || end instanceof Throwable, "expected close, got " + end);
    }

    @Test
    void watchersSeeEachOther() throws Exception {
        final UUID first = UUID.randomUUID();
        final UUID second = UUID.randomUUID();
        final Collector one = new Collector();
        final Collector two = new Collector();
        // Distinct flags, CROWN and WINGS, let each side tell which peer a snapshot describes.
        final WebSocket a = connect(one, first, PASSWORD, CosmeticState.CROWN);
        final WebSocket b = connect(two, second, PASSWORD, CosmeticState.WINGS);
        a.sendBinary(ByteBuffer.wrap(Wire.encode(new Wire.Watch(List.of(second)))), true).join();
        b.sendBinary(ByteBuffer.wrap(Wire.encode(new Wire.Watch(List.of(first)))), true).join();
        assertEquals(CosmeticState.WINGS, seen(one, second).cosmetic().flags());
        assertEquals(CosmeticState.CROWN, seen(two, first).cosmetic().flags());
    }

    /** Waits for a Snapshot that holds the given peer. */
    private static Wire.Presence seen(final Collector collector, final UUID peer) throws InterruptedException {
        // Snapshots that lack the peer are skipped, and any other event fails the test. Each wait
        // is bounded by next()'s 5 seconds.
        while (true) {
            final Object event = collector.next();
            assertTrue(event instanceof Wire.Snapshot, "unexpected " + event);
            final Wire.Presence presence = ((Wire.Snapshot) event).peers().get(peer);
            if (presence != null) {
                return presence;
            }
        }
    }
}
