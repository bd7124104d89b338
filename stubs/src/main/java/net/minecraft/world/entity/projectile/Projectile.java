// Stand-in for Minecraft 1.21.1: Projectile: an owned entity that is shot along a direction and reports what it hits.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
        this.cachedOwner = owner;
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel server) {
            cachedOwner = server.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion to the direction (normalised, with random spread) times the velocity, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Minecraft spreads the direction with a triangular distribution; this stub uses Gaussian
        // noise of the same scale.
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                random.nextGaussian() * 0.0172275 * inaccuracy,
                random.nextGaussian() * 0.0172275 * inaccuracy,
                random.nextGaussian() * 0.0172275 * inaccuracy).scale(velocity);
        setDeltaMovement(dir);
        updateRotation();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot), rolled = Math.toRadians(xRot + roll);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(rolled);
        double z = Math.cos(yaw) * Math.cos(pitch);
        shoot(x, y, z, velocity, inaccuracy);
        // Minecraft adds the shooter's known movement, which for players can differ from this
        // delta movement.
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    /** Faces the direction of motion. */
    protected void updateRotation() {
        Vec3 m = getDeltaMovement();
        double h = Math.sqrt(m.x * m.x + m.z * m.z);
        // Minecraft eases from the previous angles toward these; this stub sets them outright.
        setXRot((float) Math.toDegrees(Math.atan2(m.y, h)));
        setYRot((float) Math.toDegrees(Math.atan2(m.x, m.z)));
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || !owner.isPassengerOfSameVehicle(target);
    }

    @Override
    public void tick() {
        if (!leftOwner) leftOwner = checkLeftOwner();
        super.tick();
    }

    private boolean checkLeftOwner() {
        Entity owner = getOwner();
        if (owner == null) return true;
        AABB area = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        return level().getEntities(this, area, e -> e.getRootVehicle() == owner.getRootVehicle()).isEmpty();
    }

    /** What the projectile hits moving by its motion this tick: the nearest entity on the way, else the first block. */
    protected HitResult findHitOnMove() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = findHitEntity(from, to);
        return entityHit != null ? entityHit : hit;
    }

    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = Double.MAX_VALUE;
        AABB area = getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0);
        for (Entity e : level().getEntities(this, area, this::canHitEntity)) {
            AABB box = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (at.isEmpty()) continue;
            double d = from.distanceToSqr(at.get());
            if (d < bestDist) {
                bestDist = d;
                best = e;
                bestAt = at.get();
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }

    protected void onHit(HitResult result) {
        // NeoForge fires ProjectileImpactEvent before a hit is handled, and listeners can cancel
        // it; this stub posts no such event.
        if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
    }
}
