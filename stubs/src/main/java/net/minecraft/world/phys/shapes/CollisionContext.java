// Stand-in for Minecraft's collision context; the stand-in's collisions do not depend on it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext positionContext(double y) {
        return new CollisionContext() {
        };
    }
}
