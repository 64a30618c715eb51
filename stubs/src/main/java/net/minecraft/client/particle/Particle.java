// Stand-in for Minecraft's particle: position, motion, age, a bounding box that collides with the level.
package net.minecraft.client.particle;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleLimit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final Random random = new Random();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean onGround;
    protected float bbWidth = 0.6F, bbHeight = 1.8F;
    private AABB boundingBox = new AABB(0, 0, 0, 0, 0, 0);
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        // Lifetime is uniform over 4 to 39 ticks here; the game divides 4 by a random number
        // between 0.1 and 1, so most particles die young.
        lifetime = 4 + random.nextInt(36);
    }

    /** One tick: ages (removed once past lifetime), falls by gravity, moves, slows by friction. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7F;
            zd *= 0.7F;
        }
    }

    /**
     * Always collides with the level; the game skips collision when the particle has physics off
     * or the move is very large.
     */
    public void move(double dx, double dy, double dz) {
        Vec3 allowed = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
        setBoundingBox(getBoundingBox().move(allowed));
        setLocationFromBoundingbox();
        onGround = dy < 0.0 && dy != allowed.y;
        if (dx != allowed.x) xd = 0.0;
        if (dz != allowed.z) zd = 0.0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = bbWidth / 2.0F;
        boundingBox = new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    protected void setSize(float width, float height) {
        if (width == bbWidth && height == bbHeight) return;
        bbWidth = width;
        bbHeight = height;
        double cx = (boundingBox.minX + boundingBox.maxX) / 2.0, cz = (boundingBox.minZ + boundingBox.maxZ) / 2.0;
        boundingBox = new AABB(cx - width / 2.0, boundingBox.minY, cz - width / 2.0, cx + width / 2.0, boundingBox.minY + height, cz + width / 2.0);
    }

    public AABB getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(AABB box) {
        boundingBox = box;
    }

    protected void setLocationFromBoundingbox() {
        x = (boundingBox.minX + boundingBox.maxX) / 2.0;
        y = boundingBox.minY;
        z = (boundingBox.minZ + boundingBox.maxZ) / 2.0;
    }

    /** The level's packed light (the stand-in has one light value per level). */
    protected int getLightCoords(float partialTick) {
        return level.getPackedLight();
    }

    public Optional<ParticleLimit> getParticleLimit() {
        return Optional.empty();
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
