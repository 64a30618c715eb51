/*
 * Defines a client-side quad particle whose kind picks its sprite, gravity, friction, spin, colour
 * curve and fade, with every instance counted against a shared cap of 720. Spawning goes through
 * emit, which spends a per-tick allowance that beginTick refills. beginTick must therefore run
 * each tick before any emits, or spawning stops once the allowance is used up. Each tick
 * recomputes alpha, size and colour from age, and move applies block collision that damps or
 * reverses velocity on any blocked axis.
 */
package ru.zalnoto.visuals;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Quaternionf;

public final class PhysicalParticle extends SingleQuadParticle {
    public enum Kind { SPARK, GLOW, MIST, STAR, SHARD, CRYSTAL }

    private static final ParticleLimit LIMIT = new ParticleLimit(720);
    /**
     * Spawns left this tick; shared by all callers and reset only by beginTick.
     */
    private static int allowance;
    private final Kind kind;
    private final int rgb;
    private final float initialSize;
    private final float opacity;
    private final float spin;

    public static void beginTick(int quality) {
        // Quality 0, 1 or 2 allows 48, 96 or 144 spawns per tick.
        allowance = new int[] { 48, 96, 144 }[quality];
    }

    public static boolean emit(ClientLevel level, Kind kind, double x, double y, double z, double xd, double yd, double zd, float size, int lifetime, float alpha, int rgb) {
        // Returns false without spawning once the allowance is spent or when there is no level, so
        // callers can stop emitting early.
        if (allowance <= 0 || level == null) return false;
        allowance--;
        Minecraft.getInstance().particleEngine.add(new PhysicalParticle(level, kind, x, y, z, xd, yd, zd, size, lifetime, alpha, rgb));
        return true;
    }

    private PhysicalParticle(ClientLevel level, Kind kind, double x, double y, double z, double xd, double yd, double zd, float size, int lifetime, float alpha, int rgb) {
        // Crystals use a sprite from a non-default namespace; the other kinds map to vanilla
        // particle sprites, with GLOW falling through to the last choice.
        super(level, x, y, z, Minecraft.getInstance().getAtlasManager().get(new SpriteId(TextureAtlas.LOCATION_PARTICLES, kind == Kind.CRYSTAL ? Identifier.fromNamespaceAndPath("fixellevisuals", "death_crystal") : Identifier.withDefaultNamespace(kind == Kind.SPARK ? "spark_0" : kind == Kind.STAR ? "glint" : kind == Kind.SHARD ? "critical_hit" : kind == Kind.MIST ? "big_smoke_0" : "glow"))));
        this.rgb = rgb;
        this.kind = kind;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // The requested lifetime is stretched by 1.2 and clamped to 4 to 60 ticks, so 20 becomes
        // 24.
        this.lifetime = Math.clamp(Math.round(lifetime * 1.2F), 4, 60);
        // Mist takes only a fifth of the scale setting's distance from 1, so at scale 2.0 mist is
        // 1.2 times its size while other kinds are 2.0 times.
        this.initialSize = size * (kind == Kind.MIST ? 1.0F + (Client.SETTINGS.particleScale - 1.0F) * 0.2F : Client.SETTINGS.particleScale);
        this.quadSize = initialSize;
        this.opacity = Math.clamp(alpha * (kind == Kind.MIST ? 1.1F : 1.35F), 0.0F, 1.0F);
        // Only crystals are visible on their first frame; the other kinds start transparent and
        // fade in through tick.
        this.alpha = kind == Kind.CRYSTAL ? opacity : 0.0F;
        this.gravity = kind == Kind.CRYSTAL ? 0.54F : kind == Kind.SPARK ? 0.42F : kind == Kind.SHARD ? 0.22F : kind == Kind.STAR ? 0.08F : kind == Kind.MIST ? -0.025F : 0.035F;
        this.friction = kind == Kind.SPARK ? 0.965F : kind == Kind.MIST ? 0.93F : 0.955F;
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        this.oRoll = roll;
        // Only crystals use the spin; other kinds turn at fixed rates in tick.
        this.spin = (0.13F + random.nextFloat() * 0.24F) * (random.nextBoolean() ? 1 : -1);
        if (kind == Kind.CRYSTAL) setCrystalColor(1.0F);
        // The collision box is kept tiny so particles follow surfaces closely in move.
        setSize(0.025F, 0.025F);
    }

    @Override
    public void tick() {
        super.tick();
        float progress = Math.clamp((float) age / lifetime, 0.0F, 1.0F);
        // Base fade for all kinds; crystals replace it below.
        alpha = opacity * ParticleMotion.fade(progress);
        if (kind == Kind.MIST) {
            quadSize = initialSize * (0.7F + progress * 1.8F);
            setColor(0.30F - progress * 0.06F, 0.43F - progress * 0.10F, 0.37F - progress * 0.08F);
        } else {
            quadSize = initialSize * (1.0F - progress * 0.45F);
            setColor(0.72F - progress * 0.32F, 1.0F - progress * 0.25F, 0.60F - progress * 0.25F);
        }
        if (kind == Kind.CRYSTAL) {
            // Crystals stay at full opacity until 28 percent of life, then fade linearly to zero
            // at the end; at progress 0.64, alpha is half of opacity.
            alpha = opacity * (1.0F - Math.clamp((progress - 0.28F) / 0.72F, 0.0F, 1.0F));
            quadSize = initialSize * (1.0F - progress * 0.42F);
            setCrystalColor(1.0F - progress * 0.32F);
        } else if (rgb >= 0) {
            float tint = kind == Kind.MIST ? 0.70F - progress * 0.20F : 1.0F - progress * 0.25F;
            setColor((rgb >> 16 & 255) * tint / 255.0F, (rgb >> 8 & 255) * tint / 255.0F, (rgb & 255) * tint / 255.0F);
        }
        oRoll = roll;
        roll += kind == Kind.CRYSTAL ? spin : kind == Kind.STAR ? 0.12F : kind == Kind.SHARD ? 0.19F : kind == Kind.SPARK ? 0.07F : 0.012F;
    }

    private void setCrystalColor(float tint) {
        int color = rgb >= 0 ? rgb : 0x46FF91;
        setColor((color >> 16 & 255) * tint / 255.0F, (color >> 8 & 255) * tint / 255.0F, (color & 255) * tint / 255.0F);
    }

    @Override
    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        if (kind != Kind.CRYSTAL) {
            super.extract(state, camera, partialTick);
            return;
        }
        // Crystals are drawn as two quads crossed at a right angle around a tumbling rotation, so
        // they read as solid shards from any side.
        float angle = Mth.lerp(partialTick, oRoll, roll);
        Quaternionf rotation = new Quaternionf().rotationXYZ(angle * 0.8F, angle, angle * 0.6F);
        extractRotatedQuad(state, camera, rotation, partialTick);
        extractRotatedQuad(state, camera, rotation.rotateY(Mth.HALF_PI), partialTick);
    }

    public void move(double x, double y, double z) {
        // Collides the requested displacement against blocks only, with no entities.
        Vec3 offset = Entity.collideBoundingBox(CollisionContext.positionContext(this.y), new Vec3(x, y, z), this.getBoundingBox(), this.level, List.of());
        this.setBoundingBox(this.getBoundingBox().move(offset));
        this.setLocationFromBoundingbox();
        // On any axis where collision shortened the move, velocity is replaced by the bounced
        // requested displacement, and sparks bounce harder vertically than other kinds. onGround
        // is set only when a downward move was blocked.
        if (Math.abs(x - offset.x) > 1.0E-6) this.xd = ParticleMotion.bounce(x, 0.22);
        if (Math.abs(z - offset.z) > 1.0E-6) this.zd = ParticleMotion.bounce(z, 0.22);
        this.onGround = y < 0.0 && Math.abs(y - offset.y) > 1.0E-6;
        if (Math.abs(y - offset.y) > 1.0E-6) this.yd = ParticleMotion.bounce(y, kind == Kind.SPARK ? 0.28 : 0.08);
    }

    @Override
    protected int getLightCoords(float partialTick) { return kind == Kind.MIST ? super.getLightCoords(partialTick) : 0xF000F0; }

    protected Layer getLayer() { return Layer.TRANSLUCENT; }

    public Optional<ParticleLimit> getParticleLimit() { return Optional.of(LIMIT); }
}
