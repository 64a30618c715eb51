// Stand-in for Minecraft's one-quad particle: size, colour, alpha, roll; extract records its quad.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    public enum Layer { OPAQUE, TRANSLUCENT }

    protected float quadSize;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F, alpha = 1.0F;
    protected float roll, oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    /** A quad facing the camera, turned by roll. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        // Always takes the camera's full rotation; the game asks the particle's facing mode, which
        // can turn the quad about the vertical axis only.
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (roll != 0.0F) rotation.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        extractRotatedQuad(state, camera, rotation, partialTick);
    }

    protected void extractRotatedQuad(QuadParticleRenderState state, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 eye = camera.position();
        int color = channel(alpha) << 24 | channel(rCol) << 16 | channel(gCol) << 8 | channel(bCol);
        state.add(new QuadParticleRenderState.Quad(getLayer(),
                (float) (Mth.lerp(partialTick, xo, x) - eye.x), (float) (Mth.lerp(partialTick, yo, y) - eye.y),
                (float) (Mth.lerp(partialTick, zo, z) - eye.z), new Quaternionf(rotation), getQuadSize(partialTick),
                color, getLightCoords(partialTick), sprite));
    }

    private static int channel(float value) {
        return Math.round(Math.clamp(value, 0.0F, 1.0F) * 255.0F);
    }

    protected abstract Layer getLayer();
}
