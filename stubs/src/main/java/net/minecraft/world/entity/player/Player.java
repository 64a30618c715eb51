// Stand-in for Minecraft's player: a profile and spectator mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private boolean spectator;

    protected Player(Level level, GameProfile profile) {
        super(level, 0.6F, 1.8F);
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return profile; }

    /**
     * Always 1.62 here, whereas in Minecraft the eye height is lower when crouching or swimming.
     */
    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public boolean isSpectator() { return spectator; }

    public void setSpectator(boolean spectator) { this.spectator = spectator; }
}
