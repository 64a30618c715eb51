// Stand-in for Minecraft's client: what is drawn of a living entity in one frame.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    public float ageInTicks;
    public boolean isInvisibleToPlayer;
    public float walkAnimationSpeed;
    /** Body yaw, and head yaw and pitch relative to the body, in degrees. */
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float fallFlyingTimeInTicks;
    public int lightCoords = 0xF000F0;

    /** 0 on the ground, rising to 1 after 10 ticks of gliding. */
    public float fallFlyingScale() {
        return Math.clamp(fallFlyingTimeInTicks * fallFlyingTimeInTicks / 100.0F, 0.0F, 1.0F);
    }
}
