/*
 * Drives the Ashfang's fight as a tick-by-tick state machine keyed by the integer attack state
 * stored on the entity: 0 is idle, 1 bite, 2 tail sweep, 3 fire breath, 4 fireball, 5 take-off, 6
 * hover, 7 dive and 9 landing recovery. Each tick first counts down cooldowns, then either
 * approaches and picks an attack while idle, or advances attackTick and runs the handler for the
 * current state, which fires its effects at fixed ticks and calls finishAttack at its end tick.
 * The flight states hand off to one another by setting the next state and zeroing attackTick,
 * sharing diveTarget and diveLanded. Within this goal only finishAttack and stop return the state
 * to 0 and restore gravity. Cooldowns and per-attack counters live here, while stamina, phase,
 * rage and status flags are read from the entity.
 */
package com.zenvoza.wildhunt.entity.boss.ashfang;

import com.zenvoza.wildhunt.entity.boss.anim.AttackTimeline;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTiming;
import com.zenvoza.wildhunt.entity.projectile.AshfangFireballEntity;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.turf.TurfWars;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Ashfang's combat AI. One goal owns posture, movement decisions, and every attack's
 * gameplay effects. Attacks are selected by distance, facing, phase, and cooldowns.
 *
 * Dive-bombing runs as take-off -> hover -> telegraphed fall -> slam -> recovery.
 */
public class AshfangAttackGoal extends Goal {

    /**
     * Bite timings in ticks since the attack began: flame tells run before BITE_WINDUP, the single
     * damage pass lands on BITE_HIT and the attack ends at BITE_END, so the bite hits 14 ticks
     * after it is chosen.
     */
    private static final int BITE_WINDUP = 12;
    private static final int BITE_HIT = 14;
    private static final int BITE_END = 26;

    /**
     * Tail sweep timings: the dust telegraph runs on odd ticks from 3 up to TAIL_HIT, the hit
     * lands on tick 18 and the attack ends on tick 36.
     */
    private static final int TAIL_WINDUP = 16;
    private static final int TAIL_HIT = 18;
    private static final int TAIL_END = 36;

    /**
     * Fire breath charges until tick 24 and then fires through tick 74, giving 51 firing ticks.
     */
    private static final int BREATH_WINDUP = 24;
    private static final int BREATH_END = 74;

    /**
     * The fireball charges until tick 18, is launched on exactly that tick, and the attack ends at
     * tick 34.
     */
    private static final int FIREBALL_WINDUP = 18;
    private static final int FIREBALL_END = 34;

    /**
     * Flight timings: take-off waits 16 ticks before leaping, hover lasts 34 ticks, and the dive
     * slams after 50 ticks even if it has not reached the ground.
     */
    private static final int TAKEOFF_TICKS = 16;
    private static final int HOVER_TICKS = 34;
    private static final int DIVE_MAX_TICKS = 50;

    /**
     * Stamina costs of the ranged and flight attacks; chooseAttack checks getStamina first and
     * only begins the attack if spendStamina also succeeds.
     */
    private static final int COST_BREATH = 30;
    private static final int COST_FIREBALL = 15;
    private static final int COST_DIVE = 35;

    /**
     * Per-state timings keyed by the same numbers as getAttackState, built from the constants
     * above so the timeline and the tick handlers read the same values; changing a constant moves
     * both.
     */
    public static final AttackTimeline TIMELINE = AttackTimeline.builder()
            .add(1, AttackTiming.windup(BITE_WINDUP, BITE_END, BITE_HIT))
            .add(2, AttackTiming.windup(TAIL_WINDUP, TAIL_END, TAIL_HIT))
            .add(3, AttackTiming.of(BREATH_END, BREATH_WINDUP))
            .add(4, AttackTiming.of(FIREBALL_END, FIREBALL_WINDUP))
            .add(5, AttackTiming.of(TAKEOFF_TICKS))
            .add(8, AttackTiming.of(45))
            .build();

    /**
     * The entity this goal controls; everything other than the counters below is read from or
     * written to it.
     */
    private final AshfangEntity dragon;

    /**
     * Ticks spent in the current attack state; tick increments it before dispatching, so a handler
     * first sees 1, and every state change resets it to 0.
     */
    private int attackTick;
    /**
     * Cooldowns in ticks, counted down once per tick in tickCooldowns and set by finishAttack; an
     * attack is only chosen while its cooldown is 0.
     */
    private int biteCooldown;
    private int tailCooldown;
    private int breathCooldown;
    private int fireballCooldown;
    private int diveCooldown;

    /**
     * Point the dive steers toward and marks with a flame ring; fixed when the hover ends and read
     * by tickDive.
     */
    private Vec3 diveTarget = Vec3.ZERO;
    /**
     * Whether the current dive has already slammed; begin clears it and tickDive sets it on
     * landing, so slam runs once and the recovery branch takes over.
     */
    private boolean diveLanded;
    /**
     * Counts only firing ticks of the breath: it is 1 on tick 24, so damage pulses land on ticks
     * 28, 33 and so on up to 73, ten pulses in all.
     */
    private int breathDamageTick;

    public AshfangAttackGoal(AshfangEntity dragon) {
        this.dragon = dragon;
        // The MOVE and LOOK flags keep other goals that need those controls from running while
        // this one steers and turns the dragon.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = dragon.getTarget();
        return target != null && target.isAlive()
                && !dragon.isTrapped() && !dragon.isCaptured()
                && !dragon.isTravelling() && !dragon.isResting()
                && !dragon.wantsToFlee();
    }

    @Override
    public boolean canContinueToUse() {
        // A wish to flee ends the goal only when the dragon is not airborne. Otherwise the goal
        // carries on while canUse holds, or while an attack is in progress and the dragon is
        // neither travelling nor resting, so a started attack can outlive its target.
        if (dragon.wantsToFlee() && !dragon.isAirborne()) return false;
        return canUse() || (dragon.isAttacking() && !dragon.isTravelling() && !dragon.isResting());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every tick count in this class assumes tick runs once per game tick.
        return true;
    }

    @Override
    public void stop() {
        // Clears the attack without applying any cooldown, unlike finishAttack, and turns gravity
        // back on in case the goal stopped mid-flight.
        dragon.setAttackState(0);
        dragon.setNoGravity(false);
        attackTick = 0;
    }

    @Override
    public void tick() {
        // Cooldowns run down before the early returns, so they keep expiring while the dragon
        // roars or is held.
        tickCooldowns();
        if (dragon.isRoaring()) return;
        if (dragon.isTrapped() || dragon.isCaptured()) {
            // An attack cut short by trapping or capture still goes through finishAttack, so its
            // cooldown is applied and gravity restored.
            if (dragon.isAttacking()) finishAttack();
            return;
        }

        LivingEntity target = dragon.getTarget();
        int state = dragon.getAttackState();

        if (state == 0) {
            if (target == null) return;
            // While idle the dragon closes in and may pick an attack in the same tick;
            // chooseAttack runs every idle tick, so its random rolls are per-tick chances.
            approach(target);
            chooseAttack(target);
            return;
        }

        // The dive and its landing finish even without a target.
        if (target == null && state != 7 && state != 9) {
            // Other attacks end with their cooldown once the target is gone, which also means only
            // states 7 and 9 can reach a handler with a null target.
            finishAttack();
            return;
        }

        // Incremented before dispatch, so handlers compare it against ticks elapsed since begin or
        // the last state change.
        attackTick++;
        switch (state) {
            case 1 -> tickBite(target);
            case 2 -> tickTailSweep(target);
            case 3 -> tickFireBreath(target);
            case 4 -> tickFireball(target);
            case 5 -> tickTakeoff(target);
            case 6 -> tickHover(target);
            case 7, 9 -> tickDive(target);
            // Any other state value is ended on its first tick.
            default -> finishAttack();
        }
    }

    private void tickCooldowns() {
        if (biteCooldown > 0) biteCooldown--;
        if (tailCooldown > 0) tailCooldown--;
        if (breathCooldown > 0) breathCooldown--;
        if (fireballCooldown > 0) fireballCooldown--;
        if (diveCooldown > 0) diveCooldown--;
    }

    private void approach(LivingEntity target) {
        dragon.getLookControl().setLookAt(target, 30f, 30f);
        // Beyond a reach of 4.0 the dragon paths to the target at speed 0.6 when exhausted, 1.25
        // when enraged (exhaustion wins if both hold) and 1.0 otherwise; inside it, it stops and
        // turns at most 6 degrees a tick.
        double dist = TurfWars.reach(dragon, target);
        if (dist > 4.0) {
            double speed = dragon.isExhausted() ? 0.60 : dragon.isEnraged() ? 1.25 : 1.0;
            dragon.getNavigation().moveTo(target, speed);
        } else {
            dragon.getNavigation().stop();
            faceTarget(target, 6f);
        }
    }

    /** Checked in priority order: tail sweep, bite, breath, dive, fireball. */
    private void chooseAttack(LivingEntity target) {
        // inFront means within about 72.5 degrees of the body's facing (dot above 0.30) and behind
        // means more than about 101.5 degrees off it (dot at most -0.20); in the band between, the
        // only melee answer is the 1-in-3 tail roll.
        double dist = TurfWars.reach(dragon, target);
        boolean inFront = isInFront(target, 0.30);
        boolean behind = !isInFront(target, -0.20);
        int phase = dragon.getPhase();
        boolean exhausted = dragon.isExhausted();
        boolean magicReady = !exhausted && !dragon.isDrenched();

        // Example: a target at reach 6 directly behind gets the tail sweep if it is ready, even
        // when the bite is too; a target at 5 ahead with the bite cooling down falls through to
        // the later checks. While exhausted or drenched the chain stops before breath, dive and
        // fireball alike.
        if (behind && dist < 7.5 && tailCooldown == 0) {
            begin(2);
        } else if (dist < 5.5 && inFront && biteCooldown == 0) {
            begin(1);
        } else if (dist < 6.0 && !inFront && tailCooldown == 0 && dragon.getRandom().nextInt(3) == 0) {
            begin(2);
        } else if (!magicReady) {
            // No fire attacks while exhausted or drenched.
        } else if (dist >= 4.0 && dist <= 14.0 && inFront && breathCooldown == 0
                && dragon.getStamina() >= COST_BREATH
                && dragon.getRandom().nextInt(dragon.isEnraged() ? 15 : 30) == 0) {
            // With its conditions held, the 1-in-30 roll starts the breath after about 30 idle
            // ticks on average, or 15 enraged; a failed spendStamina leaves the dragon idle this
            // tick.
            if (dragon.spendStamina(COST_BREATH)) begin(3);
        } else if (phase >= 2 && dist >= 7.0 && dist <= 26.0 && diveCooldown == 0
                && dragon.onGround() && dragon.getStamina() >= COST_DIVE
                && dragon.getRandom().nextInt(dragon.isEnraged() ? 25 : 50) == 0) {
            // The dive needs phase 2 or later and the dragon standing on the ground, and it starts
            // with the take-off state 5.
            if (dragon.spendStamina(COST_DIVE)) begin(5);
        } else if (phase >= 2 && dist >= 8.0 && dist <= 34.0 && fireballCooldown == 0
                && dragon.getStamina() >= COST_FIREBALL
                && dragon.getRandom().nextInt(dragon.isEnraged() ? 12 : 24) == 0) {
            // The fireball has the widest reach band, 8 to 34, and is only tried when the breath
            // and dive conditions do not all hold.
            if (dragon.spendStamina(COST_FIREBALL)) begin(4);
        }
    }

    private void begin(int state) {
        // The per-attack counters are reset so a new attack never inherits an old breath pulse
        // count or landed dive, and pathing stops because approach only runs while idle.
        dragon.beginAttack(state);
        attackTick = 0;
        breathDamageTick = 0;
        diveLanded = false;
        dragon.getNavigation().stop();

        switch (state) {
            case 1 -> AshfangSounds.play(dragon, AshfangSounds.Cue.SNARL);
            case 2 -> AshfangSounds.play(dragon, AshfangSounds.Cue.TAIL_WINDUP);
            case 3 -> AshfangSounds.play(dragon, AshfangSounds.Cue.BREATH_CHARGE);
            case 4 -> AshfangSounds.play(dragon, AshfangSounds.Cue.FIREBALL_CHARGE);
            case 5 -> {
                AshfangSounds.play(dragon, AshfangSounds.Cue.TAKEOFF, 0.7f, 0.9f);
                dragon.shake(0.35f, 10, 30f);
            }
            default -> {
            }
        }
    }

    private void finishAttack() {
        // The state is read before being reset so the matching cooldown is set; enraged values are
        // shorter, for example 120 instead of 220 ticks for breath.
        int state = dragon.getAttackState();
        boolean enraged = dragon.isEnraged();
        switch (state) {
            case 1 -> biteCooldown = enraged ? 20 : 35;
            case 2 -> tailCooldown = enraged ? 50 : 90;
            case 3 -> breathCooldown = enraged ? 120 : 220;
            case 4 -> fireballCooldown = enraged ? 60 : 110;
            // Take-off, hover, dive and recovery share one cooldown, so a flight ended at any
            // stage still waits 360 ticks, or 200 enraged.
            case 5, 6, 7, 9 -> diveCooldown = enraged ? 200 : 360;
            default -> {
            }
        }
        dragon.setAttackState(0);
        // Take-off and hover turn gravity off, so it must come back whichever state ends.
        dragon.setNoGravity(false);
        attackTick = 0;
    }

    // ------------------------------------------------------------------
    // Individual attacks
    // ------------------------------------------------------------------

    private void tickBite(LivingEntity target) {
        // Turns up to 12 degrees a tick for the whole bite, including after the hit.
        faceTarget(target, 12f);

        // Flame tells appear on even ticks before the windup ends, that is ticks 2 through 10.
        if (attackTick < BITE_WINDUP && attackTick % 2 == 0
                && dragon.level() instanceof ServerLevel server) {
            Vec3 mouth = dragon.getMouthPosition();
            server.sendParticles(ParticleTypes.SMALL_FLAME,
                    mouth.x, mouth.y - 0.2, mouth.z, 3, 0.5, 0.3, 0.5, 0.01);
        }

        // One damage pass on tick 14 hits every living entity within 3.6 of the mouth except
        // Ashfangs, not only the target; each takes the ATTACK_DAMAGE attribute, burns for 3
        // seconds and, because the offset is negated for knockback, is pushed away from the
        // dragon.
        if (attackTick == BITE_HIT) {
            Vec3 mouth = dragon.getMouthPosition();
            List<LivingEntity> hits = livingNear(mouth, 3.6);
            for (LivingEntity victim : hits) {
                float dmg = (float) dragon.getAttributeValue(Attributes.ATTACK_DAMAGE);
                victim.hurt(dragon.damageSources().mobAttack(dragon), dmg);
                victim.igniteForSeconds(3f);
                Vec3 push = victim.position().subtract(dragon.position()).normalize();
                victim.knockback(1.0, -push.x, -push.z);
            }
            AshfangSounds.play(dragon, AshfangSounds.Cue.BITE);
            // The shake is stronger when anything was bitten.
            dragon.shake(hits.isEmpty() ? 0.25f : 0.4f, 6, 20f);
            dragon.swing(InteractionHand.MAIN_HAND);
        }
        if (attackTick >= BITE_END) finishAttack();
    }

    private void tickTailSweep(LivingEntity target) {
        // Telegraph: dust forms behind the dragon and sweeps around its flank before impact.
        if (attackTick >= 3 && attackTick < TAIL_HIT && attackTick % 2 == 1
                && dragon.level() instanceof ServerLevel server) {
            Vec3 c = dragon.position();
            float yaw = dragon.yBodyRot * Mth.DEG_TO_RAD;
            // k grows from 0 at tick 3 to 14/15 at tick 17, widening the six dust points from one
            // spot directly behind the dragon to about 187 degrees centred on its rear.
            double k = (attackTick - 3) / 15.0;
            for (int i = 0; i < 6; i++) {
                // Adding PI points behind: a Minecraft yaw faces (-sin, cos), which is why x
                // subtracts sin(a) and z adds cos(a).
                double a = yaw + Math.PI + (i / 5.0 - 0.5) * Math.toRadians(200) * k;
                double r = 3.5 + dragon.getRandom().nextDouble() * 4.0;
                server.sendParticles(ParticleTypes.ASH,
                        c.x - Math.sin(a) * r, c.y + 0.4, c.z + Math.cos(a) * r, 2, 0.3, 0.2, 0.3, 0.02);
            }
            Vec3 tail = dragon.getTailPosition();
            server.sendParticles(ParticleTypes.SMOKE, tail.x, tail.y, tail.z, 3, 0.5, 0.3, 0.5, 0.01);
        }

        // The swing sound leads the hit by 5 ticks.
        if (attackTick == 13) AshfangSounds.play(dragon, AshfangSounds.Cue.TAIL_SWING);

        if (attackTick == TAIL_HIT) {
            Vec3 tail = dragon.getTailPosition();
            Vec3 facing = Vec3.directionFromRotation(0, dragon.yBodyRot);
            // Candidates within 9.5 of the body centre are kept only when their direction's dot
            // with the facing is at most 0.35, so the arc covers the sides and rear, about 220
            // degrees; one almost exactly on the dragon is skipped rather than normalizing a zero
            // vector.
            List<LivingEntity> hits = livingNear(dragon.position().add(0, 1.0, 0), 9.5);
            DamageSource source = dragon.damageSource(ModDamageTypes.ASHFANG_TAIL);
            // Damage is 12, or 7 with a broken tail, then times 1.3 when enraged, giving 15.6 or
            // 9.1; a broken tail also cuts knockback from 2.8 to 1.6.
            float dmg = dragon.isTailBroken() ? 7f : 12f;
            if (dragon.isEnraged()) dmg *= 1.30f;
            for (LivingEntity victim : hits) {
                Vec3 to = victim.position().subtract(dragon.position());
                if (to.lengthSqr() < 0.01 || facing.dot(to.normalize()) > 0.35) continue; // arc is behind
                victim.hurt(source, dmg);
                Vec3 push = to.normalize();
                victim.knockback(dragon.isTailBroken() ? 1.6 : 2.8, -push.x, -push.z);
            }
            if (dragon.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, tail.x, tail.y, tail.z, 6, 2.0, 0.3, 2.0, 0);
                server.sendParticles(ParticleTypes.ASH, tail.x, tail.y, tail.z, 30, 2.5, 0.5, 2.5, 0.05);
            }
            AshfangSounds.play(dragon, AshfangSounds.Cue.TAIL_HIT);
            dragon.shake(0.5f, 8, 30f);
        }
        if (attackTick >= TAIL_END) finishAttack();
    }

    private void tickFireBreath(LivingEntity target) {
        // Turning is capped at 2 degrees a tick, 3 enraged, so the breath follows a moving target
        // slowly.
        faceTarget(target, dragon.isEnraged() ? 3f : 2f);

        if (attackTick < BREATH_WINDUP) {
            if (dragon.level() instanceof ServerLevel server) {
                Vec3 mouth = dragon.getMouthPosition();
                // k runs from 1/24 to 23/24 over the charge, raising the flame count from 2 to 6
                // per tick and their speed; with a count of 0 sendParticles treats the offsets as
                // a direction, so each flame starts 1.8 to 3.6 blocks out and flies back toward
                // the mouth.
                double k = attackTick / (double) BREATH_WINDUP;
                int count = 2 + (int) (k * 5);
                for (int i = 0; i < count; i++) {
                    Vec3 dir = new Vec3(dragon.getRandom().nextGaussian(),
                            dragon.getRandom().nextGaussian() * 0.6,
                            dragon.getRandom().nextGaussian()).normalize();
                    double dist = 1.8 + dragon.getRandom().nextDouble() * 1.8;
                    Vec3 from = mouth.add(dir.scale(dist));
                    server.sendParticles(ParticleTypes.SMALL_FLAME, from.x, from.y, from.z,
                            0, -dir.x, -dir.y, -dir.z, 0.10 + k * 0.12);
                }
                if (attackTick % 4 == 0) {
                    server.sendParticles(ParticleTypes.SMOKE, mouth.x, mouth.y + 0.2, mouth.z,
                            2, 0.4, 0.2, 0.4, 0.01);
                }
                // The second charge sound plays on tick 12 and the flash on tick 21, just before
                // firing begins.
                if (attackTick == BREATH_WINDUP - 12) AshfangSounds.play(dragon, AshfangSounds.Cue.BREATH_CHARGE, 0.8f, 1.2f);
                if (attackTick == BREATH_WINDUP - 3) server.sendParticles(ParticleTypes.FLASH, mouth.x, mouth.y, mouth.z, 1, 0, 0, 0, 0);
            }
            // The charge deals no damage and skips the firing code below.
            return;
        }

        if (attackTick == BREATH_WINDUP) {
            AshfangSounds.play(dragon, AshfangSounds.Cue.BREATH_START);
            dragon.shake(0.55f, 12, 32f);
        }

        Vec3 mouth = dragon.getMouthPosition();
        // The cone follows where the dragon looks, as limited by faceTarget, not the target's
        // position.
        Vec3 dir = dragon.getLookAngle().normalize();
        double range = dragon.isEnraged() ? 16.0 : 13.0;

        // Render the full cone every tick.
        if (dragon.level() instanceof ServerLevel server) {
            // One step per block up to range, 13 or 16 enraged; spread grows 0.13 per step, from
            // 0.28 at the mouth to about 1.84 at 13 blocks.
            for (int i = 1; i <= (int) range; i++) {
                double spread = 0.15 + i * 0.13;
                Vec3 p = mouth.add(dir.scale(i));
                server.sendParticles(ParticleTypes.FLAME, p.x, p.y, p.z, 3, spread, spread * 0.6, spread, 0.02);
                if (i % 3 == 0) {
                    server.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.3, p.z, 1, spread, spread, spread, 0.01);
                }
                if (dragon.isEnraged() && i % 4 == 0) {
                    server.sendParticles(ParticleTypes.LAVA, p.x, p.y, p.z, 1, spread, spread, spread, 0);
                }
            }
            // The loop sound and a light shake repeat on ticks 30, 40, 50, 60 and 70.
            if (attackTick % 10 == 0) {
                AshfangSounds.play(dragon, AshfangSounds.Cue.BREATH_LOOP);
                dragon.shake(0.2f, 10, 26f);
            }
        }

        breathDamageTick++;
        // Damage every 5 ticks inside a cone that widens with distance.
        if (breathDamageTick % 5 == 0) {
            DamageSource source = dragon.damageSource(ModDamageTypes.ASHFANG_BREATH);
            float dmg = dragon.isEnraged() ? 5f : 4f;
            // Victims are measured at mid-height. The allowed angle grows from 12 degrees at the
            // mouth to 30 at full range: halfway along a 13-block range the limit is 21 degrees,
            // cos about 0.934.
            for (LivingEntity victim : livingNear(mouth, range)) {
                Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(mouth);
                double dist = to.length();
                if (dist > range) continue;
                double cos = dir.dot(to.normalize());
                double minCos = Math.cos(Math.toRadians(12 + 18 * (dist / range)));
                if (cos < minCos) continue;
                victim.hurt(source, dmg);
                victim.igniteForSeconds(6f);
            }
        }

        // Enraged breath sets fire along the cone every 8 ticks when mob griefing is on.
        if (dragon.isEnraged() && attackTick % 8 == 0
                && dragon.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            // Fire is only placed when enraged, so range is 16 and the point lands 3 to 15 blocks
            // along the look direction, on ticks 24, 32 and so on.
            double d = 3.0 + dragon.getRandom().nextDouble() * (range - 4.0);
            Vec3 p = mouth.add(dir.scale(d));
            tryPlaceFire(dragon.level(), BlockPos.containing(p));
        }
        if (attackTick >= BREATH_END) finishAttack();
    }

    private void tickFireball(LivingEntity target) {
        faceTarget(target, 20f);

        if (attackTick < FIREBALL_WINDUP) {
            if (dragon.level() instanceof ServerLevel server) {
                Vec3 mouth = dragon.getMouthPosition();
                // k grows over the charge, so the lava bursts on every third tick rise from 1 to 3
                // particles and spread wider.
                double k = attackTick / (double) FIREBALL_WINDUP;
                for (int i = 0; i < 3; i++) {
                    Vec3 dir = new Vec3(dragon.getRandom().nextGaussian(),
                            dragon.getRandom().nextGaussian() * 0.5,
                            dragon.getRandom().nextGaussian()).normalize();
                    Vec3 from = mouth.add(dir.scale(1.5 + dragon.getRandom().nextDouble()));
                    server.sendParticles(ParticleTypes.FLAME, from.x, from.y, from.z, 0, -dir.x, -dir.y, -dir.z, 0.12);
                }
                if (attackTick % 3 == 0) {
                    server.sendParticles(ParticleTypes.LAVA, mouth.x, mouth.y, mouth.z,
                            1 + (int) (k * 3), 0.3 * k, 0.3 * k, 0.3 * k, 0);
                }
            }
        } else if (attackTick == FIREBALL_WINDUP) {
            Vec3 mouth = dragon.getMouthPosition();
            // Lead the shot using the target's movement.
            Vec3 aim = target.position().add(target.getDeltaMovement().scale(6)).add(0, target.getBbHeight() * 0.5, 0);
            // Adding 0.12 of the horizontal distance to the vertical part tilts the shot up: with
            // aim and mouth level and 20 apart, the direction is (20, 2.4, 0), about 7 degrees
            // above flat, before scaling to 1.10 or 1.35 per tick.
            Vec3 diff = aim.subtract(mouth);
            double horiz = Math.sqrt(diff.x * diff.x + diff.z * diff.z);
            double speed = dragon.isEnraged() ? 1.35 : 1.10;
            Vec3 velocity = new Vec3(diff.x, diff.y + horiz * 0.12, diff.z).normalize().scale(speed);

            AshfangFireballEntity ball = new AshfangFireballEntity(dragon.level(), dragon, mouth, velocity);
            dragon.level().addFreshEntity(ball);
            AshfangSounds.play(dragon, AshfangSounds.Cue.FIREBALL_SHOOT);
            dragon.shake(0.3f, 6, 24f);
            if (dragon.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.LARGE_SMOKE, mouth.x, mouth.y, mouth.z, 8, 0.4, 0.3, 0.4, 0.03);
            }
            // Enraged: two extra fireballs make a tight three-shot spread.
            if (dragon.isEnraged()) {
                // side is a horizontal perpendicular of length 0.15; at speed 1.35 each extra ball
                // leaves about 6 degrees off the centre shot and slightly faster.
                Vec3 side = new Vec3(-velocity.z, 0, velocity.x).normalize().scale(0.15);
                dragon.level().addFreshEntity(new AshfangFireballEntity(dragon.level(), dragon, mouth, velocity.add(side)));
                dragon.level().addFreshEntity(new AshfangFireballEntity(dragon.level(), dragon, mouth, velocity.subtract(side)));
            }
        }
        if (attackTick >= FIREBALL_END) finishAttack();
    }

    // ------------------------------------------------------------------
    // Flight pattern
    // ------------------------------------------------------------------

    private void tickTakeoff(LivingEntity target) {
        faceTarget(target, 10f);
        // After 16 ticks on the ground the dragon leaps at 0.35 horizontally toward the target and
        // 1.25 upward, with gravity off so the hover can steer it; hasImpulse has the new velocity
        // sent to clients.
        if (attackTick >= TAKEOFF_TICKS) {
            Vec3 toward = target.position().subtract(dragon.position());
            Vec3 flat = new Vec3(toward.x, 0, toward.z).normalize();
            dragon.setDeltaMovement(flat.x * 0.35, 1.25, flat.z * 0.35);
            dragon.setNoGravity(true);
            dragon.hasImpulse = true;

            // The hand-off uses setAttackState rather than begin, so counters and start sounds are
            // not reset; only attackTick restarts for the hover.
            dragon.setAttackState(6);
            attackTick = 0;
            AshfangSounds.play(dragon, AshfangSounds.Cue.TAKEOFF);
            dragon.shake(0.5f, 10, 36f);

            if (dragon.level() instanceof ServerLevel server) {
                Vec3 c = dragon.position();
                for (int i = 0; i < 20; i++) {
                    // Twenty clouds on a 2.5-block ring, each sent outward by giving count 0 and
                    // its direction as offsets.
                    double a = Math.PI * 2 * i / 20.0;
                    server.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * 2.5,
                            c.y + 0.2, c.z + Math.sin(a) * 2.5, 0,
                            Math.cos(a), 0.05, Math.sin(a), 0.25);
                }
                server.sendParticles(ParticleTypes.ASH, c.x, c.y + 0.3, c.z, 40, 3.0, 0.3, 3.0, 0.05);
            }
        }
    }

    private void tickHover(LivingEntity target) {
        faceTarget(target, 15f);
        // Gravity and fall distance are reset every tick so hovering neither drops nor builds up
        // fall damage.
        dragon.setNoGravity(true);
        dragon.fallDistance = 0;

        Vec3 goal = target.position().add(0, 7.0, 0);
        Vec3 diff = goal.subtract(dragon.position());
        // A damped pull toward a point 7 above the target: old velocity times 0.85 plus 0.06 of
        // the offset, capped at 0.9. Example: at rest 10 below the point gives 0.6 upward; 20
        // below gives 1.2, capped to 0.9.
        Vec3 motion = dragon.getDeltaMovement().scale(0.85).add(diff.scale(0.06));
        double maxSpeed = 0.9;
        if (motion.length() > maxSpeed) motion = motion.normalize().scale(maxSpeed);
        dragon.setDeltaMovement(motion);
        dragon.hasImpulse = true;

        // Flaps on ticks 9, 18 and 27 of the hover.
        if (attackTick % 9 == 0) {
            AshfangSounds.play(dragon, AshfangSounds.Cue.FLAP);
            dragon.shake(0.15f, 8, 30f);
            if (dragon.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, dragon.getX(), dragon.getY() - 1.0, dragon.getZ(),
                        10, 1.5, 0.2, 1.5, 0);
            }
        }

        // Telegraph the strike zone around the target for the whole hover.
        if (attackTick % 3 == 0 && dragon.level() instanceof ServerLevel server) {
            // The smoke ring follows the target and its phase turns 0.15 radians per hover tick.
            groundRing(server, target.position(), 4.5, 14, ParticleTypes.SMOKE, attackTick * 0.15);
        }
        if (attackTick >= HOVER_TICKS) {
            // After 34 ticks the dive point is locked to the target's position plus four ticks of
            // its current velocity; gravity returns and the dragon heads toward it at 1.7. From
            // here on nothing reads target, so it may be null.
            diveTarget = target.position().add(target.getDeltaMovement().scale(4));
            dragon.setAttackState(7);
            attackTick = 0;
            dragon.setNoGravity(false);
            Vec3 dir = diveTarget.subtract(dragon.position()).normalize();
            dragon.setDeltaMovement(dir.scale(1.7));
            dragon.hasImpulse = true;
            AshfangSounds.play(dragon, AshfangSounds.Cue.DIVE);
        }
    }

    private void tickDive(@Nullable LivingEntity target) {
        // Cleared every tick so neither the dive nor the slam causes fall damage.
        dragon.fallDistance = 0;

        if (!diveLanded) {
            if (attackTick % 2 == 0 && dragon.level() instanceof ServerLevel server) {
                // The warning ring matches the slam radius, 5 or 6.5 enraged, though the slam is
                // centred on where the dragon ends up, not on diveTarget.
                double radius = dragon.isEnraged() ? 6.5 : 5.0;
                groundRing(server, diveTarget, radius, 24, ParticleTypes.FLAME, attackTick * 0.2);
                server.sendParticles(ParticleTypes.SMOKE, diveTarget.x, diveTarget.y + 0.3, diveTarget.z,
                        4, 1.0, 0.1, 1.0, 0.02);
            }
            Vec3 dir = diveTarget.subtract(dragon.position());
            // Re-aims at 1.7 each tick while more than one block away, replacing whatever velocity
            // gravity added.
            if (dir.length() > 1.0) {
                dragon.setDeltaMovement(dir.normalize().scale(1.7));
                dragon.hasImpulse = true;
            }

            boolean grounded = dragon.onGround() || dragon.horizontalCollision;
            // Landing is triggered by ground contact, a horizontal collision, 50 ticks of diving,
            // or coming within about 1.22 of the point (squared distance under 1.5); diveLanded
            // then stays set so slam runs only once.
            if (grounded || attackTick >= DIVE_MAX_TICKS
                    || dragon.position().distanceToSqr(diveTarget) < 1.5) {
                diveLanded = true;
                attackTick = 0;
                // State 9 marks recovery, and attackTick restarts so the recovery is timed from
                // the landing.
                dragon.setAttackState(9);
                slam();
            }
            return;
        }

        // Recovery: horizontal motion is damped until the attack ends.
        dragon.setDeltaMovement(dragon.getDeltaMovement().multiply(0.5, 1.0, 0.5));
        // After 20 recovery ticks the attack ends with the shared dive cooldown.
        if (attackTick >= 20) finishAttack();
    }

    /** Landing slam: deals falloff damage, knocks targets into the air, shakes the ground. */
    private void slam() {
        Level level = dragon.level();
        Vec3 center = dragon.position();
        double radius = dragon.isEnraged() ? 6.5 : 5.0;
        float dmg = dragon.isEnraged() ? 22f : 16f;
        DamageSource source = dragon.damageSource(ModDamageTypes.ASHFANG_SLAM);

        for (LivingEntity victim : livingNear(center, radius)) {
            // Falloff is 1 minus distance over radius plus 1.5, clamped to 0.4..1. Example: radius
            // 5, distance 3 gives 1 - 3/6.5 = 0.54, so about 8.6 of 16 damage; at the edge the 0.4
            // floor applies.
            double dist = victim.distanceTo(dragon);
            float falloff = (float) Mth.clamp(1.0 - (dist / (radius + 1.5)), 0.4, 1.0);
            victim.hurt(source, dmg * falloff);
            Vec3 push = victim.position().subtract(center);
            // A victim standing on the centre is pushed along +x instead of normalizing a zero
            // vector.
            if (push.lengthSqr() < 0.01) push = new Vec3(1, 0, 0);
            push = push.normalize();
            victim.knockback(2.5, -push.x, -push.z);
            // The 0.45 upward kick is added after knockback, and hurtMarked has the changed
            // velocity sent to the victim's client.
            victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.45, 0));
            victim.hurtMarked = true;
        }

        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.5, center.z, 8, 2.0, 0.3, 2.0, 0);
            server.sendParticles(ParticleTypes.ASH, center.x, center.y + 0.5, center.z, 120, radius * 0.6, 0.5, radius * 0.6, 0.1);
            server.sendParticles(ParticleTypes.LAVA, center.x, center.y + 0.5, center.z, 40, 2.0, 0.5, 2.0, 0);
            for (int i = 0; i < 24; i++) {
                double a = Math.PI * 2 * i / 24.0;
                server.sendParticles(ParticleTypes.FLAME, center.x + Math.cos(a) * radius, center.y + 0.3,
                        center.z + Math.sin(a) * radius, 2, 0.1, 0.1, 0.1, 0.02);
            }
        }
        AshfangSounds.play(dragon, AshfangSounds.Cue.SLAM);
        dragon.shake(1.5f, 18, 60f);

        // Enraged slams with mob griefing on try 16 fire spots on a 4-block ring around the
        // dragon's block, each through tryPlaceFire.
        if (dragon.isEnraged() && level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            BlockPos base = dragon.blockPosition();
            for (int i = 0; i < 16; i++) {
                double a = Math.PI * 2 * i / 16.0;
                tryPlaceFire(level, base.offset((int) Math.round(Math.cos(a) * 4), 0, (int) Math.round(Math.sin(a) * 4)));
            }
        }
    }

    // ------------------------------------------------------------------
    // Shared helpers
    // ------------------------------------------------------------------

    private void faceTarget(LivingEntity target, float maxDegrees) {
        double dx = target.getX() - dragon.getX();
        double dz = target.getZ() - dragon.getZ();
        // atan2 returns radians; the factor converts to degrees and minus 90 turns that into
        // Minecraft yaw, where 0 faces +Z: a target due +Z gives 90 and a wanted yaw of 0.
        float wanted = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90f;
        // Yaw, body and head get the same value so isInFront and the tail arc, which read
        // yBodyRot, see the turn at once.
        float yaw = Mth.approachDegrees(dragon.getYRot(), wanted, maxDegrees);
        dragon.setYRot(yaw);
        dragon.yBodyRot = yaw;
        dragon.yHeadRot = yaw;
        dragon.getLookControl().setLookAt(target, maxDegrees, 30f);
    }

    private boolean isInFront(LivingEntity target, double minDot) {
        Vec3 facing = Vec3.directionFromRotation(0, dragon.yBodyRot);
        Vec3 to = new Vec3(target.getX() - dragon.getX(), 0, target.getZ() - dragon.getZ());
        // Only horizontal offset counts; a target within 0.1 blocks is treated as in front and so
        // never as behind.
        if (to.lengthSqr() < 0.01) return true;
        return facing.dot(to.normalize()) > minDot;
    }

    private List<LivingEntity> livingNear(Vec3 center, double radius) {
        // The box is a cube inflated by radius; the predicate trims it to a sphere measured at
        // entity positions and drops the dragon, dead entities and every Ashfang, so Ashfangs
        // never hit one another.
        return dragon.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != dragon && e.isAlive() && !(e instanceof AshfangEntity)
                        && e.distanceToSqr(center) <= radius * radius);
    }

    private static void groundRing(ServerLevel server, Vec3 center, double radius, int points,
                                   ParticleOptions particle, double phase) {
        for (int i = 0; i < points; i++) {
            // phase rotates the whole ring; points sit 0.15 above the centre's own height, not on
            // the ground below it.
            double a = Math.PI * 2 * i / points + phase;
            server.sendParticles(particle, center.x + Math.cos(a) * radius, center.y + 0.15,
                    center.z + Math.sin(a) * radius, 1, 0.15, 0.05, 0.15, 0);
        }
    }

    /** Places fire in the first air block, from one above pos down to two below, where fire can go. */
    public static void tryPlaceFire(Level level, BlockPos pos) {
        // BaseFireBlock.getState picks the fire variant for the chosen spot; the method returns
        // after one placement and changes nothing if no candidate passes.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos p = pos.above(dy);
            if (!level.getBlockState(p).isAir()) continue;
            if (BaseFireBlock.canBePlacedAt(level, p, Direction.UP)) {
                level.setBlockAndUpdate(p, BaseFireBlock.getState(level, p));
                return;
            }
        }
    }
}
