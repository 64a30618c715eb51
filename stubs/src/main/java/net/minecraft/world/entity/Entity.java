// Stand-in for Minecraft's entity: id, UUID, position, rotation, motion, flags (ticking does not move it).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final Level level;
    private final float width, height;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, invisible, noGravity, removed;
    public int tickCount;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /**
     * Only counts ticks, where Minecraft's tick also runs the entity's base update.
     */
    public void tick() {
        tickCount++;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level level() { return level; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public float getEyeHeight() { return height * 0.85F; }

    public double getEyeY() { return getY() + getEyeHeight(); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Unit vector the entity looks along; yaw 0 looks toward +Z, positive pitch looks down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float getBbWidth() { return width; }

    public float getBbHeight() { return height; }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    public float distanceTo(Entity other) { return (float) position.distanceTo(other.position); }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    /** Spectators see invisible entities. */
    public boolean isInvisibleTo(Player player) { return invisible && (player == null || !player.isSpectator()); }

    public boolean isSpectator() { return false; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isRemoved() { return removed; }

    /** The level drops a discarded entity. */
    public void discard() { removed = true; }

    public SynchedEntityData getEntityData() { return entityData; }

    /**
     * How far a box may move: each axis (y, then x, then z) is cut short where it would pass into
     * the level's floor (an endless slab below its floor y), one of its solids, or one of the boxes.
     */
    public static Vec3 collideBoundingBox(CollisionContext context, Vec3 movement, AABB box, Level level, List<AABB> boxes) {
        // Obstacles are plain boxes, not Minecraft's block collision shapes.
        List<AABB> obstacles = new ArrayList<>(boxes);
        if (level != null) {
            double inf = Double.POSITIVE_INFINITY;
            obstacles.add(new AABB(-inf, -inf, -inf, inf, level.getFloorY(), inf));
            obstacles.addAll(level.solids());
        }
        // X always goes before Z here, whereas Minecraft moves the larger horizontal axis first.
        double dy = clip(box, obstacles, 1, movement.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, obstacles, 0, movement.x);
        box = box.move(dx, 0, 0);
        double dz = clip(box, obstacles, 2, movement.z);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(AABB box, List<AABB> obstacles, int axis, double move) {
        if (move == 0.0) return 0.0;
        int a = (axis + 1) % 3, b = (axis + 2) % 3;
        for (AABB o : obstacles) {
            if (max(box, a) <= min(o, a) || min(box, a) >= max(o, a) || max(box, b) <= min(o, b) || min(box, b) >= max(o, b)) continue;
            if (move > 0 && min(o, axis) >= max(box, axis) - 1.0E-7) move = Math.min(move, Math.max(0.0, min(o, axis) - max(box, axis)));
            else if (move < 0 && max(o, axis) <= min(box, axis) + 1.0E-7) move = Math.max(move, Math.min(0.0, max(o, axis) - min(box, axis)));
        }
        return move;
    }

    private static double min(AABB box, int axis) { return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ; }

    private static double max(AABB box, int axis) { return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ; }
}
