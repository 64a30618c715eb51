// Stand-in for Minecraft's network connection: knows its remote address.
package net.minecraft.network;

import java.net.SocketAddress;

public class Connection {
    private final SocketAddress remoteAddress;

    public Connection(SocketAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public SocketAddress getRemoteAddress() {
        return remoteAddress;
    }
}
