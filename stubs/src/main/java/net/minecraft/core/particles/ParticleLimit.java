// Stand-in for Minecraft's particle limit: at most `limit` live particles share one such limit.
package net.minecraft.core.particles;

public record ParticleLimit(int limit) {
}
