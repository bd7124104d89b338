/*
 * Runs the Skarn boss's combat as a Minecraft goal. Each tick it first counts down the per-attack
 * cooldowns. While idle (attack state 0) it closes on the target and rolls for an attack; while
 * attacking it advances attackTick and hands control to the handler for the current state. begin()
 * sets the state, resets the per-attack fields and plays the opening cue, and each handler acts on
 * fixed ticks from the constants below. At its end tick a handler calls finishAttack(), which sets
 * that attack's cooldown and returns the state to 0; stompTarget is shared by the stomp, the storm
 * call and boltPoint.
 */
package com.zenvoza.wildhunt.entity.boss.skarn;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTimeline;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTiming;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.turf.TurfWars;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Skarn's attack brain: picks an attack by range and facing, then runs it tick by tick.
 */
public class SkarnAttackGoal extends Goal {

    // --- Strike points and clip lengths, in attack ticks --------------------------------
    private static final int BITE_HIT = 7;
    /**
     * Handlers compare attackTick with == against the *_HIT ticks, so each strike fires on exactly
     * one tick, and they call finishAttack() once attackTick reaches the matching *_END.
     */
    private static final int BITE_END = 14;
    private static final int CLAW_HIT = 8;
    private static final int CLAW_END = 16;
    /**
     * The leap velocity is set on tick 7; landing is checked from tick 12, and the pounce ends 12
     * ticks after the leap once landed, or at tick 24 regardless.
     */
    private static final int POUNCE_LEAP = 7;
    private static final int POUNCE_END = 24;
    private static final int TAIL_HIT1 = 8;
    private static final int TAIL_HIT2 = 14;
    private static final int TAIL_END = 20;
    /**
     * Charge and slowness land on tick 10; the expanding spark rings then run until tick 35, and
     * the howl ends at 44.
     */
    private static final int HOWL_CHARGE = 10;
    private static final int HOWL_END = 44;
    private static final int STOMP_HIT = 10;
    private static final int STOMP_END = 20;
    private static final int STORM_HIT = 16;
    private static final int STORM_END = 32;
    /**
     * The dash waits until tick 4, drives forward through tick 22 inclusive, then coasts until
     * tick 26 unless a wall ends it first.
     */
    private static final int DASH_GO = 4;
    private static final int DASH_STOP = 22;
    private static final int DASH_END = 26;
    private static final int BURST_HIT = 12;
    private static final int BURST_END = 24;

    /** The Skarn's per-state timing: clip length followed by its strike ticks. */
    public static final AttackTimeline TIMELINE = AttackTimeline.builder()
            .add(1, AttackTiming.of(BITE_END, BITE_HIT))
            .add(2, AttackTiming.of(CLAW_END, CLAW_HIT))
            .add(3, AttackTiming.of(POUNCE_END, POUNCE_LEAP))
            .add(4, AttackTiming.of(TAIL_END, TAIL_HIT1, TAIL_HIT2))
            .add(5, AttackTiming.of(HOWL_END, HOWL_CHARGE))
            .add(6, AttackTiming.of(STOMP_END, STOMP_HIT))
            .add(10, AttackTiming.of(STORM_END, STORM_HIT))
            .add(12, AttackTiming.of(BURST_END, BURST_HIT))
            .add(7, AttackTiming.of(30))
            .add(9, AttackTiming.of(60))
            .build();

    /**
     * The boss this goal drives; all state, movement and effects go through it.
     */
    private final SkarnEntity beast;

    /**
     * Ticks since begin(). tick() increments it before dispatching, so a handler first sees 1, not
     * 0.
     */
    private int attackTick;

    /**
     * Remaining ticks before each attack may be chosen again; chooseAttack only picks one at 0.
     * They count down every goal tick, including during other attacks, and are set only in
     * finishAttack().
     */
    private int biteCooldown, clawCooldown, pounceCooldown, tailCooldown, howlCooldown,
                stompCooldown, stormCooldown, dashCooldown, burstCooldown;

    /**
     * Makes the pounce's landing strike happen once per pounce; begin() resets it.
     */
    private boolean pounceLanded;
    /**
     * The target position captured for the stomp and storm call; tickStomp refreshes it each
     * wind-up tick, and boltPoint reads it to place the bolts.
     */
    private Vec3 stompTarget = Vec3.ZERO;

    /**
     * Horizontal unit direction fixed when the dash begins, so the dash runs straight and does not
     * steer toward a moving target.
     */
    private Vec3 dashDir = Vec3.ZERO;
    /**
     * Entities already struck by the current dash; begin(11) clears it.
     */
    private final Set<LivingEntity> dashHit = new HashSet<>();

    private static final int HOWL_CHARGE_AMOUNT = 35;

    /**
     * MOVE and LOOK flags make this goal exclusive with other goals claiming movement or looking
     * while it runs.
     */
    public SkarnAttackGoal(SkarnEntity beast) {
        this.beast = beast;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Starting needs a live target and a beast that is not incapacitated, travelling or wanting to
     * flee.
     */
    @Override
    public boolean canUse() {
        LivingEntity target = beast.getTarget();
        return target != null && target.isAlive()
                && !beast.isIncapacitated() && !beast.isTravelling() && !beast.wantsToFlee();
    }

    /**
     * Fleeing or transforming always ends the goal. Otherwise it keeps running while canUse holds,
     * or while an attack is under way even if the target is lost, as long as the beast is not
     * staggered, resting or travelling.
     */
    @Override
    public boolean canContinueToUse() {
        if (beast.wantsToFlee() || beast.isTransforming()) return false;
        return canUse()
                || (beast.isAttacking() && !beast.isStaggered() && !beast.isResting() && !beast.isTravelling());
    }

    /**
     * Returning true makes tick() run on every game tick, so attackTick counts real ticks and
     * matches the timings in the constants.
     */
    @Override public boolean requiresUpdateEveryTick() { return true; }

    /**
     * The attack state is left alone while staggered, resting or transforming. Stopping here sets
     * no cooldown, unlike finishAttack().
     */
    @Override
    public void stop() {
        if (!beast.isStaggered() && !beast.isResting() && !beast.isTransforming()) {
            beast.setAttackState(0);
        }
        attackTick = 0;
    }

    @Override
    public void tick() {
        // Cooldowns tick down before anything else, so they run even on ticks that return early.
        tickCooldowns();

        // While incapacitated, an ongoing attack is closed through finishAttack(), so its cooldown
        // still applies, unless the beast is staggered, resting or transforming.
        if (beast.isIncapacitated()) {
            if (beast.isAttacking() && !beast.isStaggered() && !beast.isResting()
                    && !beast.isTransforming()) finishAttack();
            return;
        }

        LivingEntity target = beast.getTarget();
        int state = beast.getAttackState();

        // Idle: chase and roll for an attack. A begin() here only takes effect in the dispatch on
        // the next tick.
        if (state == 0) {
            if (target == null) return;
            approach(target);
            chooseAttack(target);
            return;
        }

        // Pounce and howl can run on without a target.
        if (target == null && state != 3 && state != 5) {
            // Losing the target ends every attack except the pounce (3) and howl (5), which go on
            // to their own end ticks.
            finishAttack();
            return;
        }

        attackTick++;
        switch (state) {
            case 1 -> tickBite(target);
            case 2 -> tickClaw(target);
            case 3 -> tickPounce(target);
            case 4 -> tickTailSlam();
            case 5 -> tickHowl();
            case 6 -> tickStomp(target);
            case 10 -> tickStormCall(target);
            case 11 -> tickDash();
            case 12 -> tickBurst();
            // Any state without a handler, such as 7 or 9, is ended here and returned to 0.
            default -> finishAttack();
        }
    }

    /**
     * Each counter stops at 0 and never goes negative.
     */
    private void tickCooldowns() {
        if (biteCooldown > 0) biteCooldown--;
        if (clawCooldown > 0) clawCooldown--;
        if (pounceCooldown > 0) pounceCooldown--;
        if (tailCooldown > 0) tailCooldown--;
        if (howlCooldown > 0) howlCooldown--;
        if (stompCooldown > 0) stompCooldown--;
        if (stormCooldown > 0) stormCooldown--;
        if (dashCooldown > 0) dashCooldown--;
        if (burstCooldown > 0) burstCooldown--;
    }

    // ------------------------------------------------------------------ target choice

    private void approach(LivingEntity target) {
        // Beyond 4 blocks of reach the beast paths to the target, faster when charged (1.15 vs
        // 1.0); within it, it stops and turns toward the target by at most 8 degrees a tick.
        beast.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double dist = TurfWars.reach(beast, target);
        if (dist > 4.0) {
            beast.getNavigation().moveTo(target, beast.isCharged() ? 1.15 : 1.0);
        } else {
            beast.getNavigation().stop();
            faceTarget(target, 8.0F);
        }
    }

    /**
     * Checks run in a fixed priority order, and the first that passes starts its attack, so at
     * most one attack begins per tick. The nextInt gates are per-tick chances: nextInt(9) == 0
     * passes about 1 tick in 9 while the other conditions hold. inFront means within about 72
     * degrees of the body's facing (dot > 0.3), and behind means more than about 101 degrees off
     * it (dot <= -0.2).
     */
    private void chooseAttack(LivingEntity target) {
        double dist = TurfWars.reach(beast, target);
        boolean inFront = isInFront(target, 0.3);
        boolean behind = !isInFront(target, -0.2);
        boolean charged = beast.isCharged();
        RandomSource rng = beast.getRandom();

        // A Fulgur Skarn gets its burst, dash and storm call checked before every common attack.
        if (beast.isFulgur()) {
            if (dist < 7.0 && burstCooldown == 0 && rng.nextInt(9) == 0) {
                begin(12);
                return;
            }
            if (dist >= 8.0 && dist <= 26.0 && dashCooldown == 0 && beast.onGround()
                    && rng.nextInt(11) == 0) {
                begin(11);
                return;
            }
            if (dist <= 18.0 && stormCooldown == 0 && rng.nextInt(15) == 0) {
                // The storm call aims from this position until its wind-up refreshes it.
                stompTarget = target.position();
                begin(10);
                return;
            }
        }

        // A close target behind the beast always gets the tail slam when it is ready, with no
        // random roll.
        if (behind && dist < 7.5 && tailCooldown == 0) {
            begin(4);
            return;
        }
        // Bite wins 2 ticks in 3 when it is close, in front and ready.
        if (dist < 5.0 && inFront && biteCooldown == 0 && rng.nextInt(3) != 0) {
            begin(1);
            return;
        }
        // Claw has no facing check and no roll, so it is the fallback for any target inside 6.5.
        if (dist < 6.5 && clawCooldown == 0) {
            begin(2);
            return;
        }
        // Reached mostly for targets at the side, since a ready tail against a close target behind
        // was already taken above.
        if (dist < 7.0 && !inFront && tailCooldown == 0 && rng.nextInt(3) == 0) {
            begin(4);
            return;
        }
        // Stomp only happens while charged, at roughly 1 in 18 per tick within 15 blocks.
        if (charged && dist <= 15.0 && stompCooldown == 0 && rng.nextInt(18) == 0) {
            stompTarget = target.position();
            begin(6);
            return;
        }
        // Pounce is likelier when charged: 1 in 14 against 1 in 24.
        if (dist >= 6.5 && dist <= 18.0 && inFront && pounceCooldown == 0
                && beast.onGround()
                && rng.nextInt(charged ? 14 : 24) == 0) {
            begin(3);
            return;
        }
        // Howl only builds charge, so it is skipped when charged or at 100 charge or more; from 65
        // charge upward its odds rise from 1 in 45 to 1 in 20.
        if (!charged && dist >= 5.0 && howlCooldown == 0 && beast.getCharge() < 100
                && rng.nextInt(beast.getCharge() >= 65 ? 20 : 45) == 0) {
            begin(5);
        }
    }

    // ------------------------------------------------------------------ lifecycle

    private void begin(int state) {
        // State is set on the beast first, then the per-attack fields are reset and pathing stops
        // so the attack plays in place.
        beast.beginAttack(state);
        attackTick = 0;
        pounceLanded = false;
        beast.getNavigation().stop();

        switch (state) {
            case 1, 2 -> SkarnSounds.play(beast, SkarnSounds.Cue.SNARL, 0.9F, 1.0F);
            case 3 -> SkarnSounds.play(beast, SkarnSounds.Cue.POUNCE);
            case 4 -> SkarnSounds.play(beast, SkarnSounds.Cue.GROWL, 0.9F, 1.2F);
            case 5 -> {
                SkarnSounds.play(beast, SkarnSounds.Cue.HOWL);
                beast.shake(0.4F, 44, 40.0F);
            }
            case 6 -> {
                SkarnSounds.play(beast, SkarnSounds.Cue.GROWL, 1.2F, 0.7F);
                beast.shake(0.3F, 10, 30.0F);
            }
            case 10 -> {
                SkarnSounds.play(beast, SkarnSounds.Cue.HOWL, 1.2F, 0.7F);
                beast.shake(0.4F, 32, 40.0F);
            }
            case 11 -> {
                LivingEntity t = beast.getTarget();
                // With no target, the dash runs along the body's current yaw. y is dropped before
                // normalising so the dash stays horizontal.
                Vec3 to = t == null ? Vec3.directionFromRotation(0.0F, beast.yBodyRot)
                        : t.position().subtract(beast.position());
                dashDir = new Vec3(to.x, 0.0, to.z).normalize();
                dashHit.clear();
                SkarnSounds.play(beast, SkarnSounds.Cue.CHARGE_UP, 0.8F, 1.4F);
            }
            case 12 -> SkarnSounds.play(beast, SkarnSounds.Cue.SPARK, 1.5F, 0.6F);
            default -> {
            }
        }
    }

    private void finishAttack() {
        // Cooldown length depends on whether the beast is charged when the attack ends, not when
        // it began; a charged bite, for example, waits 14 ticks instead of 24.
        boolean charged = beast.isCharged();
        switch (beast.getAttackState()) {
            case 1 -> biteCooldown = charged ? 14 : 24;
            case 2 -> clawCooldown = charged ? 30 : 50;
            case 3 -> pounceCooldown = charged ? 120 : 200;
            case 4 -> tailCooldown = charged ? 60 : 100;
            case 5 -> howlCooldown = 360;
            case 6 -> stompCooldown = beast.isFulgur() ? 140 : 180;
            case 10 -> stormCooldown = 220;
            case 11 -> dashCooldown = 150;
            case 12 -> burstCooldown = 130;
            default -> {
            }
        }
        beast.setAttackState(0);
        attackTick = 0;
    }

    // ------------------------------------------------------------------ pieces

    private void hit(LivingEntity victim, float mult, double knock, boolean shock) {
        victim.hurt(beast.damageSources().mobAttack(beast), beast.attackDamage() * mult);
        Vec3 push = victim.position().subtract(beast.position()).normalize();
        victim.knockback(knock, -push.x, -push.z);
        if (shock && beast.isCharged()) beast.shock(victim, 35);
    }

    private void tickBite(LivingEntity target) {
        // The bite keeps tracking the target, up to 10 degrees a tick, through the whole clip.
        faceTarget(target, 10.0F);
        if (attackTick == BITE_HIT) {
            Vec3 mouth = beast.getMouthPosition();
            List<LivingEntity> hits = livingNear(mouth, 3.2);
            for (LivingEntity victim : hits) hit(victim, 1.0F, 0.8, true);
            SkarnSounds.play(beast, SkarnSounds.Cue.BITE);
            // Screen shake is stronger when the bite connects with anyone.
            beast.shake(hits.isEmpty() ? 0.2F : 0.35F, 5, 18.0F);
            beast.swing(InteractionHand.MAIN_HAND);
        }
        if (attackTick >= BITE_END) finishAttack();
    }

    private void tickClaw(LivingEntity target) {
        // Tracking stops at the strike tick, so the swipe's direction is locked once it lands.
        if (attackTick < CLAW_HIT) faceTarget(target, 8.0F);
        if (attackTick == CLAW_HIT) {
            Vec3 c = beast.position();
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            // The swipe's centre is 2.8 blocks ahead along the body yaw and 1 block up, hitting
            // anything within 4.2 of it.
            Vec3 centre = c.add(f.scale(2.8)).add(0.0, 1.0, 0.0);
            List<LivingEntity> hits = livingNear(centre, 4.2);
            for (LivingEntity victim : hits) hit(victim, 1.2F, 1.4, true);

            SkarnSounds.play(beast, SkarnSounds.Cue.CLAW);
            beast.shake(hits.isEmpty() ? 0.25F : 0.4F, 6, 20.0F);
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, centre.x, centre.y, centre.z,
                        3, 1.2, 0.3, 1.2, 0.0);
                if (beast.isCharged())
                    server.sendParticles(ParticleTypes.ELECTRIC_SPARK, centre.x, centre.y, centre.z,
                            30, 1.6, 0.5, 1.6, 0.2);
            }
        }
        if (attackTick >= CLAW_END) finishAttack();
    }

    private void tickPounce(LivingEntity target) {
        // Wind-up: the beast turns toward the target and puffs dust from the fore paw on tick 3.
        if (attackTick < POUNCE_LEAP) {
            if (target != null) faceTarget(target, 12.0F);
            if (attackTick == 3 && beast.level() instanceof ServerLevel server) {
                Vec3 p = beast.getForePawPosition();
                server.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 8, 1.0, 0.1, 1.0, 0.02);
            }
            return;
        }

        if (attackTick == POUNCE_LEAP && target != null) {
            double dx = target.getX() - beast.getX();
            double dz = target.getZ() - beast.getZ();
            // Horizontal speed grows with distance, 0.35 + 0.075 per block, capped at 1.5; d has a
            // floor of 0.5 to avoid dividing by zero. At 10 blocks the speed is 1.1, and at 18 it
            // would be 1.7, so it is capped at 1.5. The upward speed is always 0.6.
            double d = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
            double speed = Math.min(1.5, 0.35 + d * 0.075);
            beast.setDeltaMovement(dx / d * speed, 0.6, dz / d * speed);
            beast.hasImpulse = true;
            beast.shake(0.3F, 6, 24.0F);
        }

        // Landing counts from tick 12 so the leap has time to leave the ground. With no target at
        // tick 7, no velocity is set, and a beast already on the ground strikes here at tick 12.
        if (!pounceLanded && attackTick > POUNCE_LEAP + 4 && beast.onGround()) {
            pounceLanded = true;
            Vec3 c = beast.position().add(Vec3.directionFromRotation(0.0F, beast.yBodyRot).scale(1.5));
            List<LivingEntity> hits = livingNear(c.add(0.0, 0.8, 0.0), 4.4);
            for (LivingEntity victim : hits) hit(victim, 1.4F, 1.6, true);

            SkarnSounds.play(beast, SkarnSounds.Cue.LAND);
            beast.shake(0.7F, 10, 36.0F);
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, c.x, c.y + 0.2, c.z, 40, 2.5, 0.2, 2.5, 0.05);
                if (beast.isCharged()) {
                    server.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y + 0.5, c.z, 60, 3.0, 0.4, 3.0, 0.3);
                    // When charged, a wider 6.5 ring shocks those outside the main impact;
                    // checking hits keeps anyone from being struck twice.
                    for (LivingEntity victim : livingNear(c.add(0.0, 0.8, 0.0), 6.5))
                        if (!hits.contains(victim)) {
                            victim.hurt(beast.damageSource(ModDamageTypes.SKARN_SHOCK),
                                    beast.attackDamage() * 0.4F);
                            beast.shock(victim, 30);
                        }
                }
            }
        }

        // Once landed, the pounce ends at tick 19 instead of waiting for tick 24.
        if (attackTick >= POUNCE_END || (pounceLanded && attackTick >= POUNCE_LEAP + 12)) finishAttack();
    }

    private void tickTailSlam() {
        if (attackTick == TAIL_HIT1 || attackTick == TAIL_HIT2) {
            // A broken tail shortens the sweep from 6.4 to 4.6 and cuts damage from 1.15 to 0.8
            // times attack damage.
            double reach = beast.isTailBroken() ? 4.6 : 6.4;
            Vec3 c = beast.position().add(0.0, 1.0, 0.0);
            // The sweep is a full circle around the beast. Nothing tracks earlier hits, so a
            // victim in range on both ticks is struck twice.
            List<LivingEntity> hits = livingNear(c, reach);
            for (LivingEntity victim : hits) {
                victim.hurt(beast.damageSource(ModDamageTypes.SKARN_TAIL),
                        beast.attackDamage() * (beast.isTailBroken() ? 0.8F : 1.15F));
                Vec3 push = victim.position().subtract(beast.position()).normalize();
                victim.knockback(2.0, -push.x, -push.z);
                if (beast.isCharged()) beast.shock(victim, 30);
            }
            SkarnSounds.play(beast, SkarnSounds.Cue.TAIL, 1.0F, attackTick == TAIL_HIT1 ? 1.0F : 1.1F);
            beast.shake(hits.isEmpty() ? 0.3F : 0.5F, 6, 26.0F);
            if (beast.level() instanceof ServerLevel server) {
                // Twenty dust puffs mark a circle at 80% of the reach.
                for (int i = 0; i < 20; i++) {
                    double a = 2 * Math.PI * i / 20.0;
                    server.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * reach * 0.8, c.y - 0.6,
                            c.z + Math.sin(a) * reach * 0.8, 1, 0.2, 0.1, 0.2, 0.0);
                }
            }
        }
        if (attackTick >= TAIL_END) finishAttack();
    }

    private void tickHowl() {
        // Navigation is stopped on every tick so the beast holds still for the whole howl.
        beast.getNavigation().stop();
        if (attackTick == HOWL_CHARGE) {
            beast.addCharge(HOWL_CHARGE_AMOUNT);
            if (beast.level() instanceof ServerLevel server) {
                Vec3 m = beast.getMouthPosition();
                server.sendParticles(ParticleTypes.SONIC_BOOM, m.x, m.y, m.z, 1, 0.0, 0.0, 0.0, 0.0);
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, beast.getX(), beast.getY() + 1.5,
                        beast.getZ(), 60, 1.5, 1.0, 1.5, 0.25);
            }
            for (LivingEntity victim : livingNear(beast.position(), 12.0)) {
                // Earplugs shrug off the deafening slow — it is pure sound.
                if (HunterSkills.hasEarplugs(victim)) continue;
                // Slowness amplifier 1 for 50 ticks, hitting every living entity within 12 blocks
                // except those with earplugs.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1,
                        false, false, true), beast);
            }
        }
        // Spark rings appear every third tick from 12 to 33, with radius 0.5 per tick since the
        // charge: 1 block at tick 12, 11.5 at tick 33.
        if (attackTick > HOWL_CHARGE && attackTick < HOWL_CHARGE + 26 && attackTick % 3 == 0
                && beast.level() instanceof ServerLevel server) {
            double r = (attackTick - HOWL_CHARGE) * 0.5;
            Vec3 c = beast.position();
            for (int i = 0; i < 16; i++) {
                double a = 2 * Math.PI * i / 16.0 + attackTick * 0.1;
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x + Math.cos(a) * r, c.y + 0.3,
                        c.z + Math.sin(a) * r, 1, 0.1, 0.2, 0.1, 0.02);
            }
        }
        if (attackTick >= HOWL_END) finishAttack();
    }

    private void tickStomp(LivingEntity target) {
        // During wind-up the aim is refreshed each tick, and every other tick sparks preview where
        // the three bolts will fall.
        if (attackTick < STOMP_HIT) {
            faceTarget(target, 6.0F);
            stompTarget = target.position();
            if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
                Vec3 p = beast.getForePawPosition();
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y + 1.0, p.z, 6, 0.8, 0.6, 0.8, 0.1);
                for (int i = 0; i < 3; i++) {
                    Vec3 at = boltPoint(i);
                    server.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.2, at.z,
                            4, 0.6, 0.1, 0.6, 0.05);
                }
            }
            return;
        }
        if (attackTick == STOMP_HIT) {
            Vec3 paw = beast.getForePawPosition();
            // The stomp shocks everything within 5 blocks of a point 0.6 above the fore paw,
            // always applying shock whether or not the beast is charged.
            for (LivingEntity victim : livingNear(paw.add(0.0, 0.6, 0.0), 5.0)) {
                victim.hurt(beast.damageSource(ModDamageTypes.SKARN_SHOCK),
                        beast.attackDamage() * 0.9F);
                Vec3 push = victim.position().subtract(beast.position()).normalize();
                victim.knockback(1.2, -push.x, -push.z);
                beast.shock(victim, 40);
            }
            SkarnSounds.play(beast, SkarnSounds.Cue.STOMP);
            beast.shake(0.9F, 14, 44.0F);
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, paw.x, paw.y + 0.3, paw.z,
                        80, 2.5, 0.3, 2.5, 0.35);
                server.sendParticles(ParticleTypes.CLOUD, paw.x, paw.y + 0.2, paw.z, 30, 2.0, 0.2, 2.0, 0.03);
            }
        }
        // Three bolts walk from the paw to the target, one every three ticks.
        int k = attackTick - STOMP_HIT;
        // k of 3, 6 and 9 (ticks 13, 16, 19) map to boltPoint 0, 1 and 2, walking out to the
        // target. Each uses the paw's position at firing time.
        if (k == 3 || k == 6 || k == 9) {
            Vec3 at = boltPoint(k / 3 - 1);
            beast.strikeLightning(at, 2.6, beast.attackDamage() * 0.8F);
        }
        if (attackTick >= STOMP_END) finishAttack();
    }

    /**
     * Storm Call — sparks gather above the beast, then it shocks everything around it,
     * rings itself with bolts, and calls two more down on its target.
     */
    private void tickStormCall(LivingEntity target) {
        if (attackTick < STORM_HIT) {
            // The wind-up keeps turning slowly and refreshing the aim point until the strike on
            // tick 16.
            faceTarget(target, 5.0F);
            stompTarget = target.position();
            if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, beast.getX(),
                        beast.getY() + 3.0, beast.getZ(), 10, 1.5, 1.0, 1.5, 0.15);
            }
            return;
        }
        if (attackTick == STORM_HIT) {
            Vec3 c = beast.position();
            // Shock everything close around the beast.
            for (LivingEntity victim : livingNear(c.add(0.0, 0.8, 0.0), 6.0)) {
                victim.hurt(beast.damageSource(ModDamageTypes.SKARN_SHOCK),
                        beast.attackDamage() * 0.9F);
                Vec3 push = victim.position().subtract(c).normalize();
                victim.knockback(1.6, -push.x, -push.z);
                beast.shock(victim, 40);
            }
            SkarnSounds.play(beast, SkarnSounds.Cue.STOMP);
            beast.shake(1.0F, 16, 48.0F);
            // A ring of eight bolts around it
            for (int i = 0; i < 8; i++) {
                // Eight bolts at radius 8, each angle jittered by up to 0.3 radians and dropped to
                // the ground.
                double a = 2 * Math.PI * i / 8.0 + beast.getRandom().nextDouble() * 0.3;
                Vec3 at = c.add(Math.cos(a) * 8.0, 0.0, Math.sin(a) * 8.0);
                beast.strikeLightning(groundAt(at), 2.6, beast.attackDamage() * 0.8F);
            }
        }
        // k of 5 and 10 are ticks 21 and 26; each bolt lands within 1.5 blocks on each axis of the
        // target.
        int k = attackTick - STORM_HIT;
        // Two more calls, fired at the hunter
        if (k == 5 || k == 10) {
            LivingEntity t = beast.getTarget();
            Vec3 at = t != null ? t.position() : stompTarget;
            at = at.add((beast.getRandom().nextDouble() - 0.5) * 3.0, 0.0,
                    (beast.getRandom().nextDouble() - 0.5) * 3.0);
            beast.strikeLightning(groundAt(at), 2.8, beast.attackDamage() * 0.9F);
        }
        if (attackTick >= STORM_END) finishAttack();
    }

    /**
     * Volt Dash — a short, violent lunge that bowls through anything in its path. Damage
     * can proc several frames in a row as it rushes, so each victim is only struck once.
     */
    private void tickDash() {
        // Ticks 1 to 3 are a motionless wind-up.
        if (attackTick < DASH_GO) return; // wind-up

        if (attackTick <= DASH_STOP) {
            double s = 1.15;
            // Drive the charge forward
            beast.setDeltaMovement(dashDir.x * s, beast.getDeltaMovement().y, dashDir.z * s);
            beast.hasImpulse = true;
            // Converts the direction to a Minecraft yaw, where 0 faces +z, and snaps body and head
            // to it.
            float yaw = (float) Math.toDegrees(Mth.atan2(dashDir.z, dashDir.x)) - 90.0F;
            beast.setYRot(yaw);
            beast.yBodyRot = yaw;
            beast.yHeadRot = yaw;

            Vec3 c = beast.position().add(0.0, 1.0, 0.0);
            for (LivingEntity victim : livingNear(c, 3.4)) {
                // Set.add returns false for a victim already struck, so each entity takes the dash
                // hit once per dash even though the check runs every tick.
                if (dashHit.add(victim)) {
                    hit(victim, 1.3F, 1.8, true);
                }
            }
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 12, 1.2, 0.6, 1.2, 0.2);
                // On ticks 4, 8, 12, 16 and 20, a smaller bolt falls 3 blocks behind the beast,
                // trailing the charge.
                if (attackTick % 4 == 0) {
                    Vec3 behind = c.subtract(dashDir.scale(3.0));
                    beast.strikeLightning(groundAt(behind), 1.8, beast.attackDamage() * 0.5F);
                }
            }
            // Running into a wall ends the dash at once, with its cooldown.
            if (beast.horizontalCollision) {
                beast.shake(0.5F, 8, 30.0F);
                finishAttack();
                return;
            }
        }
        if (attackTick >= DASH_END) finishAttack();
    }

    /**
     * Discharge — the summit move. Charge crawls over the body, then the beast detonates
     * it outward: a shock that blasts the surrounding field and calls a bolt on each victim.
     */
    private void tickBurst() {
        // The beast does not turn during the burst's wind-up, unlike the stomp and storm call.
        if (attackTick < BURST_HIT) {
            // Charge-up — the whole frame gathers light
            if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.END_ROD, beast.getX(), beast.getY() + 1.5,
                        beast.getZ(), 6, 0.8, 0.8, 0.8, -0.05);
            }
        }
        if (attackTick == BURST_HIT) {
            Vec3 c = beast.position().add(0.0, 1.0, 0.0);
            // Every victim within 8.5 blocks is shocked, thrown back by 2.4 and struck by its own
            // grounded bolt.
            List<LivingEntity> hits = livingNear(c, 8.5);
            for (LivingEntity victim : hits) {
                victim.hurt(beast.damageSource(ModDamageTypes.SKARN_SHOCK),
                        beast.attackDamage() * 0.8F);
                Vec3 push = victim.position().subtract(beast.position()).normalize();
                victim.knockback(2.4, -push.x, -push.z);
                beast.shock(victim, 45);
                beast.strikeLightning(groundAt(victim.position()), 2.0, beast.attackDamage() * 0.4F);
            }

            SkarnSounds.play(beast, SkarnSounds.Cue.DISCHARGE, 1.2F, 1.1F);
            beast.shake(0.9F, 14, 44.0F);
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 200, 4.0, 1.5, 4.0, 0.5);
                server.sendParticles(ParticleTypes.FLASH, c.x, c.y + 1.0, c.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (attackTick >= BURST_END) finishAttack();
    }

    /** A world position dropped to the ground beneath it. */
    private Vec3 groundAt(Vec3 p) {
        // MOTION_BLOCKING gives the height just above the topmost motion-blocking block in that
        // column, so bolts land on the surface, including a roof above the point.
        int y = beast.level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(p.x), Mth.floor(p.z));
        return new Vec3(p.x, y, p.z);
    }

    /** The i-th of three grounded points between the fore paw and the stomp target. */
    private Vec3 boltPoint(int i) {
        // f is 1/3, 2/3 and 1 for i = 0, 1, 2, so the last bolt lands on stompTarget itself.
        Vec3 from = beast.getForePawPosition();
        Vec3 to = stompTarget;
        double f = (i + 1) / 3.0;
        Vec3 p = from.add(to.subtract(from).scale(f));
        Level level = beast.level();
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(p.x), Mth.floor(p.z));
        return new Vec3(p.x, y, p.z);
    }

    // ------------------------------------------------------------------ helpers

    private void faceTarget(LivingEntity target, float maxDegrees) {
        // Turns at most maxDegrees per call toward the target's horizontal bearing, then sets body
        // and head to the same yaw so the model turns as one.
        double dx = target.getX() - beast.getX();
        double dz = target.getZ() - beast.getZ();
        float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float yaw = Mth.approachDegrees(beast.getYRot(), wanted, maxDegrees);
        beast.setYRot(yaw);
        beast.yBodyRot = yaw;
        beast.yHeadRot = yaw;
        beast.getLookControl().setLookAt(target, maxDegrees, 30.0F);
    }

    private boolean isInFront(LivingEntity target, double minDot) {
        // Uses only the horizontal offset from the body's facing. A target within 0.1 blocks
        // counts as in front, and so never as behind.
        Vec3 facing = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
        Vec3 to = new Vec3(target.getX() - beast.getX(), 0.0, target.getZ() - beast.getZ());
        if (to.lengthSqr() < 0.01) return true;
        return facing.dot(to.normalize()) > minDot;
    }

    private List<LivingEntity> livingNear(Vec3 center, double radius) {
        // A cube of half-width radius picks candidates, then the squared-distance check from each
        // entity's position trims them to a sphere. Every SkarnEntity is excluded, so Skarns never
        // hit each other or themselves.
        return beast.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != beast && e.isAlive() && !(e instanceof SkarnEntity)
                        && e.distanceToSqr(center) <= radius * radius);
    }
}
