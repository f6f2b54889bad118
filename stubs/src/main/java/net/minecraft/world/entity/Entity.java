// Stand-in for Minecraft's Entity: something at a position in a level, with a look direction.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    /**
     * Nothing here ever sets this, so isRemoved is always false; in the game, removing an entity
     * sets it.
     */
    private boolean removed;
    private final UUID uuid = UUID.randomUUID();

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the entity looks toward. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /**
     * A fixed 0.25 box here; the game takes an entity's size from its type.
     */
    protected float width() {
        return 0.25f;
    }

    protected float height() {
        return 0.25f;
    }

    public AABB getBoundingBox() {
        double half = width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + height(), z + half);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isRemoved() {
        return removed;
    }
}
