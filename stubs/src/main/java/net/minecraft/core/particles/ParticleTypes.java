// Stand-in for Minecraft's particle types (those the mod spawns).
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("cherry_leaves", 0.25F, 300);
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash", 0.0F, 40);

    private ParticleTypes() {
    }
}
