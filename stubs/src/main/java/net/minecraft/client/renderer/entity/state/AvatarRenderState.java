// Stand-in for Minecraft's client: what is drawn of a player in one frame.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
}
