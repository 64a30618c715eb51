/*
 * Runs a relay server and a discovery responder bound to one local adapter address, sharing one
 * generated password. A virtual worker thread serves the relay and closes both parts when serving
 * ends, so they stop together.
 */
package ru.zalnoto.visuals.relay;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InterfaceAddress;

public final class EmbeddedRelay implements AutoCloseable {
    private final RadminDiscovery.Endpoint endpoint;
    private final RelayServer server;
    private final DatagramSocket discovery;
    private final Thread worker;

    public EmbeddedRelay(final InterfaceAddress address) throws IOException {
        final String password = RelayMain.password();
        final String host = address.getAddress().getHostAddress();

        // Other clients receive this address and password through discovery.
        this.endpoint = new RadminDiscovery.Endpoint(host + ':' + RadminDiscovery.RELAY_PORT, password);
        this.server = new RelayServer(host, RadminDiscovery.RELAY_PORT, RadminDiscovery.ROOM, password);

        // If the discovery socket cannot open, the server already created is closed before
        // rethrowing, with any close failure attached as suppressed.
        try {
            this.discovery = RadminDiscovery.listen(password);
        } catch (final IOException e) {
            try {
                this.server.close();
            } catch (final IOException suppressed) {
                e.addSuppressed(suppressed);
            }

            throw e;
        }

        // Когда сервер останавливается, поток закрывает и discovery.
        this.worker = Thread.ofVirtual().name("zalnoto-embedded-relay").start(() -> {
            try {
                this.server.serve();
            } catch (final IOException ignored) {
            } finally {
                // Runs whether serve returns or fails, so discovery does not outlive the server.
                close();
            }
        });
    }

    public RadminDiscovery.Endpoint endpoint() {
        return this.endpoint;
    }

    public boolean running() {
        // False once the worker has finished or discovery was closed by either side.
        return this.worker.isAlive() && !this.discovery.isClosed();
    }

    /**
     * Can be reached from both the worker and the owner. Closing the datagram socket a second time
     * has no effect.
     */
    @Override
    public void close() {
        this.discovery.close();

        try {
            this.server.close();
        } catch (final IOException ignored) {
        }
    }
}
