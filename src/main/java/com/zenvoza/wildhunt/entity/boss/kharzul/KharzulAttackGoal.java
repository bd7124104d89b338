/*
 * Runs the boss's attack cycle as a mob goal that keeps working its target until the beast is
 * incapacitated, fleeing or ascending. Each tick counts every cooldown down. With no attack
 * running, it walks toward the target and picks one attack by a priority-ordered roll. With an
 * attack running, it advances attackTick and hands off to that attack's tick method, which acts on
 * fixed tick numbers and calls finishAttack when done. begin and the tick methods share
 * attackTick, landed, landedAt, aim, leapTarget and retreat, so begin must reset them before the
 * next tick runs. finishAttack sets the cooldown, updates combo and returns the beast to state 0.
 */
package com.zenvoza.wildhunt.entity.boss.kharzul;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTimeline;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTiming;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.turf.TurfWars;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Kharzul's attacks. Approaches the target and picks an attack by range, facing, form
 * ({@link KharzulEntity#isAscended()}) and cooldowns, then runs it tick by tick.
 *
 * <ul>
 *   <li>{@code CLAW} — twin paw swipes at close range.</li>
 *   <li>{@code BITE} — a snap that slows its victim.</li>
 *   <li>{@code LUNGE} — a low gap-closer from mid range.</li>
 *   <li>{@code LEAP} — leaps at the target and slams the ground, or leaps away after a combo.</li>
 *   <li>{@code SHARD} — plants shards around the target's position.</li>
 *   <li>{@code SPIN} — a full spin hitting everything around it; used when flanked or crowded.</li>
 *   <li>{@code BLADE SLASH} — a horizontal cut in front. Only the ascended form with its blade.</li>
 *   <li>{@code BLADE SLAM} — a leap that lands with the blade and plants shards. Only the
 *       ascended form with its blade.</li>
 * </ul>
 */
public class KharzulAttackGoal extends Goal {
    /* Timeline in ticks per attack. */
    private static final int CLAW_HIT1 = 6, CLAW_HIT2 = 13, CLAW_END = 22;
    private static final int BITE_HIT = 7, BITE_END = 16;
    /**
     * The rush covers attackTick 8 through 15, eight ticks of driven movement, before the hit
     * lands on tick 16.
     */
    private static final int LUNGE_LAUNCH = 8, LUNGE_HIT = 16, LUNGE_END = 28;
    /**
     * A leap has no fixed hit tick because it lands on ground contact, so LEAP_END only sets the
     * give-up point of 52 ticks, which is LEAP_END + 20.
     */
    private static final int LEAP_LAUNCH = 6, LEAP_END = 32;
    private static final int SHARD_THROW = 12, SHARD_END = 30;
    private static final int SPIN_HIT1 = 8, SPIN_HIT2 = 16, SPIN_END = 26;
    private static final int SLASH_HIT = 12, SLASH_END = 26;
    /**
     * SLAM_HIT is used only by the timeline; the real slam lands on ground contact, with a give-up
     * point at tick 56.
     */
    private static final int SLAM_LAUNCH = 6, SLAM_HIT = 18, SLAM_END = 36;

    /** Animation keyframes per attack state, matching the ticks above. */
    public static final AttackTimeline TIMELINE = AttackTimeline.builder()
            .add(1, AttackTiming.of(CLAW_END, CLAW_HIT1, CLAW_HIT2))
            .add(2, AttackTiming.of(BITE_END, BITE_HIT))
            .add(3, AttackTiming.windup(LUNGE_LAUNCH, LUNGE_END, LUNGE_HIT))
            .add(4, AttackTiming.of(LEAP_END, LEAP_LAUNCH))
            .add(5, AttackTiming.of(SHARD_END, SHARD_THROW))
            .add(6, AttackTiming.of(SPIN_END, SPIN_HIT1, SPIN_HIT2))
            .add(8, AttackTiming.of(SLASH_END, SLASH_HIT))
            .add(9, AttackTiming.windup(SLAM_LAUNCH, SLAM_END, SLAM_HIT))
            .add(7, AttackTiming.of(48))
            .add(10, AttackTiming.of(32))
            .build();

    /* Attack states: 0 none, 1 claw, 2 bite, 3 lunge, 4 leap, 5 shard, 6 spin, 8 blade slash, 9 blade slam. */
    private final KharzulEntity beast;
    /**
     * Ticks since begin; tick() increments it before dispatching, so the first tick an attack
     * method sees is 1, never 0.
     */
    private int attackTick;
    /**
     * Ticks left before each attack can be chosen again; finishAttack sets them, tickCooldowns
     * lowers them to a floor of zero, and chooseAttack only considers an attack whose cooldown is
     * exactly zero.
     */
    private int clawCooldown, biteCooldown, lungeCooldown, leapCooldown;
    private int shardCooldown, spinCooldown, slashCooldown, slamCooldown;
    /**
     * Counts attacks finished since the last leap, slam or shard throw; at 3 or more it unlocks
     * the retreat leap.
     */
    private int combo;
    /**
     * Set on the first ground contact of a leap or slam so the impact fires once; begin clears it
     * for each new attack.
     */
    private boolean landed;
    /**
     * The attackTick at which the landing happened; the post-landing delay is counted from here.
     */
    private int landedAt;
    /** Whether the current leap is an escape rather than a pounce. */
    private boolean retreat;
    /** Where a lunge, shard throw or slash is aimed. */
    private Vec3 aim = Vec3.ZERO;
    /**
     * Landing point for leaps and slams: it follows the target during the crouch of a pounce or
     * slam, and begin fixes it once for a retreat.
     */
    private Vec3 leapTarget = Vec3.ZERO;

    /**
     * MOVE and LOOK keep other goals that need those controls from running alongside this one.
     */
    public KharzulAttackGoal(KharzulEntity beast) {
        this.beast = beast;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Starting needs a living target and a beast that is not incapacitated, travelling or wanting
     * to flee.
     */
    @Override
    public boolean canUse() {
        LivingEntity target = beast.getTarget();
        return target != null && target.isAlive()
                && !beast.isIncapacitated() && !beast.isTravelling()
                && !beast.wantsToFlee();
    }

    /**
     * Wanting to flee or ascending ends the goal at once. Otherwise an attack already in progress
     * may play out after canUse fails, for example when the target dies, unless a stagger, a rest
     * or travel takes over.
     */
    @Override
    public boolean canContinueToUse() {
        if (beast.wantsToFlee() || beast.isAscending()) return false;
        return canUse() || (beast.isAttacking() && !beast.isStaggered() && !beast.isResting()
                && !beast.isTravelling());
    }

    /**
     * Runs the goal on every game tick so attackTick and the cooldowns advance once per tick and
     * the timeline numbers stay in real ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    /**
     * Gravity is restored because leaps may have changed it. The attack state is cleared only when
     * no stagger, rest or ascension owns it. Cooldowns and combo carry over into the next time the
     * goal runs.
     */
    @Override
    public void stop() {
        beast.setNoGravity(false);
        if (!beast.isStaggered() && !beast.isResting() && !beast.isAscending()) {
            beast.setAttackState(0);
        }
        attackTick = 0;
    }

    @Override
    public void tick() {
        // Cooldowns count down before the incapacitated check, so time spent stunned still counts
        // toward them.
        tickCooldowns();

        // While incapacitated, cancel any attack in progress.
        if (beast.isIncapacitated()) {
            // An ordinary attack cut short by incapacity is ended through finishAttack, so its
            // cooldown still applies. States owned by a stagger, a rest or ascension are left
            // untouched.
            if (beast.isAttacking() && !beast.isStaggered() && !beast.isResting()
                    && !beast.isAscending()) {
                finishAttack();
            }
            return;
        }

        LivingEntity target = beast.getTarget();
        int state = beast.getAttackState();

        // Idle: move and choose in the same tick; a chosen attack starts ticking on the next call.
        if (state == 0) {
            if (target == null) return;
            approach(target);
            chooseAttack(target);
            return;
        }
        // Leaps, slams and lunges carry on without a target.
        if (target == null && state != 4 && state != 9
                && state != 3) {
            // Ending here sets the cooldown and updates combo as if the attack had completed.
            finishAttack();
            return;
        }

        attackTick++;
        switch (state) {
            case 1 -> tickClaw(target);
            case 2 -> tickBite(target);
            case 3 -> tickLunge(target);
            case 4 -> tickLeap();
            case 5 -> tickShard(target);
            case 6 -> tickSpin();
            case 8 -> tickSlash(target);
            case 9 -> tickBladeSlam();
            // Any other state reaching this point is ended by finishAttack without setting a
            // cooldown.
            default -> finishAttack();
        }
    }

    /**
     * Each counter stops at zero, which is the value chooseAttack tests for.
     */
    private void tickCooldowns() {
        if (clawCooldown > 0) clawCooldown--;
        if (biteCooldown > 0) biteCooldown--;
        if (lungeCooldown > 0) lungeCooldown--;
        if (leapCooldown > 0) leapCooldown--;
        if (shardCooldown > 0) shardCooldown--;
        if (spinCooldown > 0) spinCooldown--;
        if (slashCooldown > 0) slashCooldown--;
        if (slamCooldown > 0) slamCooldown--;
    }

    /**
     * Beyond 4.5 reach the beast paths to the target, faster when ascended. Inside it, the beast
     * stops and turns toward the target by at most 10 degrees a tick. The threshold matches the
     * bite's upper range and the lunge's lower bound.
     */
    private void approach(LivingEntity target) {
        beast.getLookControl().setLookAt(target, 30.0f, 30.0f);
        double dist = TurfWars.reach(beast, target);

        if (dist > 4.5) {
            beast.getNavigation().moveTo(target, beast.isAscended() ? 1.2 : 1.05);
        } else {
            beast.getNavigation().stop();
            faceTarget(target, 10.0f);
        }
    }

    /** Pick the next attack from what is available, the form, and how boxed in we are. */
    private void chooseAttack(LivingEntity target) {
        // Branches are tried in a fixed order and the first whose conditions and random roll pass
        // wins; if none passes, nothing starts and the choice is retried next tick. Example: at
        // distance 3, in front, combo 1, not ascended, claw ready: retreat and spin fail, slash
        // needs the ascended form, so the claw starts with chance 2/3, and failing that the bite
        // with chance 1/2.
        double dist = TurfWars.reach(beast, target);
        // A dot product above 0.3 means the target lies within about 72.5 degrees of the body's
        // facing.
        boolean inFront = isInFront(target, 0.3);
        // Flanked means a dot product of -0.1 or less, more than about 95.7 degrees off the
        // facing. Angles between the two limits count as neither in front nor flanked.
        boolean flank = !isInFront(target, -0.1);
        boolean ascended = beast.isAscended();
        RandomSource rng = beast.getRandom();
        // Counts living non-Kharzul entities within 7 blocks of the beast, the target included.
        int nearby = livingNear(beast.position(), 7.0).size();

        // The retreat leap fires with chance 2/3 once three attacks have been chained and the leap
        // is ready.
        if (combo >= 3 && leapCooldown == 0 && beast.onGround() && rng.nextInt(3) != 0) {
            // After a run of attacks, leap away to make space.
            retreat = true;
            begin(4);
        } else if (flank && dist < 7.0 && spinCooldown == 0 && rng.nextInt(3) != 0) {
            // Target to the side or behind: spin instead of turning.
            begin(6);
        } else if (nearby >= 2 && dist < 7.0 && spinCooldown == 0 && rng.nextInt(4) == 0) {
            // A crowd of two or more triggers the spin with chance 1 in 4 even when nothing is
            // flanking.
            begin(6);
        } else if (ascended && beast.hasBlade() && dist >= 3.0 && dist <= 8.5 && inFront
                && slashCooldown == 0 && rng.nextInt(2) == 0) {
            // The blade cutting across the front of us.
            aim = target.position();
            begin(8);
        } else if (dist < 4.8 && inFront && clawCooldown == 0 && rng.nextInt(3) != 0) {
            begin(1);
        } else if (dist < 4.5 && inFront && biteCooldown == 0 && rng.nextInt(2) == 0) {
            begin(2);
        } else if (dist >= 4.5 && dist <= 11.0 && inFront && lungeCooldown == 0
                && rng.nextInt(ascended ? 3 : 4) != 0) {
            // Close the gap in a single low rush.
            aim = target.position();
            begin(3);
        } else if (dist >= 8.0 && dist <= 24.0 && leapCooldown == 0 && beast.onGround()
                && rng.nextInt(ascended ? 4 : 6) == 0) {
            // Leap at the target and crash down.
            retreat = false;
            leapTarget = target.position();
            // One pounce in three becomes a blade slam when the ascended beast has its blade and
            // the slam is ready.
            if (ascended && beast.hasBlade() && slamCooldown == 0 && rng.nextInt(3) == 0) {
                begin(9);
            } else {
                begin(4);
            }
        } else if (dist >= 7.0 && dist <= 22.0 && shardCooldown == 0 && rng.nextInt(ascended ? 5 : 8) == 0) {
            // Plant shards around the target's position.
            aim = target.position();
            begin(5);
        }
    }

    /**
     * Resets the per-attack state and stops navigation so pathing does not fight the attack's own
     * movement. aim and leapTarget must already be set by chooseAttack, except for a retreat,
     * whose landing point is computed here.
     */
    private void begin(int state) {
        beast.beginAttack(state);
        attackTick = 0;
        landed = false;
        beast.getNavigation().stop();
        switch (state) {
            case 1 -> KharzulSounds.play(beast, KharzulSounds.Cue.SNARL, 0.9f, 1.0f);
            case 2 -> KharzulSounds.play(beast, KharzulSounds.Cue.GROWL, 1.0f, 1.2f);
            case 3 -> KharzulSounds.play(beast, KharzulSounds.Cue.GROWL, 1.2f, 0.8f);
            case 4, 9 -> {
                KharzulSounds.play(beast, KharzulSounds.Cue.RATTLE, 1.2f, 0.8f);
                if (retreat) {
                    LivingEntity t = beast.getTarget();
                    // The escape direction points away from the target, flattened to the ground
                    // plane; if there is no target or the two stand nearly on top of each other,
                    // it points behind the body.
                    Vec3 away = t != null ? beast.position().subtract(t.position())
                            : Vec3.directionFromRotation(0, beast.yBodyRot).scale(-1);
                    away = new Vec3(away.x, 0, away.z);
                    if (away.lengthSqr() < 0.01) {
                        away = Vec3.directionFromRotation(0, beast.yBodyRot).scale(-1);
                    }
                    // Turned by a random angle in [-0.6, 0.6) radians, about ±34 degrees.
                    // nextInt(5) adds 0 to 4, so the landing point lies 11 to 15 blocks away.
                    away = away.normalize().yRot((beast.getRandom().nextFloat() - 0.5f) * 1.2f);
                    leapTarget = beast.position().add(away.scale(
                            11.0 + beast.getRandom().nextInt(5)));
                }
            }
            case 5 -> KharzulSounds.play(beast, KharzulSounds.Cue.RATTLE, 1.4f, 0.6f);
            case 6 -> KharzulSounds.play(beast, KharzulSounds.Cue.SNARL, 1.0f, 0.8f);
            case 8 -> {
                KharzulSounds.play(beast, KharzulSounds.Cue.RATTLE, 1.3f, 0.5f);
                KharzulSounds.play(beast, KharzulSounds.Cue.GROWL, 1.0f, 0.7f);
            }
            default -> {
            }
        }
    }

    /**
     * Cooldowns are shorter in the ascended form; for example a claw waits 16 ticks instead of 26.
     * The blade slam also sets the leap cooldown to 90, so a plain leap cannot follow it straight
     * away. Clearing retreat, gravity and the state here leaves the goal ready for the next
     * chooseAttack.
     */
    private void finishAttack() {
        boolean ascended = beast.isAscended();
        int state = beast.getAttackState();
        switch (state) {
            case 1 -> clawCooldown = ascended ? 16 : 26;
            case 2 -> biteCooldown = ascended ? 16 : 26;
            case 3 -> lungeCooldown = ascended ? 50 : 70;
            case 4 -> leapCooldown = ascended ? 100 : 140;
            case 5 -> shardCooldown = ascended ? 120 : 180;
            case 6 -> spinCooldown = ascended ? 90 : 130;
            case 8 -> slashCooldown = 40;
            case 9 -> {
                leapCooldown = 90;
                slamCooldown = 160;
            }
            default -> {
            }
        }
        // Leaps, slams and shard throws reset the combo; other attacks extend it.
        if (state == 4 || state == 9
                || state == 5) {
            combo = 0;
        } else if (state != 0) {
            combo++;
        }
        retreat = false;
        beast.setNoGravity(false);
        beast.setAttackState(0);
        attackTick = 0;
    }

    // --- Attacks ---

    private void hit(LivingEntity victim, float mult, double knock) {
        // Damage is attackDamage scaled by mult. knockback pushes opposite to the x and z it is
        // given, so passing the negated beast-to-victim direction drives the victim away from the
        // beast.
        victim.hurt(beast.damageSource(ModDamageTypes.KHARZUL_CLAW), beast.attackDamage() * mult);
        Vec3 push = victim.position().subtract(beast.position()).normalize();
        victim.knockback(knock, -push.x, -push.z);
    }

    /**
     * A blade strike: blade damage, knockback along the given direction (or away from the
     * beast if it is too short), and a mark on the victim unless it has Wraith Vigor.
     */
    private void bladeHit(LivingEntity victim, float mult, double knock, Vec3 along) {
        // The mark is applied only when hurt reports that the damage landed and the victim lacks
        // Wraith Vigor.
        boolean hurt = victim.hurt(beast.damageSource(ModDamageTypes.KHARZUL_BLADE),
                beast.attackDamage() * mult);
        Vec3 push = along.lengthSqr() < 0.01 ? victim.position().subtract(beast.position()).normalize()
                : along.normalize();
        victim.knockback(knock, -push.x, -push.z);
        if (hurt && !HunterSkills.hasWraithVigor(victim)) beast.mark(victim);
    }

    private void tickClaw(LivingEntity target) {
        // Track the approach; lock the aim just before the first swipe.
        if (attackTick < CLAW_HIT1 - 2) faceTarget(target, 12.0f);

        // The first swipe, on tick 6, strikes the right side at 0.9x damage; the second, on tick
        // 13, strikes the left at 1.05x.
        if (attackTick == CLAW_HIT1 || attackTick == CLAW_HIT2) {
            boolean right = attackTick == CLAW_HIT1;
            Vec3 f = Vec3.directionFromRotation(0, beast.yBodyRot);
            Vec3 side = Vec3.directionFromRotation(0, beast.yBodyRot + (right ? 90 : -90));
            // The hit sphere is centred 3.4 blocks ahead, 0.8 to the side and 1 up, with radius
            // 3.4, so it reaches from the beast's body to about 6.8 blocks in front.
            Vec3 c = beast.position().add(f.scale(3.4)).add(side.scale(0.8)).add(0, 1.0, 0);

            List<LivingEntity> hits = livingNear(c, 3.4);
            for (LivingEntity victim : hits) {
                hit(victim, right ? 0.9f : 1.05f, 1.0);
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.CLAW, 1.0f, right ? 1.0f : 0.9f);
            // The screen shake is stronger when at least one swipe connected.
            beast.shake(hits.isEmpty() ? 0.2f : 0.35f, 5, 20);
            beast.swing(right ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y, c.z, 3, 1.0, 0.3, 1.0, 0);
                server.sendParticles(ParticleTypes.CLOUD, c.x, c.y - 0.6, c.z, 6, 1.0, 0.2, 1.0, 0.02);
            }
        }
        if (attackTick >= CLAW_END) finishAttack();
    }

    private void tickBite(LivingEntity target) {
        // The beast turns toward the target on ticks 1 to 4, then holds its aim through the snap
        // on tick 7.
        if (attackTick < BITE_HIT - 2) faceTarget(target, 10.0f);

        if (attackTick == BITE_HIT) {
            Vec3 mouth = beast.getMouthPosition();
            List<LivingEntity> hits = livingNear(mouth, 3.0);
            for (LivingEntity victim : hits) {
                hit(victim, 1.15f, 0.7);
                // Slowness at amplifier 0 for 30 ticks, with particles hidden but the icon shown.
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, false, false, true), beast);
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.BITE);
            beast.shake(hits.isEmpty() ? 0.2f : 0.35f, 5, 18);
        }
        if (attackTick >= BITE_END) finishAttack();
    }

    private void tickLunge(LivingEntity target) {
        // Wind-up: keep aiming at where the target is now, then hold that point.
        if (attackTick < LUNGE_LAUNCH) {
            // aim follows the target only on ticks 1 to 4; ticks 5 to 7 hold the point fixed. The
            // target may be null here because lunges run on without one.
            if (attackTick < LUNGE_LAUNCH - 3 && target != null) {
                faceTarget(target, 10.0f);
                aim = target.position();
            }
            if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, beast.getX(), beast.getY() + 0.2,
                        beast.getZ(), 3, 1.5, 0.1, 1.5, 0.01);
            }
            return;
        }

        if (attackTick == LUNGE_LAUNCH) {
            KharzulSounds.play(beast, KharzulSounds.Cue.LEAP, 1.0f, 1.1f);
        }

        // Drive toward the aimed point for the whole rush, with clamped speed.
        if (attackTick >= LUNGE_LAUNCH && attackTick < LUNGE_HIT) {
            // A point closer than 0.5 gives an unstable direction, so the body's facing is used
            // instead.
            Vec3 d = new Vec3(aim.x - beast.getX(), 0, aim.z - beast.getZ());
            double dist = d.length();
            Vec3 dir = dist > 0.5 ? d.scale(1.0 / dist)
                    : Vec3.directionFromRotation(0, beast.yBodyRot);
            // Speed is the remaining distance split over the ticks left, clamped to [0.35, 1.1].
            // Example: on tick 8 with 9 blocks to go, 9 / (16 - 8 + 1) = 1.0 per tick. On tick 15
            // with 0.3 left, 0.15 is raised to 0.35.
            double speed = Math.min(1.1, Math.max(0.35, dist / (LUNGE_HIT - attackTick + 1)));
            // The upward hop of 0.32 is given only on the launch tick; later ticks keep the
            // current vertical speed so gravity brings the beast down.
            beast.setDeltaMovement(dir.x * speed, attackTick == LUNGE_LAUNCH ? 0.32
                    : beast.getDeltaMovement().y, dir.z * speed);
            // hasImpulse makes the new velocity reach clients.
            beast.hasImpulse = true;
        }

        if (attackTick == LUNGE_HIT) {
            // Cuts horizontal speed to 20% so the beast stops where it strikes.
            beast.setDeltaMovement(beast.getDeltaMovement().multiply(0.2, 1.0, 0.2));
            Vec3 f = Vec3.directionFromRotation(0, beast.yBodyRot);
            Vec3 c = beast.position().add(f.scale(2.8)).add(0, 0.9, 0);

            // The hit sphere is centred 2.8 blocks ahead with radius 3.8, a larger area than the
            // claw's.
            List<LivingEntity> hits = livingNear(c, 3.8);
            for (LivingEntity victim : hits) {
                hit(victim, 1.3f, 1.6);
                victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.3, 0));
                // hurtMarked sends the added upward velocity to player clients.
                victim.hurtMarked = true;
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.LAND, 0.8f, 1.1f);
            KharzulSounds.play(beast, KharzulSounds.Cue.CLAW, 1.0f, 0.8f);
            beast.shake(hits.isEmpty() ? 0.35f : 0.55f, 8, 28);

            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, c.x, c.y - 0.6, c.z, 20, 1.6, 0.2, 1.6, 0.03);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, blockUnder()),
                        c.x, c.y - 0.5, c.z, 20, 1.5, 0.3, 1.5, 0.1);
            }
        }
        if (attackTick >= LUNGE_END) finishAttack();
    }

    private void tickLeap() {
        // Ticks 1 to 5 are the crouch before the launch on tick 6.
        if (attackTick < LEAP_LAUNCH) {
            // Crouch; track the target for a pounce, turn toward the escape point for a retreat.
            LivingEntity t = beast.getTarget();
            if (t != null && !retreat) {
                leapTarget = t.position();
                faceTarget(t, 14.0f);
            } else if (retreat) {
                faceToward(leapTarget, 30.0f);
            }
            return;
        }

        if (attackTick == LEAP_LAUNCH) {
            // A pounce launches at the target's position from the last crouch tick; a retreat
            // launches at the point fixed in begin.
            launchToward(leapTarget, 0.95);
            KharzulSounds.play(beast, KharzulSounds.Cue.LEAP, 1.2f, 0.9f);
            if (beast.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CLOUD, beast.getX(), beast.getY() + 0.2, beast.getZ(),
                        20, 1.5, 0.2, 1.5, 0.03);
            }
        }

        // Land once — not before we've left the ground, or the pounce hits the floor we jumped from.
        if (!landed && attackTick > LEAP_LAUNCH + 4 && (beast.onGround() || beast.verticalCollision)) {
            landed = true;
            landedAt = attackTick;
            if (!retreat) {
                impact(1.2f, 5.0, false);
            } else {
                KharzulSounds.play(beast, KharzulSounds.Cue.LAND, 0.7f, 1.2f);
                beast.shake(0.3f, 6, 24);
            }
        }

        // A pounce holds for 12 ticks after landing and a retreat for 4. Example: a pounce landing
        // on tick 20 finishes on tick 32.
        if (landed && attackTick >= landedAt + (retreat ? 4 : 12)) {
            boolean wasRetreat = retreat;
            finishAttack();
            // After a retreat, the shard throw is ready if it was nearly off cooldown.
            if (wasRetreat && shardCooldown < 20) shardCooldown = 0;
        } else if (!landed && attackTick >= LEAP_END + 20) {
            // Never landed — end the leap anyway.
            landed = true;
            finishAttack();
        }
    }

    /** Launch toward a point with a horizontal speed scaled to the expected air time. */
    private void launchToward(Vec3 to, double up) {
        // Air time is estimated as ticks to the apex under 0.08 gravity, doubled and scaled by
        // 0.9, with a floor of 8. Example: up 0.95 gives 0.95 / 0.08 × 2 × 0.9 ≈ 21.4 ticks, so a
        // 15-block leap moves about 0.70 a tick. The 1.3 cap stops leaps longer than about 27.8
        // blocks short. Targets within 0.5 get a straight-up jump.
        Vec3 d = new Vec3(to.x - beast.getX(), 0, to.z - beast.getZ());
        double dist = d.length();
        double air = Math.max(8.0, (up / 0.08) * 2.0 * 0.9);
        double horiz = Math.min(1.3, dist / air);
        Vec3 dir = dist > 0.5 ? d.scale(1.0 / dist) : Vec3.ZERO;
        beast.setDeltaMovement(dir.x * horiz, up, dir.z * horiz);
        beast.hasImpulse = true;
    }

    private void impact(float mult, double reach, boolean blade) {
        // Everything within reach of a point 0.8 above the beast is hit and tossed up by 0.5. The
        // blade hit and mark apply only when blade is requested and the beast still has its blade.
        Vec3 c = beast.position().add(0, 0.8, 0);
        List<LivingEntity> hits = livingNear(c, reach);
        boolean marks = blade && beast.hasBlade();
        for (LivingEntity victim : hits) {
            Vec3 push = victim.position().subtract(beast.position());
            if (marks) {
                // The push is flattened so the knockback runs along the ground away from the
                // impact.
                bladeHit(victim, mult, 2.2, new Vec3(push.x, 0, push.z));
            } else {
                hit(victim, mult, 2.0);
            }
            victim.setDeltaMovement(victim.getDeltaMovement().add(0, 0.5, 0));
            victim.hurtMarked = true;
        }
        KharzulSounds.play(beast, blade ? KharzulSounds.Cue.SLAM : KharzulSounds.Cue.LAND);
        beast.shake(blade ? 1.1f : 0.8f, 16, 48);

        if (beast.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, c.x, c.y - 0.4, c.z, 60, 3.0, 0.3, 3.0, 0.06);
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, blockUnder()),
                    c.x, c.y, c.z, 60, 3.0, 0.6, 3.0, 0.2);
            if (blade) {
                server.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y, c.z, 2, 1.5, 0.5, 1.5, 0);
                server.sendParticles(KharzulEntity.GRAVE, c.x, c.y, c.z, 60, 3.0, 0.5, 3.0, 0.05);
            }
        }
    }

    /**
     * The particle texture comes from the block under the beast's feet, or stone when that block
     * is air.
     */
    private BlockState blockUnder() {
        BlockState below = beast.level().getBlockState(BlockPos.containing(beast.position()).below());
        return below.isAir() ? Blocks.STONE.defaultBlockState() : below;
    }

    private void tickShard(LivingEntity target) {
        // aim follows the target on ticks 1 to 8 and is held for the throw on tick 12; the target
        // is non-null here because tick() ends shard throws that lack one.
        if (attackTick < SHARD_THROW - 3) {
            faceTarget(target, 10.0f);
            aim = target.position();
        }

        // Charging: grave particles gather over the mane.
        if (attackTick < SHARD_THROW && attackTick % 2 == 0
                && beast.level() instanceof ServerLevel server) {
            Vec3 m = beast.getManePosition();
            server.sendParticles(KharzulEntity.GRAVE, m.x, m.y, m.z, 3, 0.8, 0.4, 0.8, 0.02);
        }

        if (attackTick == SHARD_THROW) {
            RandomSource rng = beast.getRandom();
            // The first shard lands exactly on aim. The rest fall at random angles 1.5 to 4.0
            // blocks out, each snapped to the ground, giving 4 shards ascended and 3 otherwise.
            int n = beast.isAscended() ? 4 : 3;
            for (int i = 0; i < n; i++) {
                double a = rng.nextDouble() * Math.PI * 2;
                double r = i == 0 ? 0.0 : 1.5 + rng.nextDouble() * 2.5;
                Vec3 at = groundAt(aim.add(Math.cos(a) * r, 0, Math.sin(a) * r));
                beast.plantShard(at);
                if (beast.level() instanceof ServerLevel server) {
                    // An arc of particles from the mane to the landing point.
                    Vec3 from = beast.getManePosition();
                    // Eleven points along the straight line, lifted by a sine curve that peaks 3
                    // blocks up at the midpoint.
                    for (int k = 0; k <= 10; k++) {
                        double f = k / 10.0;
                        Vec3 p = from.add(at.subtract(from).scale(f))
                                .add(0, Math.sin(f * Math.PI) * 3.0, 0);
                        server.sendParticles(KharzulEntity.GRAVE, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0);
                    }
                }
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.SHARD);
            beast.shake(0.3f, 6, 24);
        }
        if (attackTick >= SHARD_END) finishAttack();
    }

    private void tickSpin() {
        if (attackTick == SPIN_HIT1 || attackTick == SPIN_HIT2) {
            // A broken tail shortens the reach from 6.8 to 5.0 and cuts damage from 0.95x to
            // 0.75x.
            double reach = beast.isTailBroken() ? 5.0 : 6.8;
            Vec3 c = beast.position().add(0, 1.0, 0);

            List<LivingEntity> hits = livingNear(c, reach);
            for (LivingEntity victim : hits) {
                // Hurled sideways, along the spin.
                Vec3 tangent = new Vec3(-(victim.getZ() - c.z), 0, (victim.getX() - c.x));
                victim.hurt(beast.damageSource(ModDamageTypes.KHARZUL_CLAW),
                        beast.attackDamage() * (beast.isTailBroken() ? 0.75f : 0.95f));
                Vec3 push = tangent.normalize();
                victim.knockback(1.6, -push.x, -push.z);
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.SPIN, 1.0f, attackTick == SPIN_HIT1 ? 0.9f : 1.0f);
            beast.shake(hits.isEmpty() ? 0.3f : 0.5f, 6, 26);

            if (beast.level() instanceof ServerLevel server) {
                // A ring of dust at the edge of the spin.
                for (int i = 0; i < 24; i++) {
                    // 24 evenly spaced puffs at 85% of the reach.
                    double a = Math.PI * 2 * i / 24.0;
                    server.sendParticles(ParticleTypes.CLOUD,
                            c.x + Math.cos(a) * reach * 0.85, c.y - 0.6, c.z + Math.sin(a) * reach * 0.85,
                            1, 0.2, 0.1, 0.2, 0);
                }
            }
        }
        if (attackTick >= SPIN_END) finishAttack();
    }

    private void tickSlash(LivingEntity target) {
        // The beast tracks the target on ticks 1 to 7 and holds its aim through the cut on tick
        // 12.
        if (attackTick < SLASH_HIT - 4) {
            faceTarget(target, 8.0f);
            aim = target.position();
        }

        // Wind-up: grave particles rise along the blade.
        if (attackTick < SLASH_HIT && attackTick % 2 == 0
                && beast.level() instanceof ServerLevel server) {
            Vec3 b = beast.getBladePosition();
            server.sendParticles(KharzulEntity.GRAVE, b.x, b.y + 1.0, b.z, 3, 0.4, 1.0, 0.4, 0.02);
        }

        if (attackTick == SLASH_HIT) {
            // hasBlade is read again at the moment of the hit; if it is false then, the cut uses
            // the 4.5 reach and a plain claw hit with no mark.
            boolean blade = beast.hasBlade();
            Vec3 f = Vec3.directionFromRotation(0, beast.yBodyRot);
            Vec3 right = Vec3.directionFromRotation(0, beast.yBodyRot + 90);

            // A horizontal cut in front and to both sides; only targets behind are spared.
            double reach = blade ? 7.5 : 4.5;
            Vec3 c = beast.position().add(0, 1.0, 0);
            List<LivingEntity> hits = livingNear(c, reach);
            // An entity is dropped when it is more than about 101.5 degrees off the facing (dot
            // below -0.2) and not well to the right (right dot below 0.3). Example: directly
            // behind gives -1 and 0 and is dropped; 45 degrees behind on the right gives about
            // -0.71 and 0.71 and is kept.
            hits.removeIf(e -> {
                Vec3 to = new Vec3(e.getX() - c.x, 0, e.getZ() - c.z).normalize();
                return f.dot(to) < -0.2 && right.dot(to) < 0.3; // behind us
            });
            for (LivingEntity victim : hits) {
                // The blade throws victims sideways along the cut; the bladeless hit pushes them
                // straight away.
                Vec3 tangent = new Vec3(-(victim.getZ() - c.z), 0, (victim.getX() - c.x));
                if (blade) {
                    bladeHit(victim, 1.4f, 1.8, tangent);
                } else {
                    hit(victim, 0.9f, 1.2);
                }
            }
            KharzulSounds.play(beast, KharzulSounds.Cue.SLASH, blade ? 1.0f : 0.6f, 1.0f);
            beast.shake(hits.isEmpty() ? 0.35f : 0.55f, 7, 30);

            if (beast.level() instanceof ServerLevel server) {
                // Sweep particles along the arc of the cut.
                for (int i = 0; i < 14; i++) {
                    // Fourteen points run from the right-hand direction through the front to 70
                    // degrees past it on the other side, a 160-degree arc at 80% of the reach. The
                    // sine and cosine match the yaw convention of directionFromRotation.
                    double a = Math.toRadians(beast.yBodyRot + 90 - (160.0 * i / 13));
                    Vec3 p = c.add(-Math.sin(a) * reach * 0.8, 0.2, Math.cos(a) * reach * 0.8);
                    server.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.2, 0.2, 0.2, 0);
                    if (blade) server.sendParticles(KharzulEntity.GRAVE, p.x, p.y, p.z, 2, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
        if (attackTick >= SLASH_END) finishAttack();
    }

    private void tickBladeSlam() {
        // Ticks 1 to 5 track the target, so the slam lands where the target stood at the end of
        // the crouch.
        if (attackTick < SLAM_LAUNCH) {
            LivingEntity t = beast.getTarget();
            if (t != null) {
                leapTarget = t.position();
                faceTarget(t, 14.0f);
            }
            return;
        }

        if (attackTick == SLAM_LAUNCH) {
            // A stronger upward launch than the plain leap, about 23.6 ticks of estimated air
            // time.
            launchToward(leapTarget, 1.05);
            KharzulSounds.play(beast, KharzulSounds.Cue.LEAP, 1.3f, 0.7f);
            KharzulSounds.play(beast, KharzulSounds.Cue.RATTLE, 1.2f, 0.5f);
        }

        // Airborne: a rotating ring of grave particles marks where the slam will land.
        if (attackTick > SLAM_LAUNCH && !landed && attackTick % 2 == 0
                && beast.level() instanceof ServerLevel server) {
            // Drawn every second tick until landing: eight particles on a 3.5-block ring at ground
            // level, turning by 0.2 radians a tick.
            Vec3 g = groundAt(leapTarget);
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * 2 * i / 8.0 + attackTick * 0.2;
                server.sendParticles(KharzulEntity.GRAVE, g.x + Math.cos(a) * 3.5, g.y + 0.2,
                        g.z + Math.sin(a) * 3.5, 1, 0.1, 0.1, 0.1, 0);
            }
        }

        if (!landed && attackTick > SLAM_LAUNCH + 4 && (beast.onGround() || beast.verticalCollision)) {
            landed = true;
            landedAt = attackTick;
            // Blade impact at 1.5x damage over a 5.5-block reach, with the blade knockback and
            // marks.
            impact(1.5f, 5.5, true);

            // Plant a line of shards ahead of the landing.
            Vec3 f = Vec3.directionFromRotation(0, beast.yBodyRot);
            // Shards land at 7, 10 and 13 blocks ahead along the body's facing, each snapped to
            // the ground.
            for (int i = 1; i <= 3; i++) {
                beast.plantShard(groundAt(beast.position().add(f.scale(4.0 + i * 3.0))));
            }
        }

        // Holds 18 ticks after landing; a slam that never lands ends on tick 56.
        if (landed && attackTick >= landedAt + 18) {
            finishAttack();
        } else if (!landed && attackTick >= SLAM_END + 20) {
            landed = true;
            finishAttack();
        }
    }

    private Vec3 groundAt(Vec3 p) {
        // The MOTION_BLOCKING heightmap gives the first free height above the highest blocking
        // block in that column, so points land on top of terrain; x and z are kept as given.
        int y = beast.level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(p.x), Mth.floor(p.z));
        return new Vec3(p.x, y, p.z);
    }

    // ── helpers ────────────────────────────────────────────────────────

    private void faceTarget(LivingEntity target, float maxDegrees) {
        // Turns the body by at most maxDegrees, then aims the head with the same yaw limit and a
        // 30-degree pitch limit.
        faceToward(target.position(), maxDegrees);
        beast.getLookControl().setLookAt(target, maxDegrees, 30.0f);
    }

    private void faceToward(Vec3 p, float maxDegrees) {
        double dx = p.x - beast.getX();
        double dz = p.z - beast.getZ();
        // atan2 gives the angle from +x, and subtracting 90 converts it to yaw, where 0 faces +z.
        // Example: a point straight along +z gives 90 - 90 = 0.
        float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        // approachDegrees caps the turn at maxDegrees a tick and wraps around the ±180 boundary.
        float yaw = Mth.approachDegrees(beast.getYRot(), wanted, maxDegrees);
        beast.setYRot(yaw);
        // Body and head yaw are set together so facing checks built on yBodyRot see the new
        // direction at once.
        beast.yBodyRot = yaw;
        beast.yHeadRot = yaw;
    }

    private boolean isInFront(LivingEntity target, double minDot) {
        Vec3 facing = Vec3.directionFromRotation(0, beast.yBodyRot);
        Vec3 to = new Vec3(target.getX() - beast.getX(), 0, target.getZ() - beast.getZ());
        // A target standing on the beast's position counts as in front.
        if (to.lengthSqr() < 0.01) return true;
        return facing.dot(to.normalize()) > minDot;
    }

    private List<LivingEntity> livingNear(Vec3 center, double radius) {
        // The box query is narrowed to a true sphere by squared distance. The beast itself, dead
        // entities and any KharzulEntity are left out.
        return beast.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != beast && e.isAlive() && !(e instanceof KharzulEntity)
                        && e.distanceToSqr(center) <= radius * radius);
    }
}
