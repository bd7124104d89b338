/*
 * Runs the boss's attacks as a per-tick state machine keyed on the attack state number stored on
 * the entity. While idle (state 0) it turns and walks toward the target and picks an attack from
 * distance, facing, random rolls and per-attack cooldowns. Once an attack begins, attackTick
 * counts ticks and the matching tick method applies damage, knockback, effects and particles at
 * fixed ticks. finishAttack then sets that attack's cooldown and returns to state 0. State 8, the
 * enrage, starts when resonance reaches 100 and can run while the beast is incapacitated and
 * without a target.
 */
package com.zenvoza.wildhunt.entity.boss.maegroth;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTimeline;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTiming;
import com.zenvoza.wildhunt.registry.ModDamageTypes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Every Maegroth attack.
 *
 * Runs the attack state machine and its hit ticks, the turn toward the prey, the approach,
 * the cooldowns and the enrage transformation.
 */
public class MaegrothAttackGoal extends Goal {

    /**
     * Tick marks are compared with attackTick, which is reset to 0 when an attack begins and
     * incremented before each state tick, so the first call sees 1. Hit ticks fire on exact
     * equality; END values finish the attack once attackTick reaches them.
     */
    private static final int BITE_HIT = 8;
    private static final int BITE_END = 24;
    private static final int STOMP_HIT = 18;
    private static final int STOMP_END = 32;
    private static final int TAIL_HIT1 = 7;
    private static final int TAIL_HIT2 = 12;
    private static final int TAIL_END = 28;
    private static final int GUST_HIT1 = 16;
    private static final int GUST_HIT2 = 30;
    private static final int GUST_END = 40;
    /**
     * The breath charges before tick 18, fires the beam from 18 through 60 inclusive, and finishes
     * at 68.
     */
    private static final int BREATH_START = 18;
    private static final int BREATH_STOP = 60;
    private static final int BREATH_END = 68;
    /**
     * The crystal call places marks at tick 20 and drops the crystals at 44, giving 24 ticks of
     * warning.
     */
    private static final int CALL_MARK = 20;
    private static final int CALL_FALL = 44;
    private static final int CALL_END = 52;
    private static final int ROAR_HIT = 12;
    private static final int ROAR_END = 48;
    private static final int ENRAGE_END = 40;

    /**
     * Dust colours are RGB components from 0 to 1, followed by particle scale; CRYSTAL is used by
     * the breath, roar and enrage, and MARK by the crystal-call warnings.
     */
    private static final DustParticleOptions CRYSTAL =
            new DustParticleOptions(new Vector3f(0.35F, 0.90F, 0.85F), 1.6F);
    private static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(0.60F, 1.00F, 0.95F), 2.2F);
    private static final BlockParticleOption STONE =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
    private static final BlockParticleOption SHARDS =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState());

    /** Attack table: length and hit ticks per attack state. */
    public static final AttackTimeline TIMELINE = AttackTimeline.builder()
            .add(1, AttackTiming.of(BITE_END, BITE_HIT))
            .add(2, AttackTiming.of(STOMP_END, STOMP_HIT))
            .add(3, AttackTiming.of(TAIL_END, TAIL_HIT1, TAIL_HIT2))
            .add(4, AttackTiming.of(GUST_END, GUST_HIT1, GUST_HIT2))
            .add(5, AttackTiming.of(BREATH_END, BREATH_START))
            .add(6, AttackTiming.of(CALL_END, CALL_MARK, CALL_FALL))
            .add(7, AttackTiming.of(ROAR_END, ROAR_HIT))
            .add(8, AttackTiming.of(ENRAGE_END))
            .add(9, AttackTiming.of(40))
            .build();

    /**
     * The entity owns the attack state; this goal reads and writes it, while the tick counter,
     * cooldowns, marks and beam angle live here.
     */
    private final MaegrothEntity beast;

    private int attackTick;
    /**
     * Cooldowns are in ticks and drop by one only while this goal ticks. An attack is eligible
     * only at 0, and a cooldown is set only in finishAttack, so an attack ended through stop()
     * leaves none.
     */
    private int biteCooldown;
    private int stompCooldown;
    private int tailCooldown;
    private int gustCooldown;
    private int breathCooldown;
    private int callCooldown;
    private int roarCooldown;
    /**
     * Crystal-call impact points, filled at CALL_MARK and cleared by begin(6), finishAttack and
     * stop.
     */
    private final List<Vec3> marks = new ArrayList<>();
    /**
     * Beam offset in degrees from body yaw; begin(5) resets it to -28 and tickBreath sweeps it.
     */
    private float breathYaw;

    public MaegrothAttackGoal(MaegrothEntity beast) {
        this.beast = beast;
        // Claiming MOVE and LOOK keeps other goals that need movement or looking from running
        // alongside this one.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = beast.getTarget();
        // An incapacitated beast may still use the goal if it is already in the enrage state.
        boolean ready = !beast.isIncapacitated() || beast.getAttackState() == 8;
        // The enrage also keeps the goal usable with no living target.
        return ready && ((target != null && target.isAlive()) || beast.getAttackState() == 8);
    }

    @Override
    public boolean canContinueToUse() {
        // Keeps an attack running after the target is lost, unless the beast is staggered, resting
        // or exhausted.
        return canUse()
                || (beast.isAttacking() && !beast.isStaggered() && !beast.isResting() && !beast.isExhausted());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Every hit check compares attackTick for exact equality, so the goal must tick on every
        // game tick for timings to hold.
        return true;
    }

    @Override
    public void stop() {
        // Staggered and resting states are left alone; only otherwise is the beast returned to
        // idle. No cooldown is applied here.
        if (!beast.isStaggered() && !beast.isResting()) {
            beast.setAttackState(0);
        }
        this.attackTick = 0;
        this.marks.clear();
    }

    @Override
    public void tick() {
        // Cooldowns drop even mid-attack and while incapacitated, as long as the goal is ticking.
        tickCooldowns();

        int state = beast.getAttackState();
        // When incapacitated outside the enrage, a running attack is ended with its cooldown,
        // unless staggered or resting, which keep their state.
        if (beast.isIncapacitated() && state != 8) {
            if (beast.isAttacking() && !beast.isStaggered() && !beast.isResting()) {
                finishAttack();
            }
            return;
        }

        LivingEntity target = beast.getTarget();
        // Idle: the enrage check runs before the target check, so the enrage can begin with no
        // target.
        if (state == 0) {
            // A full resonance bar triggers the enrage before anything else.
            if (beast.getResonance() >= 100 && !beast.isEnraged()) {
                begin(8);
                return;
            }
            if (target == null) {
                return;
            }
            approach(target);
            chooseAttack(target);
            return;
        }

        // Without a target, states 1 to 4 end at once with their cooldown; breath, crystal call,
        // roar and enrage play out because they do not need the target.
        if (target == null && state != 7 && state != 8
                && state != 6 && state != 5) {
            finishAttack();
            return;
        }

        // The increment comes before dispatch, so the tick methods never see 0.
        attackTick++;
        switch (state) {
            case 1 -> tickBite(target);
            case 2 -> tickStomp(target);
            case 3 -> tickTail();
            case 4 -> tickGust(target);
            case 5 -> tickBreath();
            case 6 -> tickCrystalCall();
            case 7 -> tickRoar();
            case 8 -> tickEnrage();
            // Any other nonzero state ends immediately, and finishAttack sets no cooldown for it.
            default -> finishAttack();
        }
    }

    /**
     * Each counter floors at zero; a stomp cooldown of 90 therefore lasts 90 ticks of this goal.
     */
    private void tickCooldowns() {
        if (biteCooldown > 0) biteCooldown--;
        if (stompCooldown > 0) stompCooldown--;
        if (tailCooldown > 0) tailCooldown--;
        if (gustCooldown > 0) gustCooldown--;
        if (breathCooldown > 0) breathCooldown--;
        if (callCooldown > 0) callCooldown--;
        if (roarCooldown > 0) roarCooldown--;
    }

    // -----------------------------------------------------------------------------------------
    // Idle and approach
    // -----------------------------------------------------------------------------------------

    private void approach(LivingEntity target) {
        // Path navigation is stopped on every idle tick and movement goes through advance instead.
        beast.getLookControl().setLookAt(target, 30.0F, 30.0F);
        double dist = beast.distanceTo(target);
        beast.getNavigation().stop();

        // Beyond 9 blocks the beast turns at most 3.5 degrees per tick while moving, at 0.26 when
        // enraged or 0.21 otherwise. Closer in, it only turns, at up to 6 degrees.
        if (dist > 9.0) {
            faceTarget(target, 3.5F);
            beast.advance(beast.isEnraged() ? 0.26 : 0.21);
        } else {
            faceTarget(target, 6.0F);
        }
    }

    /**
     * Checks run in priority order and the first passing one begins; if none passes, nothing
     * starts and the rolls repeat next idle tick. A 1 in 10 chance is therefore rolled once per
     * eligible tick, not once per opportunity.
     */
    private void chooseAttack(LivingEntity target) {
        double dist = beast.distanceTo(target);
        // inFront means within about 72 degrees of facing (dot of at least 0.3). behind means more
        // than about 101 degrees away (dot below -0.2); targets between are neither.
        boolean inFront = isInFront(target, 0.3D);
        boolean behind = !isInFront(target, -0.2D);
        boolean enraged = beast.isEnraged();
        RandomSource rng = beast.getRandom();
        // nearby counts other living entities within 14 blocks, and only the gust uses it.
        int nearby = livingNear(beast.position(), 14.0D).size();

        // A target behind the beast gets the tail swipe first.
        if (behind && dist < 20.0D && tailCooldown == 0) {
            begin(3);
            return;
        }

        // Crystal call: a 1 in 5 chance per tick when enraged, 1 in 10 otherwise.
        if (callCooldown == 0 && dist < 44.0D && rng.nextInt(enraged ? 5 : 10) == 0) {
            begin(6);
            return;
        }

        // Breath needs the target 9 to 32 blocks ahead: a 1 in 3 chance enraged, 1 in 6 otherwise.
        if (inFront && dist >= 9.0D && dist <= 32.0D && breathCooldown == 0 && rng.nextInt(enraged ? 3 : 6) == 0) {
            begin(5);
            return;
        }

        if (inFront && dist < 10.0D && biteCooldown == 0 && rng.nextInt(2) == 0) {
            begin(1);
            return;
        }

        // Stomp ignores facing and passes two rolls in three (nextInt(3) != 0).
        if (dist < 15.0D && stompCooldown == 0 && rng.nextInt(3) != 0) {
            begin(2);
            return;
        }

        // Gust fires outright with two or more entities nearby, else with a 1 in 5 chance.
        if (inFront && dist < 24.0D && gustCooldown == 0 && (nearby >= 2 || rng.nextInt(5) == 0)) {
            begin(4);
            return;
        }

        // Roar is rolled last, with 1 in 60 when enraged versus 1 in 30 otherwise.
        if (roarCooldown == 0 && dist > 6.0D && rng.nextInt(enraged ? 60 : 30) == 0) {
            begin(7);
        }
    }

    private void begin(int state) {
        beast.beginAttack(state);
        // The counter is reset here so the state's tick marks count from this call.
        this.attackTick = 0;
        beast.getNavigation().stop();

        switch (state) {
            case 1 -> MaegrothSounds.play(beast, MaegrothSounds.Cue.SNARL, 0.9F, 1.0F);
            case 2 -> {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.GROWL, 1.0F, 0.8F);
                beast.shake(0.3F, 16, 60.0F);
            }
            case 3 -> MaegrothSounds.play(beast, MaegrothSounds.Cue.GROWL, 0.9F, 1.1F);
            case 4 -> MaegrothSounds.play(beast, MaegrothSounds.Cue.GUST, 1.2F, 0.9F);
            case 5 -> {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.BREATH_CHARGE);
                // The beam starts at the -28 degree end of its sweep.
                this.breathYaw = -28.0F;
            }
            case 6 -> {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.CRYSTAL_CALL);
                // Marks from an earlier call are dropped before new ones are placed.
                this.marks.clear();
            }
            case 7 -> {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.ROAR);
                beast.shake(0.5F, 48, 90.0F);
            }
            case 8 -> {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.BREATH_CHARGE, 1.2F, 0.7F);
                beast.shake(0.4F, 40, 90.0F);
            }
            default -> { }
        }
    }

    /**
     * Sets the finished attack's cooldown (shorter when enraged, e.g. bite 20 instead of 30), then
     * returns to idle. Roar always gets 600, and the enrage and unknown states get none.
     */
    private void finishAttack() {
        boolean enraged = beast.isEnraged();
        switch (beast.getAttackState()) {
            case 1 -> biteCooldown = enraged ? 20 : 30;
            case 2 -> stompCooldown = enraged ? 60 : 90;
            case 3 -> tailCooldown = enraged ? 60 : 80;
            case 4 -> gustCooldown = enraged ? 100 : 140;
            case 5 -> breathCooldown = enraged ? 160 : 260;
            case 6 -> callCooldown = enraged ? 200 : 320;
            case 7 -> roarCooldown = 600;
            default -> { }
        }
        beast.setAttackState(0);
        this.attackTick = 0;
        this.marks.clear();
    }

    // -----------------------------------------------------------------------------------------
    // Attack behaviour
    // -----------------------------------------------------------------------------------------

    private void hit(LivingEntity victim, float mult, double knock, double up) {
        victim.hurt(beast.damageSources().mobAttack(beast), beast.attackDamage() * mult);
        Vec3 push = victim.position().subtract(beast.position()).normalize();
        victim.knockback(knock, -push.x, -push.z);
        if (up > 0.0D) {
            victim.setDeltaMovement(victim.getDeltaMovement().add(0.0D, up, 0.0D));
        }
    }

    private void tickBite(LivingEntity target) {
        // The bite turns up to 10 degrees per tick for its whole length, then hits once at tick 8
        // on everything within 5 blocks of the mouth.
        faceTarget(target, 10.0F);
        if (attackTick == BITE_HIT) {
            Vec3 mouth = beast.getMouthPosition();
            List<LivingEntity> hits = livingNear(mouth, 5.0D);
            for (LivingEntity victim : hits) {
                hit(victim, 1.2F, 1.2D, 0.0D);
            }
            MaegrothSounds.play(beast, MaegrothSounds.Cue.BITE);
            // The shake is stronger when the bite connects.
            beast.shake(hits.isEmpty() ? 0.25F : 0.45F, 6, 40.0F);
        }
        if (attackTick >= BITE_END) {
            finishAttack();
        }
    }

    private void tickStomp(LivingEntity target) {
        // Turning is allowed only for ticks 1 to 9, so the stomp's direction is locked well before
        // the hit at 18.
        if (attackTick < 10) faceTarget(target, 8.0F);
        if (attackTick == STOMP_HIT && beast.level() instanceof ServerLevel server) {
            MaegrothSounds.play(beast, MaegrothSounds.Cue.STOMP);
            beast.shake(0.9F, 18, 100.0F);
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            // The search sphere is centred 6 blocks ahead with radius 13, so it reaches up to 19
            // blocks forward.
            Vec3 centre = beast.position().add(f.scale(6.0D));
            for (LivingEntity victim : livingNear(centre, 13.0D)) {
                Vec3 to = victim.position().subtract(beast.position());
                // Victims more than about 96 degrees off the facing direction (dot below -0.1) are
                // spared.
                if (f.dot(to.normalize()) < -0.1D) continue;
                // Grounded victims, on the ground or less than 1.5 blocks above the beast's feet,
                // take 1.5 times damage and are launched upward by 0.9. Airborne ones take 0.6
                // times.
                boolean grounded = victim.onGround() || victim.getY() < beast.getY() + 1.5D;
                victim.hurt(beast.damageSource(ModDamageTypes.MAEGROTH_STOMP),
                        beast.attackDamage() * (grounded ? 1.5F : 0.6F));
                Vec3 push = to.normalize();
                victim.knockback(2.0D, -push.x, -push.z);
                if (grounded) {
                    victim.setDeltaMovement(victim.getDeltaMovement().add(0.0D, 0.9D, 0.0D));
                }
            }
            // Stone bursts along an arc in front of the beast rather than a full circle.
            for (int i = 0; i < 40; i++) {
                // The angle a is body yaw minus 90 degrees, so (-cos a, -sin a) equals the facing
                // vector. i runs the offset from -0.6 pi to nearly +0.6 pi, an arc of about 216
                // degrees. Example: i = 20 gives offset 0 and distance 4 + 2 * 3.5 = 11 blocks
                // straight ahead.
                double a = (beast.yBodyRot - 90.0F) * Mth.DEG_TO_RAD
                        + ((i / 40.0) - 0.5D) * Math.PI * 1.2D;
                double d = 4.0D + (i % 3) * 3.5D;
                Vec3 p = beast.position().add(-Math.cos(a) * d, 0.0D, -Math.sin(a) * d);
                Vec3 g = groundAt(p);
                server.sendParticles(STONE, g.x, g.y + 0.3D, g.z, 12, 0.8D, 0.4D, 0.8D, 0.12D);
                server.sendParticles(ParticleTypes.CLOUD, g.x, g.y + 0.2D, g.z, 3, 0.5D, 0.1D, 0.5D, 0.02D);
            }
        }
        if (attackTick >= STOMP_END) {
            finishAttack();
        }
    }

    private void tickTail() {
        // The tail hits at ticks 7 and 12 without turning, so an entity behind the beast for both
        // sweeps is hit twice.
        if ((attackTick == TAIL_HIT1 || attackTick == TAIL_HIT2) && beast.level() instanceof ServerLevel server) {
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            Vec3 club = beast.getTailClubPosition();
            for (LivingEntity victim : livingNear(beast.position(), 20.0D)) {
                Vec3 to = victim.position().subtract(beast.position());
                // Only victims behind or beside the beast (dot at most 0.1) within 20 blocks are
                // struck.
                if (f.dot(to.normalize()) > 0.1D) continue;
                victim.hurt(beast.damageSource(ModDamageTypes.MAEGROTH_TAIL), beast.attackDamage() * 1.2F);
                Vec3 push = to.normalize();
                victim.knockback(2.4D, -push.x, -push.z);
                victim.setDeltaMovement(victim.getDeltaMovement().add(0.0D, 0.4D, 0.0D));
            }
            MaegrothSounds.play(beast, MaegrothSounds.Cue.TAIL, 1.0F, attackTick == TAIL_HIT1 ? 1.0F : 0.85F);
            server.sendParticles(SHARDS, club.x, club.y, club.z, 20, 2.0D, 1.0D, 2.0D, 0.1D);
            beast.shake(0.4F, 8, 60.0F);
        }
        if (attackTick >= TAIL_END) {
            finishAttack();
        }
    }

    private void tickGust(LivingEntity target) {
        // Aim tracks the target only until the first gust at tick 16; the second gust at 30 uses
        // the same heading.
        if (attackTick < GUST_HIT1) faceTarget(target, 6.0F);
        if ((attackTick == GUST_HIT1 || attackTick == GUST_HIT2) && beast.level() instanceof ServerLevel server) {
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            // The sphere is centred 8 blocks ahead with radius 24. The cone test below measures
            // from the beast, keeping only victims within about 72 degrees of facing.
            for (LivingEntity victim : livingNear(beast.position().add(f.scale(8.0D)), 24.0D)) {
                Vec3 to = victim.position().subtract(beast.position());
                if (f.dot(to.normalize()) < 0.3D) continue;
                victim.hurt(beast.damageSources().mobAttack(beast), beast.attackDamage() * 0.5F);
                // push is the facing itself, so the knockback drives victims along the gust
                // direction rather than away from the beast's centre.
                Vec3 push = f.scale(1.0D);
                victim.knockback(2.6D, -push.x, -push.z);
                victim.setDeltaMovement(victim.getDeltaMovement().add(f.scale(0.9D)).add(0.0D, 0.35D, 0.0D));
                // hurtMarked makes the server send the changed velocity to the client.
                victim.hurtMarked = true;
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, true), beast);
            }
            MaegrothSounds.play(beast, MaegrothSounds.Cue.GUST, 1.4F, attackTick == GUST_HIT1 ? 0.9F : 1.0F);
            beast.shake(0.35F, 10, 70.0F);
            for (int i = 0; i < 60; i++) {
                // Each puff lies within about 37 degrees of facing, 6 to 20 blocks out, and 0.5 to
                // 4.5 blocks up.
                double spread = (beast.getRandom().nextDouble() - 0.5D) * 1.3D;
                Vec3 dir = Vec3.directionFromRotation(0.0F, beast.yBodyRot + (float) Math.toDegrees(spread));
                Vec3 p = beast.position().add(dir.scale(6.0D + beast.getRandom().nextDouble() * 14.0D))
                        .add(0.0D, 0.5D + beast.getRandom().nextDouble() * 4.0D, 0.0D);
                server.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                server.sendParticles(ParticleTypes.POOF, p.x, p.y, p.z, 1, dir.x * 0.8D, 0.05D, dir.z * 0.8D, 0.4D);
            }
        }
        if (attackTick >= GUST_END) {
            finishAttack();
        }
    }

    private void tickBreath() {
        // During charging, ticks 1 to 17, the beast tracks the target if one remains and sparks at
        // the mouth on even ticks.
        if (attackTick < BREATH_START) {
            LivingEntity t = beast.getTarget();
            if (t != null) faceTarget(t, 7.0F);
            if (beast.level() instanceof ServerLevel server && attackTick % 2 == 0) {
                Vec3 m = beast.getMouthPosition();
                server.sendParticles(CRYSTAL, m.x, m.y, m.z, 6, 0.8D, 0.8D, 0.8D, 0.05D);
            }
            return;
        }
        if (attackTick <= BREATH_STOP && beast.level() instanceof ServerLevel server) {
            if (attackTick == BREATH_START) {
                MaegrothSounds.play(beast, MaegrothSounds.Cue.BREATH);
                beast.shake(0.3F, 42, 90.0F);
            }
            // t is in seconds, with the beam starting at t = 0.9. From ticks 18 to 33 the sweep
            // goes -28 to 28, from 34 to 49 back to -28, and from 50 to 60 it settles to 0. Each
            // lerp fraction stays within 0 to 1 in its range, e.g. tick 34 gives t = 1.7 and
            // fraction 0.
            float t = (attackTick) / 20.0F;
            if (t < 1.7F) breathYaw = Mth.lerp((t - 0.9F) / 0.8F, -28.0F, 28.0F);
            else if (t < 2.5F) breathYaw = Mth.lerp((t - 1.7F) / 0.8F, 28.0F, -28.0F);
            else breathYaw = Mth.lerp((t - 2.5F) / 0.5F, -28.0F, 0.0F);

            Vec3 mouth = beast.getMouthPosition();
            // A pitch of 14 degrees tilts the 32 block beam downward from the mouth.
            Vec3 dir = Vec3.directionFromRotation(14.0F, beast.yBodyRot + breathYaw);
            double length = 32.0D;
            Vec3 end = mouth.add(dir.scale(length));

            for (double d = 2.0D; d < length; d += 2.0D) {
                Vec3 p = mouth.add(dir.scale(d));
                server.sendParticles(CRYSTAL, p.x, p.y, p.z, 2, 0.25D, 0.25D, 0.25D, 0.01D);
                // With d stepping by 2 from 2, every other beam point also gets an end-rod
                // particle.
                if (d % 4.0D == 0.0D) {
                    server.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.1D, 0.1D, 0.1D, 0.0D);
                }
            }
            Vec3 ground = groundAt(end);
            server.sendParticles(SHARDS, ground.x, ground.y + 0.5D, ground.z, 14, 1.2D, 0.6D, 1.2D, 0.2D);
            server.sendParticles(CRYSTAL, ground.x, ground.y + 1.0D, ground.z, 10, 1.0D, 1.5D, 1.0D, 0.05D);

            // Damage applies on ticks 20, 24 and so on up to 60, eleven pulses each of 0.38 times
            // attack damage plus 30 ticks of Slowness II for anything within 3.2 blocks of the
            // beam.
            if (attackTick % 4 == 0) {
                for (LivingEntity victim : livingAlong(mouth, end, 3.2D)) {
                    victim.hurt(beast.damageSource(ModDamageTypes.MAEGROTH_BREATH), beast.attackDamage() * 0.38F);
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1, false, false, true), beast);
                }
                for (double d = 8.0D; d < length; d += 5.0D) {
                    Vec3 g = groundAt(mouth.add(dir.scale(d)));
                    server.sendParticles(SHARDS, g.x, g.y + 0.3D, g.z, 6, 0.6D, 0.8D, 0.6D, 0.1D);
                }
            }
        }
        if (attackTick >= BREATH_END) {
            finishAttack();
        }
    }

    private void tickCrystalCall() {
        // Client-side instances end the call at once because every step needs the server level.
        if (!(beast.level() instanceof ServerLevel server)) {
            finishAttack();
            return;
        }
        if (attackTick == CALL_MARK) {
            beast.shake(0.6F, 14, 90.0F);
            Vec3 club = beast.getTailClubPosition();
            server.sendParticles(STONE, club.x, club.y, club.z, 40, 2.0D, 1.0D, 2.0D, 0.15D);
            // Up to 8 players in a box reaching 44 blocks around the beast are marked where they
            // stand at tick 20. Later movement does not move their marks.
            for (Player player : server.getEntitiesOfClass(Player.class,
                    beast.getBoundingBox().inflate(44.0D), p -> !p.isSpectator() && !p.isCreative())) {
                marks.add(player.position());
                if (marks.size() >= 8) break;
            }
            // Two extra marks land at random spots around the current target.
            for (int i = 0; i < 2 && beast.getTarget() != null; i++) {
                Vec3 t = beast.getTarget().position();
                double a = beast.getRandom().nextDouble() * Math.PI * 2.0D;
                marks.add(t.add(Math.cos(a) * 4.0D, 0.0D, Math.sin(a) * 4.0D));
            }
        }

        // Warnings show on even ticks 22 to 42, with end-rod columns on 24, 30, 36 and 42.
        if (attackTick > CALL_MARK && attackTick < CALL_FALL && attackTick % 2 == 0) {
            for (Vec3 m : marks) {
                Vec3 g = groundAt(m);
                server.sendParticles(MARK, g.x, g.y + 0.15D, g.z, 8, 1.6D, 0.05D, 1.6D, 0.0D);
                if (attackTick % 6 == 0) {
                    server.sendParticles(ParticleTypes.END_ROD, g.x, g.y + 6.0D, g.z, 2, 0.5D, 3.0D, 0.5D, 0.0D);
                }
            }
        }

        if (attackTick == CALL_FALL) {
            MaegrothSounds.play(beast, MaegrothSounds.Cue.CRYSTAL_FALL, 1.5F, 1.0F);
            beast.shake(0.6F, 12, 100.0F);
            // Every mark strikes separately, so an entity within 3.6 blocks of two overlapping
            // marks is hit by both.
            for (Vec3 m : marks) {
                Vec3 g = groundAt(m);
                for (LivingEntity victim : livingNear(g, 3.6D)) {
                    victim.hurt(beast.damageSource(ModDamageTypes.MAEGROTH_CRYSTAL),
                            beast.attackDamage() * 1.6F);
                    victim.setDeltaMovement(victim.getDeltaMovement().add(0.0D, 0.5D, 0.0D));
                }
                server.sendParticles(SHARDS, g.x, g.y + 1.0D, g.z, 50, 1.6D, 1.2D, 1.6D, 0.25D);
                server.sendParticles(CRYSTAL, g.x, g.y + 1.5D, g.z, 30, 1.5D, 2.0D, 1.5D, 0.1D);
                server.sendParticles(ParticleTypes.EXPLOSION, g.x, g.y + 0.5D, g.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                server.playSound(null, g.x, g.y, g.z, SoundEvents.AMETHYST_CLUSTER_BREAK,
                        SoundSource.HOSTILE, 2.0F, 0.5F);
            }
        }

        if (attackTick >= CALL_END) {
            finishAttack();
        }
    }

    private void tickRoar() {
        // The roar deals no damage. At tick 12 it gives the beast 10 resonance and applies 70
        // ticks of Slowness III and Weakness to every entity within 30 blocks, skipping those for
        // which hasEarplugs returns true.
        if (attackTick == ROAR_HIT && beast.level() instanceof ServerLevel server) {
            beast.addResonance(10.0F);
            for (LivingEntity victim : livingNear(beast.position(), 30.0D)) {
                if (HunterSkills.hasEarplugs(victim)) continue;
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 2, false, false, true), beast);
                victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 70, 0, false, false, true), beast);
            }
            Vec3 m = beast.getMouthPosition();
            server.sendParticles(ParticleTypes.SONIC_BOOM, m.x, m.y, m.z, 3, 1.5D, 0.5D, 1.5D, 0.0D);
            server.sendParticles(CRYSTAL, m.x, m.y, m.z, 40, 2.0D, 1.0D, 2.0D, 0.2D);
        }
        if (attackTick >= ROAR_END) {
            finishAttack();
        }
    }

    private void tickEnrage() {
        // Heart particles appear every third tick.
        if (beast.level() instanceof ServerLevel server && attackTick % 3 == 0) {
            Vec3 h = beast.getHeartPosition();
            server.sendParticles(CRYSTAL, h.x, h.y, h.z, 10, 1.5D, 1.5D, 1.5D, 0.08D);
        }
        // The enrage returns to idle directly instead of through finishAttack, so it sets no
        // cooldown.
        if (attackTick >= ENRAGE_END) {
            beast.becomeEnraged();
            beast.setAttackState(0);
            this.attackTick = 0;
        }
    }

    // -----------------------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------------------

    private Vec3 groundAt(Vec3 p) {
        // The MOTION_BLOCKING heightmap gives the block above the highest motion-blocking block in
        // that column, so effects land on the top surface even when p is in the air or
        // underground. x and z stay exact.
        BlockPos g = beast.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(p));
        return new Vec3(p.x, g.getY(), p.z);
    }

    private void faceTarget(LivingEntity target, float maxDegrees) {
        double dx = target.getX() - beast.getX();
        double dz = target.getZ() - beast.getZ();
        // atan2 in radians is turned into degrees by the constant factor, then offset by 90 to
        // match entity yaw. approachDegrees moves at most maxDegrees the short way round; from 0
        // toward 90 with a limit of 6, the yaw becomes 6.
        float want = (float) (Mth.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
        float yaw = Mth.approachDegrees(beast.yBodyRot, want, maxDegrees);
        beast.setYRot(yaw);
        // Entity, body and head yaw are set together because the attacks build their direction
        // vectors from yBodyRot.
        beast.yBodyRot = yaw;
        beast.yHeadRot = yaw;
        beast.getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    private boolean isInFront(LivingEntity target, double minDot) {
        Vec3 facing = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
        // The test is horizontal only. A target at the beast's own x and z normalizes to a zero
        // vector, giving a dot of 0, which is neither in front nor behind for the thresholds
        // chooseAttack uses.
        Vec3 to = new Vec3(target.getX() - beast.getX(), 0.0D, target.getZ() - beast.getZ()).normalize();
        return facing.dot(to) >= minDot;
    }

    private List<LivingEntity> livingNear(Vec3 center, double radius) {
        // The box is a quick prefilter, and the exact check is a sphere around the entity's feet
        // position. Other bosses of the same class, spectators and creative players are never
        // returned.
        AABB box = new AABB(center, center).inflate(radius);
        return beast.level().getEntitiesOfClass(LivingEntity.class, box, e ->
                e != beast && e.isAlive() && !(e instanceof MaegrothEntity)
                        && e.distanceToSqr(center) <= radius * radius
                        && (!(e instanceof Player p) || (!p.isSpectator() && !p.isCreative())));
    }

    /**
     * A capsule test: each entity's mid-height point is projected onto the segment, clamped to its
     * ends, and kept if within radius. From (0,0,0) to (32,0,0), a centre at (10,2,1) projects to
     * (10,0,0) at a squared distance of 5, inside 3.2 squared. A zero-length segment measures from
     * the start point.
     */
    private List<LivingEntity> livingAlong(Vec3 from, Vec3 to, double radius) {
        AABB box = new AABB(from, to).inflate(radius);
        Vec3 d = to.subtract(from);
        double len2 = d.lengthSqr();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : beast.level().getEntitiesOfClass(LivingEntity.class, box,
                e1 -> e1 != beast && e1.isAlive() && !(e1 instanceof MaegrothEntity))) {
            if (e instanceof Player p && (p.isSpectator() || p.isCreative())) continue;
            Vec3 c = e.position().add(0.0D, e.getBbHeight() * 0.5D, 0.0D);
            double t = len2 < 1.0e-6D ? 0.0D
                    : Mth.clamp(c.subtract(from).dot(d) / len2, 0.0D, 1.0D);
            Vec3 along = from.add(d.scale(t));
            if (c.distanceToSqr(along) <= radius * radius) {
                out.add(e);
            }
        }
        return out;
    }
}
