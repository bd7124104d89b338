// Stand-in for Minecraft 1.21.1: Entity: id, position, motion, box, block collision and the blocks it is inside, riding, synced data and NBT (attachments included); its removal fires EntityLeaveLevelEvent.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder
        implements net.minecraft.network.syncher.SyncedDataHolder, net.minecraft.commands.CommandSource {
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }

    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;
    private AABB bb;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision, hasImpulse, hurtMarked, noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    protected boolean wasTouchingWater;
    private int remainingFireTicks;
    @Nullable private RemovalReason removalReason;

    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    protected int boardingCooldown;

    @Nullable private Component customName;
    /**
     * Plain fields in this stub; in Minecraft the custom name and these flags (sneaking,
     * sprinting, invisible, glowing and so on) are synced entity data, so clients see them.
     */
    private boolean customNameVisible, invulnerable, silent, noGravity, glowing, invisible, shiftKeyDown, sprinting;
    private final Set<String> tags = new HashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = makeBoundingBox();
        // Only the subclass adds entries here; Minecraft's Entity first defines its own shared
        // flags, air supply, custom name and pose entries.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    // ---- identity ----

    public int getId() { return id; }

    /** Client copies take the id of the server entity they mirror. */
    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public RandomSource getRandom() { return random; }

    public SynchedEntityData getEntityData() { return entityData; }

    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    // ---- position and rotation ----

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public double getX(double scale) { return position.x + getBbWidth() * scale; }

    public double getY(double scale) { return position.y + getBbHeight() * scale; }

    public double getZ(double scale) { return position.z + getBbWidth() * scale; }

    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }

    public double getRandomY() { return getY(random.nextDouble()); }

    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }

    public BlockPos blockPosition() { return blockPosition; }

    public BlockPos getOnPos() { return BlockPos.containing(position.x, position.y - 0.2, position.z); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }

    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    /**
     * Runs on either side and leaves the vehicle first; Minecraft's Entity.teleportTo acts only on
     * a server level.
     */
    public void teleportTo(double x, double y, double z) {
        stopRiding();
        moveTo(x, y, z);
        for (Entity p : passengers) positionRider(p);
    }

    public void setOldPosAndRot() {
        xo = xOld = position.x;
        yo = yOld = position.y;
        zo = zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = Math.max(-90F, Math.min(90F, xRot)); }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public void setYHeadRot(float rot) {}

    public void setYBodyRot(float rot) {}

    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }

    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }

    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    public Direction getDirection() {
        Vec3 look = calculateViewVector(0F, yRot);
        return Direction.getNearest(look.x, 0, look.z);
    }

    public float getEyeHeight() { return dimensions.eyeHeight(); }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 p = getPosition(partialTick);
        return new Vec3(p.x, p.y + getEyeHeight(), p.z);
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }

    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double dist = Math.sqrt(max);
        dx /= dist;
        dz /= dist;
        double scale = Math.min(1.0, 1.0 / dist) * 0.05;
        dx *= scale;
        dz *= scale;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    public boolean isPushable() { return false; }

    public boolean isPushedByFluid() { return true; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }

    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    public float maxUpStep() { return 0.0F; }

    // ---- dimensions and box ----

    public EntityDimensions getDimensions() { return dimensions; }

    public float getBbWidth() { return dimensions.width(); }

    public float getBbHeight() { return dimensions.height(); }

    protected AABB makeBoundingBox() {
        double w = dimensions.width() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + dimensions.height(), position.z + w);
    }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB box) { this.bb = box; }

    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }

    // ---- moving with block collision ----

    public void move(MoverType type, Vec3 motion) {
        // Unlike Minecraft's move, this one ignores the mover type, entity collision boxes, the
        // world border, block speed factors and the slowdown of being stuck in webs.
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        Vec3 allowed = collide(motion);
        if (allowed.lengthSqr() > 1.0E-7) setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        boolean blockedX = Math.abs(motion.x - allowed.x) > 1.0E-5;
        boolean blockedZ = Math.abs(motion.z - allowed.z) > 1.0E-5;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = motion.y != allowed.y;
        onGround = verticalCollision && motion.y < 0.0;
        checkFallDamage(allowed.y, onGround);
        if (horizontalCollision) setDeltaMovement(blockedX ? 0.0 : deltaMovement.x, deltaMovement.y, blockedZ ? 0.0 : deltaMovement.z);
        // Zeroes vertical motion for every block; in Minecraft the block landed on decides this
        // through updateEntityAfterFallOn, so slime blocks and beds bounce.
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        checkInsideBlocks();
    }

    /** Tells each block whose space the box (shrunk by 1.0E-7) overlaps that this entity is inside it. */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-7);
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) state.entityInside(level, pos, this);
                    if (isRemoved()) return;
                }
            }
        }
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            // Calls causeFallDamage straight away; Minecraft routes the landing through the
            // block's fallOn, which lets hay bales and beds soften the fall.
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            fallDistance = 0.0F;
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    /**
     * Returns false and does nothing more; Minecraft's Entity hands the fall on to its passengers
     * here.
     */
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    private Vec3 collide(Vec3 motion) {
        AABB box = getBoundingBox();
        List<AABB> boxes = blockBoxes(box.expandTowards(motion.x, motion.y, motion.z));
        Vec3 moved = collideBoxes(motion, box, boxes);
        float step = maxUpStep();
        boolean blockedHorizontally = moved.x != motion.x || moved.z != motion.z;
        boolean grounded = onGround || (motion.y != moved.y && motion.y < 0.0);
        if (step > 0.0F && grounded && blockedHorizontally) {
            List<AABB> stepBoxes = blockBoxes(box.expandTowards(motion.x, step, motion.z));
            Vec3 up = collideBoxes(new Vec3(0.0, step, 0.0), box, stepBoxes);
            Vec3 across = collideBoxes(new Vec3(motion.x, 0.0, motion.z), box.move(up.x, up.y, up.z), stepBoxes);
            AABB raised = box.move(across.x, up.y, across.z);
            Vec3 down = collideBoxes(new Vec3(0.0, -up.y + Math.min(0.0, motion.y), 0.0), raised, stepBoxes);
            Vec3 stepped = new Vec3(across.x, up.y + down.y, across.z);
            if (stepped.x * stepped.x + stepped.z * stepped.z > moved.x * moved.x + moved.z * moved.z) return stepped;
        }
        return moved;
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(area.minX - 1.0E-7), x1 = (int) Math.floor(area.maxX + 1.0E-7);
        int y0 = (int) Math.floor(area.minY - 1.0E-7) - 1, y1 = (int) Math.floor(area.maxY + 1.0E-7);
        int z0 = (int) Math.floor(area.minZ - 1.0E-7), z1 = (int) Math.floor(area.maxZ + 1.0E-7);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    for (AABB part : shape.toAabbs()) out.add(part.move(x, y, z));
                }
            }
        }
        return out;
    }

    private static Vec3 collideBoxes(Vec3 motion, AABB box, List<AABB> boxes) {
        double dy = motion.y, dx = motion.x, dz = motion.z;
        if (dy != 0.0) {
            for (AABB b : boxes) dy = clipY(b, box, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            for (AABB b : boxes) dz = clipZ(b, box, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            for (AABB b : boxes) dx = clipX(b, box, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            for (AABB b : boxes) dz = clipZ(b, box, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static final double EPS = 1.0E-7;

    private static boolean overlaps(double aMin, double aMax, double bMin, double bMax) {
        return aMax > bMin + EPS && aMin < bMax - EPS;
    }

    private static double clipX(AABB b, AABB box, double d) {
        if (!overlaps(box.minY, box.maxY, b.minY, b.maxY) || !overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) return d;
        if (d > 0.0 && box.maxX <= b.minX + EPS) return Math.min(d, b.minX - box.maxX);
        if (d < 0.0 && box.minX >= b.maxX - EPS) return Math.max(d, b.maxX - box.minX);
        return d;
    }

    private static double clipY(AABB b, AABB box, double d) {
        if (!overlaps(box.minX, box.maxX, b.minX, b.maxX) || !overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) return d;
        if (d > 0.0 && box.maxY <= b.minY + EPS) return Math.min(d, b.minY - box.maxY);
        if (d < 0.0 && box.minY >= b.maxY - EPS) return Math.max(d, b.maxY - box.minY);
        return d;
    }

    private static double clipZ(AABB b, AABB box, double d) {
        if (!overlaps(box.minX, box.maxX, b.minX, b.maxX) || !overlaps(box.minY, box.maxY, b.minY, b.maxY)) return d;
        if (d > 0.0 && box.maxZ <= b.minZ + EPS) return Math.min(d, b.minZ - box.maxZ);
        if (d < 0.0 && box.minZ >= b.maxZ - EPS) return Math.max(d, b.maxZ - box.minZ);
        return d;
    }

    /** Whether the box is free of block collision. */
    protected boolean isFree(AABB box) { return blockBoxes(box).stream().noneMatch(b -> b.intersects(box)); }

    // ---- ticking ----

    public void tick() { baseTick(); }

    public void baseTick() {
        if (boardingCooldown > 0) boardingCooldown--;
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        // Only records water contact; Minecraft's fluid update at this point also pushes the
        // entity along with flowing water.
        wasTouchingWater = isInWater();
        if (wasTouchingWater) {
            fallDistance = 0.0F;
            clearFire();
        }
        if (!level.isClientSide && remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                // Minecraft skips this burn damage while the entity is in lava, which deals its
                // own; here both can land in one tick.
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (isInLava()) {
            // Sets fire even on fire-immune entities; Minecraft's lava handling leaves fire-immune
            // entities alone entirely.
            igniteForSeconds(15.0F);
            if (!fireImmune()) hurt(damageSources().lava(), 4.0F);
            fallDistance *= 0.5F;
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    /** Called by the level each tick before tick(): despawning rules (mobs have them). */
    public void checkDespawn() {}

    /** Ticks a passenger after its vehicle (the level has set the old position and counted the tick): it follows the seat. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    // ---- damage ----

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() { hurtMarked = true; }

    /**
     * Unlike Minecraft, fall damage is not refused here for entity types tagged as immune to it.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved()
                || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune();
    }

    public boolean isInvulnerable() { return invulnerable; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isAttackable() { return true; }

    public boolean isPickable() { return false; }

    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }

    public boolean canBeCollidedWith() { return false; }

    public boolean fireImmune() { return getType().fireImmune(); }

    /**
     * Reads only the local fire counter; Minecraft's client also reads the synced on-fire flag.
     */
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }

    public void igniteForSeconds(float seconds) { setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20.0F))); }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public void clearFire() { remainingFireTicks = 0; }

    public void kill() {
        // Only removes; Minecraft's Entity.kill also sends an entity-die game event.
        remove(RemovalReason.KILLED);
    }

    public void handleEntityEvent(byte id) {}

    // ---- removal ----

    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    /** Marks the entity removed; the first removal of an entity its level holds fires EntityLeaveLevelEvent. */
    public void setRemoved(RemovalReason reason) {
        boolean leaving = removalReason == null && level != null && level.getEntity(id) == this;
        if (removalReason == null) removalReason = reason;
        // Passengers are ejected only when this call's reason destroys; Minecraft's setRemoved
        // makes passengers stop riding on every removal and tests the first stored reason for
        // leaving the vehicle.
        if (reason.shouldDestroy()) {
            stopRiding();
            ejectPassengers();
        }
        invalidateCaps();
        if (leaving) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(this, level));
    }

    /** Hook for the host: drops attached capability caches. */
    protected void invalidateCaps() {}

    public boolean isRemoved() { return removalReason != null; }

    /** Brings a removed entity back (a player moved to another level). */
    public void unsetRemoved() { removalReason = null; }

    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public boolean isAlive() { return !isRemoved(); }

    // ---- riding ----

    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }

    @Nullable
    public LivingEntity getControllingPassenger() { return null; }

    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    public boolean isPassenger() { return vehicle != null; }

    @Nullable
    public Entity getVehicle() { return vehicle; }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown() && boardingCooldown <= 0; }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
            boardingCooldown = 60;
        }
    }

    public void stopRiding() { removeVehicle(); }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        if (!hasPassenger(passenger)) return;
        // The seat is not offset by the passenger's own vehicle attachment point here, as it is in
        // Minecraft's positionRider.
        Vec3 seat = getPassengerRidingPosition(passenger);
        callback.accept(passenger, seat.x, seat.y, seat.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        int index = Math.max(0, passengers.indexOf(passenger));
        float[] seats = getType().passengerAttachments();
        double y = seats.length > 0 ? seats[Math.min(index, seats.length - 1)] : dimensions.height();
        return new Vec3(0.0, y, 0.0);
    }

    /**
     * Ignores riders; in Minecraft a mount steered by a player is controlled by that player's own
     * client.
     */
    public boolean isControlledByLocalInstance() { return !level.isClientSide; }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /**
     * Always false here; Minecraft's isAlliedTo compares scoreboard teams.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    /** Called by a player's tick for each entity its box touches. */
    public void playerTouch(Player player) {}

    // ---- names, tags, flags ----

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    @Nullable
    public Component getCustomName() { return customName; }

    public void setCustomName(@Nullable Component name) { this.customName = name; }

    public boolean hasCustomName() { return customName != null; }

    public boolean isCustomNameVisible() { return customNameVisible; }

    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    public String getScoreboardName() { return getStringUUID(); }

    @Override
    public void sendSystemMessage(Component message) {}

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean isSilent() { return silent; }

    public void setSilent(boolean silent) { this.silent = silent; }

    public boolean isCurrentlyGlowing() { return glowing; }

    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    /**
     * Teams are ignored; in Minecraft a teammate can see an invisible entity when the team allows
     * seeing friendly invisibles.
     */
    public boolean isInvisibleTo(Player player) { return !player.isSpectator() && isInvisible(); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    /**
     * Reads the shift key; Minecraft's isCrouching reads the crouching pose instead.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    public boolean isSprinting() { return sprinting; }

    /** Whether a rider can make this mount sprint. */
    public boolean canSprint() { return false; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isSpectator() { return false; }

    // ---- surroundings ----

    private boolean anyBlockIn(AABB box, java.util.function.Predicate<BlockState> test) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (test.test(level.getBlockState(new BlockPos(x, y, z)))) return true;
        return false;
    }

    private static boolean isWater(BlockState state) {
        return !state.getFluidState().isEmpty() && !state.is(Blocks.LAVA);
    }

    public boolean isInWater() { return anyBlockIn(getBoundingBox().deflate(0.001), Entity::isWater); }

    public boolean isInLava() { return anyBlockIn(getBoundingBox().deflate(0.001), s -> s.is(Blocks.LAVA)); }

    public boolean isInWaterOrRain() { return isInWater() || level.isRainingAt(blockPosition()) || level.isRainingAt(BlockPos.containing(getX(), getBoundingBox().maxY, getZ())); }

    public boolean isInWaterRainOrBubble() { return isInWaterOrRain(); }

    public boolean isInLiquid() { return isInWater() || isInLava(); }

    public boolean isInWall() {
        // Counts every colliding block; Minecraft's isInWall also asks whether the block
        // suffocates, so glass does not count.
        if (noPhysics) return false;
        double w = getBbWidth() * 0.8;
        Vec3 eye = getEyePosition();
        AABB eyes = new AABB(eye.x - w / 2, eye.y - 1.0E-6, eye.z - w / 2, eye.x + w / 2, eye.y + 1.0E-6, eye.z + w / 2);
        return blockBoxes(eyes).stream().anyMatch(b -> b.intersects(eyes));
    }

    // ---- distances ----

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- sounds and drops ----

    public void playSound(SoundEvent sound, float volume, float pitch) {}

    /**
     * Sounds are dropped in this stub, as the three-argument playSound is empty; Minecraft's
     * Entity plays them at its position unless it is silent.
     */
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- tracking hooks (called by the level as players come and go) ----

    public void startSeenByPlayer(ServerPlayer player) {}

    public void stopSeenByPlayer(ServerPlayer player) {}

    // ---- NBT ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // These keys differ from Minecraft's, which stores position, motion and rotation as the
        // lists Pos, Motion and Rotation.
        tag.putDouble("PosX", getX());
        tag.putDouble("PosY", getY());
        tag.putDouble("PosZ", getZ());
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // Writes plain text; Minecraft stores the name as serialized component JSON, keeping its
        // styling.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        CompoundTag attachments = serializeAttachments(registryAccess());
        if (!attachments.isEmpty()) tag.put("neoforge:attachments", attachments);
        addAdditionalSaveData(tag);
        if (isVehicle()) {
            ListTag list = new ListTag();
            for (Entity p : passengers) {
                CompoundTag pt = new CompoundTag();
                if (p.saveAsPassenger(pt)) list.add(pt);
            }
            if (!list.isEmpty()) tag.put("Passengers", list);
        }
        return tag;
    }

    /** Saves with the type id; false (and nothing written) for removed entities and untyped ones. */
    public boolean save(CompoundTag tag) {
        // Passengers are saved here too; Minecraft's save returns false for a passenger, which its
        // vehicle writes under Passengers instead, so the rider is not stored twice.
        if (isRemoved() && !getRemovalReason().equals(RemovalReason.UNLOADED_TO_CHUNK)) return false;
        return saveAsPassenger(tag);
    }

    public boolean saveAsPassenger(CompoundTag tag) {
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable
    public final String getEncodeId() {
        return type.canSerialize() ? BuiltInRegistries.ENTITY_TYPE.getKey(type).toString() : null;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("PosX"), tag.getDouble("PosY"), tag.getDouble("PosZ"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName", Tag.TAG_STRING)
                ? Component.literal(tag.getString("CustomName")) : null;
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("neoforge:attachments")) deserializeAttachments(registryAccess(), tag.getCompound("neoforge:attachments"));
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }
}
