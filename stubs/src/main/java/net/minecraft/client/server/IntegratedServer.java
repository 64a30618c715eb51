// Stand-in for Minecraft's single-player server: only whether it is opened to LAN, and its port.
package net.minecraft.client.server;

public class IntegratedServer {
    private int port = -1;

    public boolean publishServer(int port) {
        if (isPublished() || port < 0 || port > 65535) return false;
        this.port = port;
        return true;
    }

    public boolean isPublished() {
        return port >= 0;
    }

    public int getPort() {
        return port;
    }
}
