/*
 * Pure functions for particle motion: starting velocities for impact, death and shatter bursts,
 * plus the bounce, fade and trail-density rules applied while particles live.
 */
package ru.zalnoto.visuals;

import java.util.random.RandomGenerator;

public final class ParticleMotion {
    private ParticleMotion() {
    }

    public record Velocity(double x, double y, double z) {
    }

    public static Velocity impact(double recoilX, double recoilY, double recoilZ, RandomGenerator random) {
        double length = Math.sqrt(recoilX * recoilX + recoilY * recoilY + recoilZ * recoilZ);
        // A near-zero recoil falls back to a forward, slightly raised direction, so the
        // normalization never divides by zero.
        if (length < 1.0E-8) {
            recoilX = 0.0;
            recoilY = 0.2;
            recoilZ = 1.0;
            length = Math.sqrt(recoilX * recoilX + recoilY * recoilY + recoilZ * recoilZ);
        }
        // Speed is 0.08 to 0.21 along the recoil direction. The sideways axes get up to 0.035 of
        // jitter, and the vertical part gets extra lift and is floored at 0.025, so particles
        // always start rising.
        double speed = 0.08 + random.nextDouble() * 0.13;
        return new Velocity(recoilX / length * speed + (random.nextDouble() - 0.5) * 0.07,
                Math.max(0.025, recoilY / length * speed + 0.045 + random.nextDouble() * 0.1),
                recoilZ / length * speed + (random.nextDouble() - 0.5) * 0.07);
    }

    public static Velocity death(RandomGenerator random) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double spread = 0.055 + random.nextDouble() * 0.15;
        return new Velocity(Math.cos(angle) * spread, 0.1 + random.nextDouble() * 0.2,
                Math.sin(angle) * spread);
    }

    public static Velocity shatter(double angle, double seed, int burst, RandomGenerator random) {
        double spread = 0.13 + random.nextDouble() * 0.22;
        double lift = 0.1 + seed * 0.2 + random.nextDouble() * 0.1;
        return switch (burst) {
            case 1 -> new Velocity(Math.cos(angle + 0.38) * spread, lift,
                    Math.sin(angle + 0.38) * spread);
            case 2 -> new Velocity(Math.cos(angle) * spread * 1.25, lift * 0.42,
                    Math.sin(angle) * spread * 1.25);
            case 3 -> new Velocity(Math.cos(angle) * spread * 0.7, lift * 1.3,
                    Math.sin(angle) * spread * 0.7);
            default -> new Velocity(Math.cos(angle) * spread, lift,
                    Math.sin(angle) * spread);
        };
    }

    public static double bounce(double velocity, double elasticity) {
        // Speeds under 0.035 stop dead instead of bouncing, so a resting particle settles.
        return Math.abs(velocity) < 0.035 ? 0.0 : -velocity * elasticity;
    }

    public static float fade(double progress) {
        // Fades in over the first seventh of life, holds, then eases out from progress 0.45 with a
        // smoothstep. At 0.725 the linear term is 0.5, and the result is 0.5.
        double fadeIn = Math.min(1.0, Math.max(0.0, progress) * 7.0);
        double linear = Math.clamp((1.0 - progress) / 0.55, 0.0, 1.0);
        return (float) (fadeIn * linear * linear * (3.0 - 2.0 * linear));
    }

    public static int trailSteps(double distance) {
        // One step per 0.13 blocks, kept between 1 and 10; non-finite distances, tiny ones and
        // jumps above 2.5 give none. A distance of 0.5 gives 4.
        if (!Double.isFinite(distance) || distance < 0.01 || distance > 2.5) return 0;
        return Math.clamp((int) Math.ceil(distance / 0.13), 1, 10);
    }
}
