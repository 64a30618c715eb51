// Stand-in for Minecraft's client-side player (a remote player; LocalPlayer extends it).
package net.minecraft.client.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, String name, UUID id) {
        super(level, new GameProfile(id, name));
    }
}
