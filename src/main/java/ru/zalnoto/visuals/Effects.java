/*
 * Drives client-side particle effects each game tick: jump rings, kill shatters with a lingering
 * aftermath, movement trails, elytra slipstream, ambient particles and hit sparks. tick() does all
 * the timing. It ages rings and aftermath records against a private tick counter and scans nearby
 * living entities for new hits and deaths. The helpers build particles and pass them through emit,
 * which applies the hit style and colour before handing off to PhysicalParticle. All state is
 * static and is cleared whenever the client level changes, and isShattered reports which dying
 * entities were already shattered.
 */
package ru.zalnoto.visuals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class Effects {
    /**
     * An expanding circle anchored at its spawn point; born is the counter value at creation, and
     * death picks the death colour and ties the ring's survival to the kill-effect toggle instead
     * of the jump toggle.
     */
    private record Ring(double x, double y, double z, double radius, int born, boolean death) {}
    /**
     * Spot where a kill happened, kept for 12 ticks to emit rising mist and, in kill style 1, a
     * spiral.
     */
    private record Aftermath(Vec3 position, int born) {}

    /**
     * Both lists are capped at 8 entries by ring() and death(), which drop the oldest entry first.
     */
    private static final List<Ring> rings = new ArrayList<>(); private static final List<Aftermath> aftermath = new ArrayList<>();
    // shattered: entity UUID -> tick at which the mark expires
    private static final Map<Integer, Integer> hurtTimers = new HashMap<>(); private static final Map<UUID, Integer> shattered = new HashMap<>();
    /**
     * ticks counts only unpaused ticks with a player, so every age and expiry freezes while the
     * game is paused.
     */
    private static int ticks; private static boolean wasGround = true; private static ClientLevel previousLevel; private static Vec3 previousPlayer;

    public static void tick() {
        // Comparing level identity catches world switches and disconnects, and the reset keeps
        // rings, UUIDs and entity ids from one world out of the next.
        Minecraft minecraft = Minecraft.getInstance(); if (minecraft.level != previousLevel) {
            previousLevel = minecraft.level; hurtTimers.clear(); rings.clear(); aftermath.clear(); shattered.clear(); wasGround = true; previousPlayer = null;
        }
        if (minecraft.player == null || minecraft.level == null || minecraft.isPaused()) return;
        ticks++; shattered.values().removeIf(end -> ticks >= end); Settings s = Client.SETTINGS;
        PhysicalParticle.beginTick(s.particleQuality);
        if (!s.killEffect) aftermath.clear();
        // Rings live 12 ticks and also vanish at once when the toggle that created them is turned
        // off.
        rings.removeIf(r -> ticks - r.born() > 12 || (r.death() ? !s.killEffect : !s.jumpCircle));
        aftermath.removeIf(a -> ticks - a.born() > 12);
        if (ticks % 3 == 0) {
            for (Ring r : rings) {
                // Ease-out growth from 15% to full radius: for a jump ring of .85 at p = .5 the
                // factor is .15 + .85 * .75 = .7875, so the radius is about .67.
                double p = (ticks - r.born()) / 12D, radius = r.radius() * (.15 + .85 * (1 - Math.pow(1 - p, 2)));
                // particleQuality must be 0, 1 or 2, because it indexes this table directly.
                int n = new int[]{12, 20, 28}[s.particleQuality];
                for (int j = 0; j < n; j++) {
                    double a = j * Math.PI * 2 / n;
                    emit(r.death() ? VisualColor.DEATH : VisualColor.JUMP, s.jumpStyle == 1 ? PhysicalParticle.Kind.STAR : PhysicalParticle.Kind.GLOW,
                        r.x() + Math.cos(a) * radius, r.y() + (s.jumpStyle == 1 ? Math.abs(Math.sin(a * 9 + ticks)) * .25 : 0), r.z() + Math.sin(a) * radius,
                        Math.cos(a) * .012, 0, Math.sin(a) * .012, .035F, 7, (float)(.55 * (1 - p)));
                    // Style 2 adds a dimmer inner ring at 70% of the radius.
                    if (s.jumpStyle == 2) emit(r.death() ? VisualColor.DEATH : VisualColor.JUMP, PhysicalParticle.Kind.GLOW, r.x() + Math.cos(a) * radius * .7, r.y() + .02,
                        r.z() + Math.sin(a) * radius * .7, 0, 0, 0, .025F, 7, (float)(.4 * (1 - p)));
                }
            }
        }
        if (ticks % 2 == 0 && s.killStyle == 1) {
            for (Aftermath a : aftermath) { double p = (ticks - a.born()) / 12D;
                // Three stars 120 degrees apart spiral upward by p blocks while their radius
                // shrinks from .5 to .25.
                for (int j = 0; j < 3; j++) { double ang = p * Math.PI * 3 + j * Math.PI * 2 / 3; emit(VisualColor.DEATH, PhysicalParticle.Kind.STAR, a.position().x + Math.cos(ang) * (.5 - p * .25), a.position().y + p, a.position().z + Math.sin(ang) * (.5 - p * .25), 0, .01, 0, .065F, 12, .65F); }
            }
        }
        if (ticks % 3 == 0) for (Aftermath a : aftermath) { var r = ThreadLocalRandom.current(); for (int j = 0; j < 2; j++)
            emit(VisualColor.DEATH, PhysicalParticle.Kind.MIST, a.position().x + (r.nextDouble() - .5) * .3, a.position().y, a.position().z + (r.nextDouble() - .5) * .3,
                (r.nextDouble() - .5) * .012, .012 + r.nextDouble() * .012, (r.nextDouble() - .5) * .012, .1F, 24 + r.nextInt(12), .2F); }
        // A jump counts only when the player stood on the ground last tick and now moves upward
        // faster than .05, so walking off a ledge makes no ring; wasGround must update after this
        // check.
        if (s.jumpCircle && wasGround && !minecraft.player.onGround() && minecraft.player.getDeltaMovement().y > .05) ring(minecraft.player.getX(), minecraft.player.getY() + .035, minecraft.player.getZ(), .85, false);
        wasGround = minecraft.player.onGround();
        // previousPlayer is null right after a reset, so the first tick draws no trail segment.
        if (s.trails && previousPlayer != null) trail(previousPlayer, minecraft.player.position().add(0, .06, 0), .025F);
        previousPlayer = minecraft.player.position().add(0, .06, 0);
        // (l.z, 0, -l.x) is horizontal and perpendicular to the look direction, so the two streams
        // sit .42 either side of the player and drift against the direction of flight.
        if (s.slipstream && minecraft.player.isFallFlying()) { Vec3 l = minecraft.player.getLookAngle(), side = new Vec3(l.z, 0, -l.x).scale(.42);
            for (int sign : new int[]{-1, 1}) emit(VisualColor.SLIPSTREAM, PhysicalParticle.Kind.GLOW, minecraft.player.getX() + side.x * sign, minecraft.player.getY() + .5, minecraft.player.getZ() + side.z * sign, -l.x * .025, -l.y * .025, -l.z * .025, .045F, 14, .45F); }
        if (s.particles != 0 && ticks % 4 == 0) { var r = ThreadLocalRandom.current(); for (int j = 0; j < 2; j++) {
            double x = minecraft.player.getX() + (r.nextDouble() - .5) * 14, y = minecraft.player.getY() + r.nextDouble() * 5, z = minecraft.player.getZ() + (r.nextDouble() - .5) * 14;
            if (s.particles == 1) emit(VisualColor.AMBIENT, PhysicalParticle.Kind.GLOW, x, y, z, .004 * Math.sin(ticks * .04), .006, .003, .028F, 45, .42F);
            else { SimpleParticleType type = s.particles == 2 ? ParticleTypes.CHERRY_LEAVES : ParticleTypes.WHITE_ASH;
                // A negative override means no custom colour, so the vanilla particle is spawned
                // as is; otherwise the particle is created directly so its RGB bytes can be set as
                // 0..1 floats.
                int c = VisualColor.AMBIENT.override(); if (c < 0) minecraft.level.addParticle(type, x, y, z, .006, -.008, .003);
                else if (minecraft.particleEngine.createParticle(type, x, y, z, .006, -.008, .003) instanceof SingleQuadParticle p)
                    p.setColor((c >> 16 & 255) / 255F, (c >> 8 & 255) / 255F, (c & 255) / 255F); }
        }}
        // ids collects the entities seen this tick so hurtTimers can drop everything else
        // afterwards.
        Set<Integer> ids = new HashSet<>(); int count = 0;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // 1024 is 32 squared, so only visible, line-of-sight living entities within 32 blocks
            // are considered.
            if (!(entity instanceof LivingEntity living) || entity == minecraft.player || minecraft.player.distanceToSqr(entity) > 1024 || living.isInvisibleTo(minecraft.player) || !minecraft.player.hasLineOfSight(living)) continue;
            // At most 128 entities are handled per tick. The stored hurtTime is swapped for the
            // current one, so a rise means a fresh hit.
            if (count++ >= 128) break; ids.add(entity.getId()); Integer old = hurtTimers.put(entity.getId(), living.hurtTime);
            if (s.hitParticles && living.hurtTime > (old == null ? 0 : old)) impact(living);
            // Only the first five death ticks qualify. The UUID is marked for 200 ticks only when
            // death() actually emitted, so a refused attempt is retried on the next tick.
            if (s.killEffect && living.deathTime > 0 && living.deathTime <= 5 && !shattered.containsKey(entity.getUUID()) && death(living)) shattered.put(entity.getUUID(), ticks + 200);
        }
        // An entity that left the scan loses its stored value, so on its next sighting any
        // positive hurtTime counts as a hit.
        hurtTimers.keySet().retainAll(ids);
    }

    /**
     * The level check keeps UUIDs recorded in an earlier level from matching after a switch the
     * tick has not yet seen.
     */
    public static boolean isShattered(LivingEntity living) { return Client.SETTINGS.killEffect && living.level() == previousLevel && living.deathTime > 0 && shattered.containsKey(living.getUUID()); }

    private static int particleColor(VisualColor role) {
        // With rainbow death, each call picks a random hue and masks off the alpha byte, leaving
        // plain RGB.
        return role == VisualColor.DEATH && Client.SETTINGS.rainbowDeath
            ? Color.HSBtoRGB(ThreadLocalRandom.current().nextFloat(), .82F, 1F) & 0xFFFFFF : role.override();
    }

    /**
     * The ticks parameter is the particle lifetime and hides the counter field inside this method.
     */
    private static void emit(VisualColor role, PhysicalParticle.Kind kind, double x, double y, double z, double vx, double vy, double vz, float size, int ticks, float alpha) {
        // Hit style only remaps sparks: style 1 gives stars 1.45 times larger that last 4 ticks
        // longer, and style 2 gives shards 1.3 times larger.
        if (kind == PhysicalParticle.Kind.SPARK) { int style = Client.SETTINGS.hitStyle;
            if (style == 1) { kind = PhysicalParticle.Kind.STAR; size *= 1.45F; ticks += 4; }
            if (style == 2) { kind = PhysicalParticle.Kind.SHARD; size *= 1.3F; } }
        PhysicalParticle.emit(Minecraft.getInstance().level, kind, x, y, z, vx, vy, vz, size, ticks, alpha, particleColor(role));
    }

    private static void impact(LivingEntity entity) {
        Minecraft m = Minecraft.getInstance(); var r = ThreadLocalRandom.current(); Vec3 dir = entity.position().subtract(m.player.position()).normalize();
        // Sparks start at the crosshair hit point when the player aims at this entity; otherwise
        // at 55% of its height, pulled 35% of its width toward the player. Quality 1 at strength
        // 1.5 gives round(10 * 1.5) = 15 sparks.
        Vec3 point = m.hitResult instanceof EntityHitResult h && h.getEntity() == entity ? h.getLocation()
            : entity.position().add(0, entity.getBbHeight() * .55, 0).subtract(dir.scale(entity.getBbWidth() * .35)); int n = Math.round(new int[]{6, 10, 15}[Client.SETTINGS.particleQuality] * Client.SETTINGS.particleStrength);
        for (int j = 0; j < n; j++) {
            ParticleMotion.Velocity velocity = ParticleMotion.impact(dir.x, .15, dir.z, r); emit(VisualColor.IMPACT, PhysicalParticle.Kind.SPARK, point.x, point.y, point.z,
                velocity.x(), velocity.y(), velocity.z(), .025F + r.nextFloat() * .025F, 14 + r.nextInt(13), .9F);
        }
        emit(VisualColor.IMPACT, PhysicalParticle.Kind.GLOW, point.x, point.y, point.z, 0, .005, 0, .1F, 7, .5F);
    }

    private static boolean death(LivingEntity entity) {
        Settings s = Client.SETTINGS; var r = ThreadLocalRandom.current(); double h = entity.getBbHeight(), radialReach = entity.getBbWidth() * .5;
        // For example, quality 2 at strength 1 gives a budget of 48 crystals.
        Vec3 center = entity.position().add(0, h * .52, 0); int budget = Math.round(new int[]{20, 34, 48}[s.particleQuality] * s.particleStrength), emitted = 0;
        for (int j = 0; j < budget; j++) {
            // Crystals sit 30 to 95% of the half-width from the centre. phase spreads them evenly
            // up the body, with j / budget plus jitter under 1 / budget each.
            double angle = r.nextDouble() * Math.PI * 2, distance = radialReach * (.3 + r.nextDouble() * .65), dx = Math.cos(angle), dz = Math.sin(angle), phase = (j + r.nextDouble()) / budget;
            ParticleMotion.Velocity motion = ParticleMotion.shatter(angle, phase, s.killStyle, r);
            float size = (float)Math.clamp(entity.getBbWidth() * (.055 + r.nextDouble() * .085), .035, .18);
            // A false return from PhysicalParticle.emit stops the loop, and emitted counts only
            // the crystals it accepted.
            if (!PhysicalParticle.emit((ClientLevel)entity.level(), PhysicalParticle.Kind.CRYSTAL, center.x + dx * distance, entity.getY() + h * phase, center.z + dz * distance,
                motion.x(), motion.y(), motion.z(), size, 24 + r.nextInt(18), 1F, particleColor(VisualColor.DEATH))) break; emitted++;
        }
        // Returning false leaves the entity unmarked, so tick() skips the glow, ring and aftermath
        // until an attempt succeeds.
        if (emitted == 0) return false;
        for (int j = 0; j < 5; j++)
            emit(VisualColor.DEATH, PhysicalParticle.Kind.GLOW, center.x, center.y, center.z, (r.nextDouble() - .5) * .045, .025 + r.nextDouble() * .03, (r.nextDouble() - .5) * .045, .065F, 24 + r.nextInt(10), .55F);
        ring(entity.getX(), entity.getY() + .035, entity.getZ(), 1.1, true);
        while (aftermath.size() >= 8) aftermath.removeFirst(); aftermath.add(new Aftermath(center, ticks)); return true;
    }

    /**
     * Steps start at j = 1 because from was the previous tick's endpoint; a step count of zero
     * draws nothing.
     */
    private static void trail(Vec3 from, Vec3 to, float size) { int n = ParticleMotion.trailSteps(from.distanceTo(to)); for (int j = 1; j <= n; j++) { Vec3 p = from.lerp(to, j / (double)n);
        emit(VisualColor.TRAIL, Client.SETTINGS.trailStyle == 1 ? PhysicalParticle.Kind.STAR : Client.SETTINGS.trailStyle == 2 ? PhysicalParticle.Kind.SHARD : PhysicalParticle.Kind.GLOW, p.x, p.y, p.z, 0, .001, 0, size, 10, .38F); } }
    private static void ring(double x, double y, double z, double radius, boolean death) { while (rings.size() >= 8) rings.removeFirst(); rings.add(new Ring(x, y, z, radius, ticks, death)); }
}
