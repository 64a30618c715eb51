// Stand-in for Minecraft's particle quad buffer: records each extracted quad.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

public class QuadParticleRenderState {
    /** x, y, z are relative to the camera; color is ARGB. */
    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, Quaternionf rotation, float size,
                       int color, int light, TextureAtlasSprite sprite) {
    }

    private final List<Quad> quads = new ArrayList<>();

    public void add(Quad quad) {
        quads.add(quad);
    }

    public List<Quad> quads() {
        return Collections.unmodifiableList(quads);
    }

    public void clear() {
        quads.clear();
    }
}
