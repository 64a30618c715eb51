// Stand-in for Minecraft's simple particle type, with the sprite name, gravity and lifetime its particles get.
package net.minecraft.core.particles;

public record SimpleParticleType(String name, float gravity, int lifetime) {
}
