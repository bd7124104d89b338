/*
 * Homing companion entity steered entirely on the server: launch stores the owner's id and an
 * initial velocity, and each server tick either flies outward toward a target or aim point or
 * flies back to the owner. Outward flight ends on contact or timeout, with at most one bite, and
 * then the synced returning flag is set. The return leg ends with finish, which notifies the
 * combat logic and discards the entity. The client only extrapolates position from the velocity it
 * was given, faces along it and spawns a trail. On the server, launch must run before the first
 * tick, because an unset owner id makes owner() null and the first tick then discards the kinsect.
 */
package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.combat.InsectGlaiveCombat;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Insect Glaive's kinsect: flies out toward its target (or the aim point), bites
 * whatever it reaches, and returns to its owner.
 *
 * The server steers it and decides bites and returns; owner and returning state are
 * synced, and the client moves it along its velocity for visuals.
 */
public class KinsectEntity extends Entity implements GeoEntity {
    /**
     * Owner is stored as an entity id rather than a reference, so it is synced to clients and
     * resolved again through owner() each tick.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(KinsectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_RETURNING =
            SynchedEntityData.defineId(KinsectEntity.class, EntityDataSerializers.BOOLEAN);

    private static final double SPEED = 0.95;
    /**
     * After this many ticks the outward leg ends even if the goal was never reached, and a bite
     * can still happen then if the target is within 2.2.
     */
    private static final int MAX_OUT_TICKS = 60;   // turns back this long after launch
    /**
     * Hard cap on the whole trip; past it the next server tick calls finish.
     */
    private static final int MAX_TOTAL_TICKS = 200;
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(
                    new Vector3f(1.0F, 0.35F, 0.25F), 0.6F);

    @Nullable
    private Entity target;
    /**
     * Used as the goal when there is no target or the target has died.
     */
    private Vec3 aim = Vec3.ZERO;
    private int flightTicks;
    /**
     * Set on the first bite and never cleared, so one trip bites at most once.
     */
    private boolean bit;

    public KinsectEntity(EntityType<? extends KinsectEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the entity passes through blocks and moves only by the
        // setPos calls in tick.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Sets owner and target and starts the flight toward the target or aim point. */
    public void launch(ServerPlayer owner, Vec3 from, @Nullable Entity target, Vec3 aim) {
        this.entityData.set(DATA_OWNER, owner.getId());
        this.target = target;
        this.aim = aim;
        // Start slightly below the launch point.
        this.setPos(from.x, from.y - 0.2, from.z);
        // The direction is taken from the unlowered launch point to the target's box centre, or to
        // the aim point when there is no target.
        Vec3 d = (target != null ? target.getBoundingBox().getCenter() : aim)
                .subtract(from).normalize();
        this.setDeltaMovement(d.scale(SPEED));
        this.faceVelocity();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of -1 means no owner is set.
        builder.define(DATA_OWNER, -1);
        builder.define(DATA_RETURNING, false);
    }

    public boolean isReturning() {
        return this.entityData.get(DATA_RETURNING);
    }

    @Nullable
    public ServerPlayer owner() {
        // Always null on the client, and also null once the player is no longer in this level.
        return this.level() instanceof ServerLevel s
                && s.getEntity(this.entityData.get(DATA_OWNER)) instanceof ServerPlayer p ? p : null;
    }

    @Override
    public void tick() {
        super.tick();
        this.flightTicks++;
        if (this.level().isClientSide) {
            // Roughly every other client tick gets a trail particle.
            if (this.random.nextInt(2) == 0) {
                this.level().addParticle(TRAIL, this.getX(), this.getY() + 0.15, this.getZ(), 0, 0.01, 0);
            }
            // The client moves itself each tick along the last synced velocity to keep motion
            // smooth between server updates.
            this.setPos(this.position().add(this.getDeltaMovement()));
            this.faceVelocity();
            return;
        }

        // Server authority: steer, then bite / return, then end the trip.
        ServerPlayer owner = this.owner();
        // The kinsect ends immediately if the owner is gone or dead, has switched the main-hand
        // item away from an insect glaive, or the trip cap is exceeded; finish with a null owner
        // only discards.
        if (owner == null || !owner.isAlive()
                || !(owner.getMainHandItem().getItem() instanceof InsectGlaiveItem)
                || this.flightTicks > MAX_TOTAL_TICKS) {
            this.finish(owner);
            return;
        }
        if (!this.isReturning()) {
            // If the target dies mid-flight, the kinsect heads for the aim point instead.
            Vec3 goal = this.target != null && this.target.isAlive()
                    ? this.target.getBoundingBox().getCenter() : this.aim;
            Vec3 toGoal = goal.subtract(this.position());
            double dist = toGoal.length();
            // The kinsect turns back when within 1.1 of the goal or after the outward timeout. It
            // bites only a living target that is still within 2.2, so reaching a bare aim point,
            // or timing out far from the target, returns it without a bite.
            if (dist < 1.1 || this.flightTicks > MAX_OUT_TICKS) {
                if (this.target instanceof LivingEntity le && le.isAlive() && dist < 2.2 && !this.bit) {
                    this.bite(owner, le);
                }
                this.entityData.set(DATA_RETURNING, true);
            } else {
                this.steer(toGoal);
            }
        } else {
            // The return goal is slightly below the owner's eyes, and arriving within 1.3 of it
            // ends the trip.
            Vec3 goal = owner.getEyePosition().add(0, -0.3, 0);
            Vec3 toGoal = goal.subtract(this.position());
            if (toGoal.length() < 1.3) {
                this.finish(owner);
                return;
            }
            this.steer(toGoal);
        }
        // Movement is applied after steering, so the new velocity takes effect in the same tick.
        this.setPos(this.position().add(this.getDeltaMovement()));
        this.faceVelocity();
    }

    /** Blends course correction toward the goal so the flight curves like an insect. */
    private void steer(Vec3 toGoal) {
        // Each tick velocity moves 35% of the way toward full speed at the goal. For example, v =
        // (0.95, 0, 0) with the goal along +z gives (0.6175, 0, 0.3325), so speed dips during a
        // turn and the path curves.
        Vec3 want = toGoal.normalize().scale(SPEED);
        Vec3 v = this.getDeltaMovement();
        this.setDeltaMovement(v.add(want.subtract(v).scale(0.35)));
    }

    private void faceVelocity() {
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() > 1.0e-4) {
            // Yaw comes from atan2(z, x) shifted by 90 degrees to match the game's yaw convention,
            // and pitch is the negated elevation angle. Setting the previous rotations equal
            // removes interpolation between ticks. Near-zero velocity keeps the last facing.
            this.setYRot((float) (Mth.atan2(v.z, v.x) * (180.0 / Math.PI)) - 90F);
            this.setXRot((float) -(Mth.atan2(v.y,
                    Math.sqrt(v.x * v.x + v.z * v.z)) * (180.0 / Math.PI)));
            this.yRotO = this.getYRot();
            this.xRotO = this.getXRot();
        }
    }

    /** One bite on contact: damage the victim, then grant an extract chosen by the side it was bitten from. */
    private void bite(ServerPlayer owner, LivingEntity victim) {
        this.bit = true;
        // A bite deals 35% of the glaive's base damage, for example base 10 gives 3.5, or a flat 3
        // if the item is somehow not a glaive.
        float damage = owner.getMainHandItem().getItem() instanceof InsectGlaiveItem g
                ? g.getBaseDamage() * 0.35F : 3F;
        boolean hurt = victim.hurt(owner.damageSources().playerAttack(owner), damage);
        ServerLevel level = (ServerLevel) this.level();
        Vec3 c = victim.getBoundingBox().getCenter();
        // The particles and sound play even when the hurt call fails, but the extract is granted
        // only on a successful hit.
        level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(), this.getZ(),
                6, 0.2, 0.2, 0.2, 0.1);
        level.playSound(null, this.blockPosition(), SoundEvents.BEE_STING,
                SoundSource.PLAYERS, 0.9F, 1.2F);
        if (!hurt) {
            return;
        }
        victim.invulnerableTime = 0;
        // Front, back or side of the victim (by its body facing) decides the extract colour.
        Vec3 facing = Vec3.directionFromRotation(0, victim.yBodyRot);
        // This is the horizontal offset from the victim's centre to the kinsect, compared against
        // the victim's body facing.
        Vec3 to = new Vec3(this.getX() - c.x, 0, this.getZ() - c.z);
        int color;
        // A squared length under 0.05 means less than about 0.22 blocks of horizontal offset, too
        // small to give a reliable direction.
        if (to.lengthSqr() < 0.05) {
            color = 4; // bitten from directly above, below or inside the victim
        } else {
            double dot = facing.dot(to.normalize());
            // A dot above 0.4 counts as the front, giving 1; below -0.4 counts as behind, giving
            // 2; anything between counts as a side, giving 4. For example, a kinsect straight in
            // front gives dot 1, which yields 1.
            color = dot > 0.4 ? 1 : dot < -0.4 ? 2 : 4;
        }
        InsectGlaiveCombat.giveExtract(owner, color);
    }

    private void finish(@Nullable ServerPlayer owner) {
        if (owner != null) {
            // The return is reported only when an owner is resolved; a kinsect ended without one
            // notifies nothing.
            InsectGlaiveCombat.onKinsectReturned(owner);
            this.level().playSound(null, owner.blockPosition(), SoundEvents.BEE_LOOP_AGGRESSIVE,
                    SoundSource.PLAYERS, 0.5F, 1.6F);
        }
        this.discard();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Because tick increments first, a reloaded kinsect reaches 201, above the cap, and
        // finishes on its first server tick.
        this.flightTicks = MAX_TOTAL_TICKS; // never resume a half-flown kinsect
    }

    /**
     * Nothing is written; target, aim and the bite flag live only in memory.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * A single looping flight animation.
     */
    private static final RawAnimation ANIM_FLY =
            RawAnimation.begin().thenLoop("animation.kinsect.fly");
    private final AnimatableInstanceCache geoCache =
            GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(
            AnimatableManager.ControllerRegistrar controllers) {
        // One controller with no transition time always keeps playing the flight loop.
        controllers.add(new AnimationController<>(
                this, "fly", 0, state -> {
                    state.setAndContinue(ANIM_FLY);
                    return PlayState.CONTINUE;
                }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
