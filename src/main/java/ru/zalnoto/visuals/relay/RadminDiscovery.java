/*
 * Finds relay hosts on a matching local network adapter by UDP request and reply. A client sends a
 * prefixed random UUID to its own address and to the adapter's broadcast address on the discovery
 * port. A host running listen echoes the request, followed by a space and the relay password. The
 * reply yields an Endpoint made of the responder's address with the relay port, plus that
 * password.
 */
package ru.zalnoto.visuals.relay;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public final class RadminDiscovery {
    public static final String ROOM = "ZalnoTo";
    public static final int RELAY_PORT = 24454;
    private static final int DISCOVERY_PORT = 24455;
    private static final String PREFIX = "ZalnoTo-Radmin/4 ";

    /**
     * The address is the host and the relay port joined by a colon.
     */
    public record Endpoint(String address, String password) {
    }

    /**
     * Returns the first interface that is up, has a display name containing radmin in any case,
     * and has an IPv4 address starting with 26 plus a broadcast address. Returns null when none
     * matches.
     */
    public static InterfaceAddress adapter() throws IOException {
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

        while (interfaces.hasMoreElements()) {
            final NetworkInterface network = interfaces.nextElement();
            final String name = network.getDisplayName();

            if (name == null || !name.toLowerCase(Locale.ROOT).contains("radmin") || !network.isUp()) {
                continue;
            }

            for (final InterfaceAddress address : network.getInterfaceAddresses()) {
                if (isRadminAddress(address.getAddress()) && address.getBroadcast() != null) {
                    return address;
                }
            }
        }

        return null;
    }

    private static boolean isRadminAddress(final InetAddress address) {
        final byte[] bytes = address.getAddress();

        // IPv6 addresses have 16 bytes and are rejected.
        return bytes.length == 4 && (bytes[0] & 0xFF) == 26;
    }

    public static Endpoint discover(final InterfaceAddress adapter) throws IOException {
        return discover(adapter, false);
    }

    /**
     * With lowerAddressOnly, replies from addresses not lower than the adapter's own are skipped,
     * so only a numerically lower peer can be chosen.
     */
    public static Endpoint discover(final InterfaceAddress adapter, final boolean lowerAddressOnly) throws IOException {
        final String request = PREFIX + UUID.randomUUID();
        final byte[] requestBytes = request.getBytes(StandardCharsets.US_ASCII);

        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(adapter.getAddress(), 0))) {
            socket.setBroadcast(true);
            // Sending to the adapter's own address lets a listener on the same machine answer too.
            socket.send(new DatagramPacket(requestBytes, requestBytes.length, adapter.getAddress(), DISCOVERY_PORT));
            socket.send(new DatagramPacket(requestBytes, requestBytes.length, adapter.getBroadcast(), DISCOVERY_PORT));

            // Waits at most 1.5 seconds in total, however many packets arrive.
            final long deadline = System.nanoTime() + 1_500_000_000L;
            final DatagramPacket packet = new DatagramPacket(new byte[128], 128);

            while (System.nanoTime() < deadline) {
                // The timeout is kept at 1 ms or more, because a timeout of zero would block
                // forever.
                socket.setSoTimeout((int) Math.max(1L, (deadline - System.nanoTime()) / 1_000_000L));
                // The length is reset because receive shrinks it to the size of the previous
                // packet.
                packet.setLength(packet.getData().length);
                socket.receive(packet);

                if (packet.getPort() != DISCOVERY_PORT || !isRadminAddress(packet.getAddress())) {
                    continue;
                }

                if (lowerAddressOnly && Arrays.compareUnsigned(packet.getAddress().getAddress(), adapter.getAddress().getAddress()) >= 0) {
                    continue;
                }

                final String response = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);

                // Matching the full request, UUID included, ties a reply to this call.
                if (!response.startsWith(request + ' ')) {
                    continue;
                }

                final String password = response.substring(request.length() + 1);

                // A reply whose password part is not exactly 12 letters, digits, underscores or
                // dashes is ignored, and waiting continues.
                if (password.matches("[A-Za-z0-9_-]{12}")) {
                    return new Endpoint(packet.getAddress().getHostAddress() + ':' + RELAY_PORT, password);
                }
            }
        } catch (final SocketTimeoutException ignored) {
        }

        // Reached when the deadline passes or a receive times out.
        return null;
    }

    /**
     * Binds the discovery port on all addresses and answers from a virtual thread until the
     * returned socket is closed. Closing it makes receive fail, which ends the thread.
     */
    static DatagramSocket listen(final String password) throws IOException {
        final DatagramSocket socket = new DatagramSocket(DISCOVERY_PORT);

        Thread.ofVirtual().name("zalnoto-radmin-discovery").start(() -> {
            try (socket) {
                final DatagramPacket packet = new DatagramPacket(new byte[128], 128);

                while (!socket.isClosed()) {
                    packet.setLength(packet.getData().length);
                    socket.receive(packet);

                    if (!isRadminAddress(packet.getAddress())) {
                        continue;
                    }

                    final String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);

                    // The text after the prefix must have the 36-character shape of a UUID string.
                    if (!request.startsWith(PREFIX) || !request.substring(PREFIX.length()).matches("[0-9a-f-]{36}")) {
                        continue;
                    }

                    final byte[] response = (request + ' ' + password).getBytes(StandardCharsets.US_ASCII);
                    // The reply leaves from the discovery port, which is the source port discover
                    // checks for.
                    socket.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
                }
            } catch (final IOException ignored) {
            }
        });

        return socket;
    }

    private RadminDiscovery() {
    }
}
