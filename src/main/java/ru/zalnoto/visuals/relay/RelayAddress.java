/*
 * Turns a user-typed relay address into a ws or wss URI with path /zalnoto/v1. Any rejected part
 * throws IllegalArgumentException with a message meant for the user.
 */
package ru.zalnoto.visuals.relay;

import java.net.URI;
import java.net.URISyntaxException;

public final class RelayAddress {
    public static URI parse(final String input) {
        String value = input.strip();

        if (!value.contains("://")) {
            value = "ws://" + value;
        }

        // URI.create throws IllegalArgumentException on malformed syntax, so callers see one
        // exception type.
        final URI raw = URI.create(value);
        final String scheme = raw.getScheme();
        final String host = raw.getHost();

        if (host == null
                || raw.getUserInfo() != null
                || raw.getFragment() != null
                || raw.getRawQuery() != null
                || (!scheme.equals("ws") && !scheme.equals("wss"))) {
            throw new IllegalArgumentException("Укажи адрес ws://Radmin-IP:24454/zalnoto/v1");
        }

        // Plain ws is allowed only for loopback or the ranges checked in privateNetwork. Named
        // hosts other than localhost need wss.
        if (scheme.equals("ws") && !privateNetwork(host)) {
            throw new IllegalArgumentException("Для обычного интернета нужен wss://; ws:// доступен для LAN/Radmin");
        }

        int port = raw.getPort();

        if (port == 0 || port > 65535) {
            throw new IllegalArgumentException("Неверный порт");
        }

        // A missing port is -1. For ws it becomes the relay port, while wss keeps -1 so the
        // scheme's default applies.
        if (port < 0 && scheme.equals("ws")) {
            port = RadminDiscovery.RELAY_PORT;
        }

        String path = raw.getPath();

        // An empty path or a bare slash becomes the service path. Any other path is rejected.
        if (path == null || path.isEmpty() || path.equals("/")) {
            path = "/zalnoto/v1";
        }

        if (!path.equals("/zalnoto/v1")) {
            throw new IllegalArgumentException("Неверный путь сервиса");
        }

        try {
            // Rebuilt from parts, so nothing beyond scheme, host, port and path survives.
            return new URI(scheme, null, host, port, path, null, null);
        } catch (final URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean privateNetwork(final String host) {
        // URI.getHost returns IPv6 literals in brackets, so both forms are accepted.
        if (host.equalsIgnoreCase("localhost") || host.equals("[::1]") || host.equals("::1")) {
            return true;
        }

        // Only dotted IPv4 literals with four parts of one to three digits, each at most 255, go
        // on to the range checks.
        final String[] parts = host.split("\\.");

        if (parts.length != 4) {
            return false;
        }

        final int[] octets = new int[4];

        try {
            for (int i = 0; i < octets.length; i++) {
                if (!parts[i].matches("[0-9]{1,3}")) {
                    return false;
                }

                octets[i] = Integer.parseInt(parts[i]);

                if (octets[i] > 255) {
                    return false;
                }
            }
        } catch (final NumberFormatException e) {
            return false;
        }

        // Accepted first octets are 127, 26, 25 and 10, plus 192.168 and 172.16 through 172.31.
        return octets[0] == 127
                || octets[0] == 26
                || octets[0] == 25
                || octets[0] == 10
                || octets[0] == 192 && octets[1] == 168
                || octets[0] == 172 && octets[1] >= 16 && octets[1] <= 31;
    }

    private RelayAddress() {
    }
}
