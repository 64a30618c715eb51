// Stand-in for Minecraft's particle engine: holds particles, ticks them, drops dead ones, honours limits.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleLimit, Integer> counts = new HashMap<>();

    /** Adds the particle unless its limit already has that many live particles. */
    public void add(Particle particle) {
        // Adds at once; the game queues new particles until its next tick and drops the oldest
        // when a render group passes its cap.
        Optional<ParticleLimit> limit = particle.getParticleLimit();
        if (limit.isPresent()) {
            int count = counts.getOrDefault(limit.get(), 0);
            if (count >= limit.get().limit()) return;
            counts.put(limit.get(), count + 1);
        }
        particles.add(particle);
    }

    /** Makes and adds a particle of the type in the client's level; null without a level. */
    public Particle createParticle(SimpleParticleType type, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return null;
        // Every type becomes one opaque quad with the sprite of its name; the game uses the type's
        // registered provider, and gives null without one.
        TextureAtlasSprite sprite = minecraft.getAtlasManager().get(new SpriteId(TextureAtlas.LOCATION_PARTICLES, Identifier.withDefaultNamespace(type.name())));
        Particle particle = new Simple(minecraft.level, type, x, y, z, xd, yd, zd, sprite);
        add(particle);
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) particle.tick();
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            if (particle.isAlive()) continue;
            it.remove();
            particle.getParticleLimit().ifPresent(limit -> counts.merge(limit, -1, Integer::sum));
        }
    }

    /** Extracts every quad particle's quad into the state. */
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        for (Particle particle : particles) if (particle instanceof SingleQuadParticle quad) quad.extract(state, camera, partialTick);
    }

    public List<Particle> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    public void clearParticles() {
        particles.clear();
        counts.clear();
    }

    private static final class Simple extends SingleQuadParticle {
        Simple(ClientLevel level, SimpleParticleType type, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
            super(level, x, y, z, sprite);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            gravity = type.gravity();
            lifetime = type.lifetime();
        }

        @Override
        protected Layer getLayer() {
            return Layer.OPAQUE;
        }
    }
}
