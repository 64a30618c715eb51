// Stand-in for Minecraft's local player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    /**
     * Built from a name and id, not from the game's client, connection and stats.
     */
    public LocalPlayer(ClientLevel level, String name, UUID id) {
        super(level, name, id);
    }
}
