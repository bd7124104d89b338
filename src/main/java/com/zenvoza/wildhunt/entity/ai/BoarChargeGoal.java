/*
 * Runs a roar-then-rush charge as a vanilla goal. canUse starts it on a random roll when a live
 * target is 5 to 24 blocks away. tick aims during the windup, then drives the boar along a locked
 * flat direction and strikes whatever it touches. The shared timer ends the goal through
 * canContinueToUse, and stop arms the cooldown that canUse counts down.
 */
package com.zenvoza.wildhunt.entity.ai;

import com.zenvoza.wildhunt.entity.GreatBoarEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/** Boar charge: a short windup (roar + look at the target), then a fast straight rush in a locked
 *  direction. Hitting a creature knocks it back and ends the charge; running into a wall stops it too. */
public class BoarChargeGoal extends Goal {

    private static final int WINDUP_TICKS = 20;   // 1 second to read the charge
    private static final int CHARGE_TICKS = 30;   // then rush for ~1.5s

    private final GreatBoarEntity boar;
    private Vec3 chargeDirection = Vec3.ZERO;
    /**
     * Ticks since start: 1 to 20 are windup, later ticks rush, and reaching 50 ends the goal.
     */
    private int timer;
    /**
     * Decremented once per canUse call, so it measures polls rather than game ticks.
     */
    private int cooldown;
    private boolean charging;

    public BoarChargeGoal(GreatBoarEntity boar) {
        this.boar = boar;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        LivingEntity target = boar.getTarget();
        if (target == null || !target.isAlive() || !boar.onGround()) return false;

        double dist = boar.distanceToSqr(target);
        // Squared distances: 25 is 5 blocks and 576 is 24 blocks.
        if (dist < 25.0 || dist > 576.0) return false; // only charge from 5-24 blocks out

        // One roll per check: a 1 in 12 chance when enraged, 1 in 30 otherwise.
        int chance = boar.isEnraged() ? 12 : 30;
        return boar.getRandom().nextInt(chance) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = boar.getTarget();
        // Ends on the combined time limit, on a wall bump, or when a hit forces the timer to that
        // limit.
        return target != null && target.isAlive() && timer < WINDUP_TICKS + CHARGE_TICKS && !boar.horizontalCollision;
    }

    @Override
    public void start() {
        this.timer = 0;
        this.charging = false;

        LivingEntity target = boar.getTarget();
        if (target != null) {
            this.chargeDirection = new Vec3(target.getX() - boar.getX(), 0, target.getZ() - boar.getZ()).normalize();
        }
        boar.getNavigation().stop();
        boar.level().playSound(null, boar.blockPosition(), SoundEvents.RAVAGER_ROAR, boar.getSoundSource(), 1.6F, 1.2F);
    }

    @Override
    public void stop() {
        this.charging = false;
        boar.setChargeTicks(0);
        this.cooldown = boar.isEnraged() ? 60 : 120;
        this.chargeDirection = Vec3.ZERO;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        timer++;
        LivingEntity target = boar.getTarget();

        if (target != null && timer <= WINDUP_TICKS) {
            // Windup: track the target and hold still horizontally
            boar.getLookControl().setLookAt(target, 30.0F, 30.0F);
            this.chargeDirection = new Vec3(target.getX() - boar.getX(), 0, target.getZ() - boar.getZ()).normalize();
            // Scales horizontal speed by 0.3 each windup tick, so 1.0 decays to about 0.09 after
            // two ticks, while vertical motion and gravity are left alone.
            boar.setDeltaMovement(boar.getDeltaMovement().multiply(0.3, 1.0, 0.3));
            return;
        }

        if (!charging) {
            charging = true;
            boar.setChargeTicks(CHARGE_TICKS);
        }

        double speed = boar.isEnraged() ? 0.95 : 0.72;
        Vec3 motion = boar.getDeltaMovement();
        // Overwrites x and z every tick with a fixed speed, so the rush ignores friction and holds
        // a straight line even if the target moves.
        boar.setDeltaMovement(chargeDirection.x * speed, motion.y, chargeDirection.z * speed);
        // Converts the direction to Minecraft yaw: a charge toward +z gives atan2(1, 0) = 90
        // degrees, minus 90, so yaw 0.
        boar.setYRot((float) (Math.atan2(chargeDirection.z, chargeDirection.x) * (180 / Math.PI)) - 90.0F);
        boar.yBodyRot = boar.getYRot();

        hitAnythingInTheWay();
    }

    private void hitAnythingInTheWay() {
        List<LivingEntity> hits = boar.level().getEntitiesOfClass(
            LivingEntity.class,
            boar.getBoundingBox().inflate(0.4),
            e -> e != boar && e.isAlive());

        // Every live entity in the inflated box takes damage in this one tick; the 0.4 margin
        // catches entities just ahead of the hitbox.
        for (LivingEntity hit : hits) {
            float damage = boar.isEnraged() ? 16.0F : 12.0F;
            hit.hurt(boar.damageSources().mobAttack(boar), damage);
            // Knockback pushes opposite to the given vector, so passing the negated direction
            // sends the victim along the charge.
            hit.knockback(1.8, -chargeDirection.x, -chargeDirection.z);
            boar.level().playSound(null, hit.blockPosition(), SoundEvents.RAVAGER_ATTACK, boar.getSoundSource(), 1.2F, 0.9F);
        }
        if (!hits.isEmpty()) {
            this.timer = WINDUP_TICKS + CHARGE_TICKS; // ended in the hit; stop() runs the cooldown
        }
    }

    @SuppressWarnings("unused")
    private boolean blockedBy(Entity e) {
        return e.isAlive() && e != boar;
    }
}
