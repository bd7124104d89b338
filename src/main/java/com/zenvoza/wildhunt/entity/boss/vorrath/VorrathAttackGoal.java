/*
 * Runs a boss mob's fights as a state machine that is advanced once per game tick, with the
 * current move stored on the entity as an integer attack state. While the state is 0, tick walks
 * the beast toward its target and chooseAttack tests eligible moves in a fixed priority order; the
 * first that passes calls begin, which sets the state, zeroes attackTick and plays a cue. On each
 * later tick, attackTick is raised and one per-move tick method acts on exact hit ticks. Most
 * moves end through finishAttack, which sets that move's cooldown and returns the state to 0;
 * hover instead hands over to dive through begin. Hits find victims with livingNear (a sphere) or
 * livingAlong (a capsule around a segment) and apply them through hit or chainHit.
 */
package com.zenvoza.wildhunt.entity.boss.vorrath;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTimeline;
import com.zenvoza.wildhunt.entity.boss.anim.AttackTiming;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.turf.TurfWars;

import java.util.ArrayList;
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
 * The Vorrath's combat goal. It picks a move in {@link #chooseAttack}, drives the attack-state
 * timeline, and resolves each move's hit frames around the jaw, chain knuckles, wings and tail.
 * Chain hits drain their victims ({@link VorrathEntity#drain}) while the chains are intact.
 */
public class VorrathAttackGoal extends Goal {

    // ----- timing: hit ticks and end ticks per move ------------------------------------------

    private static final int BITE_HIT = 6, BITE_END = 16;
    /**
     * attackTick is raised before the per-move method runs, so a hit constant of N fires on the
     * Nth tick after the one that called begin, and the move ends on the first tick where
     * attackTick reaches its END value.
     */
    private static final int WHIP_HIT = 16, WHIP_END = 32;
    private static final int SLAM_HIT = 21, SLAM_END = 36;
    private static final int SWEEP_HIT1 = 8, SWEEP_HIT2 = 18, SWEEP_END = 30;
    private static final int WING_HIT = 9, WING_END = 24;
    private static final int TAIL_HIT1 = 6, TAIL_HIT2 = 14, TAIL_END = 22;
    private static final int ROAR_HIT = 10, ROAR_END = 48;
    /**
     * HOVER_TICKS is the shortest hover before a dive may start. DIVE_END is the tick at which a
     * dive that has not touched down is forced to land where it is.
     */
    private static final int HOVER_TICKS = 34, DIVE_END = 40;

    /**
     * Each attack state's length and the ticks its hits land on, built from the named frames
     * above.
     */
    public static final AttackTimeline TIMELINE = AttackTimeline.builder()
            .add(1,  AttackTiming.of(BITE_END,    BITE_HIT))
            .add(2,  AttackTiming.of(WHIP_END,    WHIP_HIT))
            .add(3,  AttackTiming.of(WHIP_END,    WHIP_HIT))
            .add(4,  AttackTiming.of(SLAM_END,    SLAM_HIT))
            .add(5,  AttackTiming.of(SWEEP_END,   SWEEP_HIT1, SWEEP_HIT2))
            .add(6,  AttackTiming.of(WING_END,    WING_HIT))
            .add(7,  AttackTiming.of(TAIL_END,    TAIL_HIT1, TAIL_HIT2))
            .add(8,  AttackTiming.of(ROAR_END,    ROAR_HIT))
            .add(11, AttackTiming.of(DIVE_END))
            .add(9,  AttackTiming.of(40))
            .add(12, AttackTiming.of(40))
            .build();

    private final VorrathEntity beast;
    /**
     * Ticks since the current move began; begin, finishAttack and stop all set it back to 0.
     */
    private int attackTick;

    // Per-move cooldowns (ticks).
    private int biteCooldown, whipCooldown, slamCooldown, sweepCooldown, wingCooldown,
            tailCooldown, roarCooldown, diveCooldown;

    // Where abilities were aimed, frozen partway through the wind-up.
    private Vec3 aim = Vec3.ZERO;
    /**
     * Point the hover and dive aim at; each hover tick refreshes it while a target exists, and
     * begin(11) leaves it as is, so the dive falls toward the last position seen.
     */
    private Vec3 hoverTarget = Vec3.ZERO;
    /**
     * Makes impact run once per dive; begin clears it.
     */
    private boolean diveLanded;
    /**
     * The attackTick on which the dive touched down; the move ends 14 ticks later.
     */
    private int landedAt;

    public VorrathAttackGoal(VorrathEntity beast) {
        this.beast = beast;
        // Claiming MOVE and LOOK keeps the goal selector from running other goals that need the
        // same flags while this one runs.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = beast.getTarget();
        // Starting needs a live target, and the beast must not be incapacitated, travelling or
        // wanting to flee.
        return target != null && target.isAlive() && !beast.isIncapacitated()
                && !beast.isTravelling() && !beast.wantsToFlee();
    }

    @Override
    public boolean canContinueToUse() {
        // Fleeing or coiling always stops the goal, even halfway through a move.
        if (beast.wantsToFlee() || beast.isCoiling()) return false;
        // With no usable target, a move already under way may keep running unless the beast is
        // staggered, resting or travelling; tick then decides whether that move can go on without
        // a target.
        return canUse() || (beast.isAttacking() && !beast.isStaggered()
                && !beast.isResting() && !beast.isTravelling());
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Hit frames are matched with == on attackTick, so skipping a tick would drop a hit; the
        // goal therefore asks to be ticked every game tick.
        return true;
    }

    @Override
    public void stop() {
        // Restores gravity so a hover cut off by the selector cannot leave the beast floating.
        beast.setNoGravity(false);
        // The attack state is left alone while staggered, resting or coiling. No cooldown is set
        // here, unlike finishAttack.
        if (!beast.isStaggered() && !beast.isResting() && !beast.isCoiling()) {
            beast.setAttackState(0);
        }
        attackTick = 0;
    }

    @Override
    public void tick() {
        // Cooldowns count down first, so they still run out while the beast is incapacitated.
        tickCooldowns();

        if (beast.isIncapacitated()) {
            // While incapacitated, end any ordinary attack still in progress.
            if (beast.isAttacking() && !beast.isStaggered()
                    && !beast.isResting() && !beast.isCoiling()) {
                // Ending through finishAttack still puts the interrupted move on its cooldown.
                finishAttack();
            }
            return;
        }

        LivingEntity target = beast.getTarget();
        int state = beast.getAttackState();

        if (state == 0) {
            if (target == null) return;
            // While idle it closes in and then tries to pick a move on every tick; when nothing is
            // chosen the state stays 0 and the roll is repeated next tick.
            approach(target);
            chooseAttack(target);
            return;
        }

        // Mid-move: without a target only the roar, hover and dive carry on.
        if (target == null && state != 8 && state != 11 && state != 10) {
            // A move dropped because the target is gone still gets its cooldown.
            finishAttack();
            return;
        }
        // Raised before the switch, so the first tick of any move sees attackTick 1.
        attackTick++;

        switch (state) {
            case 1 -> tickBite(target);
            case 2 -> tickWhip(target, true);
            case 3 -> tickWhip(target, false);
            case 4 -> tickSlam(target);
            case 5 -> tickSweep();
            case 6 -> tickWingSlam(target);
            case 7 -> tickTail();
            case 8 -> tickRoar();
            case 10 -> tickHover(target);
            case 11 -> tickDive();
            // Any state without its own case here is ended on the tick it is first seen.
            default -> finishAttack();
        }
    }

    /**
     * Each counter stops at 0, and 0 means that move may be chosen again.
     */
    private void tickCooldowns() {
        if (biteCooldown > 0) biteCooldown--;
        if (whipCooldown > 0) whipCooldown--;
        if (slamCooldown > 0) slamCooldown--;
        if (sweepCooldown > 0) sweepCooldown--;
        if (wingCooldown > 0) wingCooldown--;
        if (tailCooldown > 0) tailCooldown--;
        if (roarCooldown > 0) roarCooldown--;
        if (diveCooldown > 0) diveCooldown--;
    }

    // ----- planning --------------------------------------------------------------------------

    private void approach(LivingEntity target) {
        beast.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Beyond 5 blocks (as measured by TurfWars.reach) it paths toward the target, at 1.15
        // speed when vigorous; within that it stops and turns in place by up to 8 degrees a tick.
        double dist = TurfWars.reach(beast, target);
        if (dist > 5.0) {
            beast.getNavigation().moveTo(target, beast.isVigorous() ? 1.15 : 1.0);
        } else {
            beast.getNavigation().stop();
            faceTarget(target, 8.0F);
        }
    }

    private void chooseAttack(LivingEntity target) {
        double dist = TurfWars.reach(beast, target);
        // The dot product with body facing splits the target's direction into zones. Above 0.30
        // (within about 72 degrees of facing) counts as in front. At or below -0.20 (beyond about
        // 101 degrees) counts as behind. Anything between counts as neither, which is the side
        // zone.
        boolean inFront = isInFront(target, 0.30);
        boolean behind = !isInFront(target, -0.20);
        boolean vigorous = beast.isVigorous();
        RandomSource rng = beast.getRandom();
        // Counts every living thing within 8 blocks except Vorraths, including the target itself.
        int nearby = livingNear(beast.position(), 8.0).size();

        // Vigorous at mid range: take off and hover before diving.
        if (vigorous && dist >= 7.0 && dist <= 22.0 && diveCooldown == 0
                && beast.onGround() && rng.nextInt(12) == 0) {
            // Each tick that meets these conditions has a 1 in 12 chance of taking off.
            begin(10); return;
        }
        // Something is behind it: tail sweep before anything else.
        if (behind && dist < 8.0 && tailCooldown == 0) {
            // This check has no random roll, so a target behind and within 8 blocks always gets
            // the tail whenever its cooldown is 0.
            begin(7); return;
        }
        // Target off to the side, or several close by: chain sweep.
        if (!inFront && dist < 7.0 && sweepCooldown == 0 && rng.nextInt(3) != 0) {
            // Not being in front covers both the side zone and the behind zone. Behind only gets
            // here while the tail is on cooldown. The roll passes 2 times in 3.
            begin(5); return;
        }
        // Crowded case: two or more nearby gives a 1 in 4 sweep, whatever the target's angle.
        if (nearby >= 2 && dist < 8.0 && sweepCooldown == 0 && rng.nextInt(4) == 0) {
            begin(5); return;
        }
        // Point blank: bite first, otherwise wing slam.
        if (dist < 5.5 && inFront && biteCooldown == 0 && rng.nextInt(3) != 0) {
            // Bite passes 2 times in 3 when the target is within 5.5 blocks and in front.
            begin(1); return;
        }
        // The wing slam has no facing test, and it passes 1 time in 2 under 6.5 blocks.
        if (dist < 6.5 && wingCooldown == 0 && rng.nextInt(2) == 0) {
            begin(6); return;
        }
        if (dist >= 5.0 && dist <= 12.0 && inFront && slamCooldown == 0
                && rng.nextInt(vigorous ? 5 : 8) == 0) {
            // aim is set here, but tickSlam keeps refreshing it during the first 11 ticks of the
            // wind-up.
            aim = target.position();
            begin(4); return;
        }
        if (dist >= 4.0 && dist <= 13.0 && whipCooldown == 0 && rng.nextInt(vigorous ? 3 : 4) == 0) {
            // Prefer the chain that's still up; the target's side picks it otherwise.
            boolean right = isOnRight(target);
            // A broken chosen side is swapped only when the other chain is intact; if both are
            // broken, the side the target is on is kept.
            if (beast.isChainBroken(right) && !beast.isChainBroken(!right)) right = !right;
            aim = target.position();
            // State 2 whips with the right chain and state 3 with the left, matching the boolean
            // passed in tick.
            begin(right ? 2 : 3);
            return;
        }
        // Not yet vigorous: roar to build vigor, more often the closer it already is.
        if (!vigorous && dist >= 5.0 && roarCooldown == 0 && beast.getVigor() < 100
                && !beast.areBothChainsBroken() && rng.nextInt(beast.getVigor() >= 75 ? 18 : 45) == 0) {
            // The roll is 1 in 18 at vigor 75 or more and 1 in 45 below that. As the last check,
            // it needs no return.
            begin(8);
        }
    }

    /**
     * Every move starts here, including the hover-to-dive handover from tickHover.
     */
    private void begin(int state) {
        beast.beginAttack(state);
        // Zeroing the counter and the landing flag here lets each move's hit frames count from its
        // own start.
        attackTick = 0;
        diveLanded = false;
        // Stops pathing so navigation does not steer the beast during the move.
        beast.getNavigation().stop();
        switch (state) {
            case 1 -> VorrathSounds.play(beast, VorrathSounds.Cue.SNARL, 0.9F, 1.0F);
            case 2, 3 ->
                    VorrathSounds.play(beast, VorrathSounds.Cue.RATTLE, 1.3F, 0.9F);
            case 4 -> {
                VorrathSounds.play(beast, VorrathSounds.Cue.RATTLE, 1.5F, 0.7F);
                VorrathSounds.play(beast, VorrathSounds.Cue.GROWL, 1.0F, 0.7F);
                beast.shake(0.30F, 12, 30.0F);
            }
            case 5 -> VorrathSounds.play(beast, VorrathSounds.Cue.SNARL, 1.0F, 0.8F);
            case 6 -> VorrathSounds.play(beast, VorrathSounds.Cue.FLAP, 1.2F, 0.8F);
            case 7 -> VorrathSounds.play(beast, VorrathSounds.Cue.GROWL, 0.9F, 1.2F);
            case 8 -> {
                VorrathSounds.play(beast, VorrathSounds.Cue.ROAR);
                beast.shake(0.4F, 48, 40.0F);
            }
            case 10 -> {
                LivingEntity t = beast.getTarget();
                // With no target the hover centres on the beast's own position, so it rises
                // straight up.
                hoverTarget = t != null ? t.position() : beast.position();
                beast.setNoGravity(true);
                VorrathSounds.play(beast, VorrathSounds.Cue.FLAP, 1.5F, 0.7F);
                VorrathSounds.play(beast, VorrathSounds.Cue.RATTLE, 1.2F, 0.8F);
            }
            case 11 -> {
                // Gravity goes back on as the dive starts. tickDive still drives the fall itself
                // by setting velocity each tick.
                beast.setNoGravity(false);
                VorrathSounds.play(beast, VorrathSounds.Cue.DIVE);
            }
            default -> {}
        }
    }

    /**
     * The cooldown is read from the current state, so this switch must run before
     * setAttackState(0) below. For example, a bite ended while vigorous waits 14 ticks, and 24
     * otherwise.
     */
    private void finishAttack() {
        boolean vigorous = beast.isVigorous();
        switch (beast.getAttackState()) {
            case 1 -> biteCooldown = vigorous ? 14 : 24;
            case 2, 3 ->
                    whipCooldown = vigorous ? 30 : 50;
            case 4 -> slamCooldown = vigorous ? 70 : 110;
            case 5 -> sweepCooldown = vigorous ? 90 : 150;
            case 6 -> wingCooldown = vigorous ? 30 : 50;
            case 7 -> tailCooldown = vigorous ? 60 : 100;
            case 8 -> roarCooldown = 380;
            // Hover and dive share one cooldown, so a hover cut short still blocks the next
            // take-off for 200 ticks.
            case 10, 11 -> diveCooldown = 200;
            default -> {}
        }
        // Cleared for every move, which covers a hover that ended early.
        beast.setNoGravity(false);
        beast.setAttackState(0);
        attackTick = 0;
    }

    // ----- hits ------------------------------------------------------------------------------

    /** A direct body hit — jaw, wings. Knocks the victim away from the beast. */
    private void hit(LivingEntity victim, float mult, double knock) {
        // Damage is the beast's attackDamage scaled by mult; the return value of hurt is not used
        // here.
        victim.hurt(beast.damageSources().mobAttack(beast), beast.attackDamage() * mult);
        Vec3 push = victim.position().subtract(beast.position()).normalize();
        // knockback pushes opposite to the vector it is given, so the negated direction throws the
        // victim away from the beast.
        victim.knockback(knock, -push.x, -push.z);
    }

    /** A chain hit; drains the victim when {@code drains} is set and the hit landed. */
    private void chainHit(LivingEntity victim, float mult, double knock, Vec3 along, boolean drains) {
        // hurt reports whether the damage was applied; a hit that is blocked or ignored therefore
        // never drains.
        boolean hurt = victim.hurt(beast.damageSource(ModDamageTypes.VORRATH_CHAIN),
                beast.attackDamage() * mult);
        // Knock along the given direction, or away from the beast when there is none.
        Vec3 push = along.lengthSqr() < 0.01
                ? victim.position().subtract(beast.position()).normalize() : along.normalize();
        // As in hit, the negated vector sends the victim along push.
        victim.knockback(knock, -push.x, -push.z);
        if (hurt && drains) beast.drain(victim);
    }

    // ----- attack ticks ----------------------------------------------------------------------

    private void tickBite(LivingEntity target) {
        // Turns up to 10 degrees a tick for the whole move, not only the wind-up.
        faceTarget(target, 10.0F);
        if (attackTick == BITE_HIT) {
            Vec3 mouth = beast.getMouthPosition();
            // Everything living within 3.4 blocks of the mouth is bitten, not only the target.
            List<LivingEntity> hits = livingNear(mouth, 3.4);
            for (LivingEntity victim : hits) hit(victim, 1.0F, 0.8);
            VorrathSounds.play(beast, VorrathSounds.Cue.BITE);
            // The shake is stronger when something was struck.
            beast.shake(hits.isEmpty() ? 0.2F : 0.35F, 5, 18.0F);
            beast.swing(InteractionHand.MAIN_HAND);
        }
        if (attackTick >= BITE_END) finishAttack();
    }

    private void tickWhip(LivingEntity target, boolean right) {
        // The wind-up runs ticks 1 to 15. Only on ticks 1 to 8 does it keep turning and re-aiming,
        // so aim is frozen for the last 7 ticks and a target can step off the line.
        if (attackTick < WHIP_HIT) {
            if (attackTick < 9) {
                faceTarget(target, 9.0F);
                aim = target.position();
            }
            // Wind-up: dust around the resting blade.
            if (attackTick % 3 == 0 && beast.level() instanceof ServerLevel server) {
                // Dust appears on ticks 3, 6, 9, 12 and 15.
                Vec3 b = beast.getBladeRestPosition(right);
                server.sendParticles(ParticleTypes.CLOUD, b.x, b.y, b.z, 4, 0.8, 0.1, 0.8, 0.02);
            }
            return;
        }
        if (attackTick == WHIP_HIT) {
            boolean broken = beast.isChainBroken(right);
            // The lash starts 0.8 above the knuckle and runs flat toward the frozen aim. For
            // example, from (0, y, 0) with aim at (3, *, 4), dir is (0.6, 0, 0.8) and an intact
            // chain ends at (7.2, y, 9.6).
            Vec3 from = beast.getKnucklePosition(right).add(0.0, 0.8, 0.0);
            Vec3 dir = new Vec3(aim.x - from.x, 0.0, aim.z - from.z).normalize();
            // A broken chain reaches half as far and hits at 0.7 damage. Its hits do not drain.
            double reach = broken ? 6.0 : 12.0;
            Vec3 to = from.add(dir.scale(reach));
            List<LivingEntity> hits = livingAlong(from, to, 2.0);
            for (LivingEntity victim : hits) {
                chainHit(victim, broken ? 0.7F : 1.0F, 1.0, dir, !broken);
            }
            // The left chain plays at a slightly higher pitch.
            VorrathSounds.play(beast, VorrathSounds.Cue.WHIP, 1.0F, right ? 1.0F : 1.05F);
            beast.shake(hits.isEmpty() ? 0.25F : 0.45F, 6, 24.0F);
            if (beast.level() instanceof ServerLevel server) {
                lashParticles(server, from, to, broken);
            }
        }
        if (attackTick >= WHIP_END) finishAttack();
    }

    private void tickSlam(LivingEntity target) {
        // The wind-up runs ticks 1 to 20, and turning stops after tick 11.
        if (attackTick < SLAM_HIT) {
            // Wind-up: dust builds along the line in front of the beast.
            if (attackTick < 12) {
                faceTarget(target, 6.0F);
                aim = target.position();
            }
            // Every other tick, dust rises on the ground 4, 7, 10 and 13 blocks ahead along the
            // body's facing.
            if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
                Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
                for (int i = 0; i < 4; i++) {
                    Vec3 p = groundAt(beast.position().add(f.scale(4.0 + i * 3.0)));
                    server.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.2, p.z,
                            2, 1.2, 0.1, 1.2, 0.01);
                }
            }
            return;
        }
        if (attackTick == SLAM_HIT) {
            // The hit line follows the body's facing f, not aim. It runs from 3 to 14 blocks
            // ahead, 0.8 above the feet, with a 2.8 block radius.
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            Vec3 from = beast.position().add(f.scale(3.0)).add(0.0, 0.8, 0.0);
            Vec3 to = beast.position().add(f.scale(14.0)).add(0.0, 0.8, 0.0);
            // While at least one chain is intact, the slam hits at 1.35 damage and drains; with
            // both broken it hits at 1.0 and does not drain.
            boolean anyChain = !beast.areBothChainsBroken();
            List<LivingEntity> hits = livingAlong(from, to, 2.8);
            for (LivingEntity victim : hits) {
                chainHit(victim, anyChain ? 1.35F : 1.0F, 2.0, f, anyChain);
                victim.setDeltaMovement(victim.getDeltaMovement().add(0.0, 0.55, 0.0));
                // Marking the victim makes the server send its new velocity to clients, so the
                // added upward throw is shown.
                victim.hurtMarked = true;
            }
            VorrathSounds.play(beast, VorrathSounds.Cue.SLAM);
            beast.shake(1.0F, 16, 48.0F);
            if (beast.level() instanceof ServerLevel server) {
                // Thirteen points from from to to, with both ends included, each dropped to the
                // ground surface.
                for (int i = 0; i <= 12; i++) {
                    Vec3 p = groundAt(from.add(to.subtract(from).scale(i / 12.0)));
                    BlockState below = server.getBlockState(BlockPos.containing(p).below());
                    // Chips show the block under each point, or stone where that block is air.
                    server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                    below.isAir() ? Blocks.STONE.defaultBlockState() : below),
                            p.x, p.y + 0.3, p.z, 18, 1.4, 0.4, 1.4, 0.15);
                    server.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.2, p.z, 4, 1.2, 0.2, 1.2, 0.03);
                    if (beast.isVigorous()) {
                        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y + 0.3, p.z, 4, 1.0, 0.3, 1.0, 0.02);
                    }
                }
            }
        }
        if (attackTick >= SLAM_END) finishAttack();
    }

    private void tickSweep() {
        // The second hit is checked for vigor on tick 18 itself, so a beast that becomes vigorous
        // mid-move still gets it.
        if (attackTick == SWEEP_HIT1 || (attackTick == SWEEP_HIT2 && beast.isVigorous())) {
            // The sweep reaches 8.5 blocks and drains while any chain is intact; with both broken
            // it reaches 6 blocks and does not drain.
            double reach = beast.areBothChainsBroken() ? 6.0 : 8.5;
            boolean drains = !beast.areBothChainsBroken();
            Vec3 c = beast.position().add(0.0, 1.0, 0.0);
            List<LivingEntity> hits = livingNear(c, reach);
            for (LivingEntity victim : hits) {
                // The horizontal offset is turned a quarter turn so victims are flung around the
                // beast, not away from it. For example, a victim 3 blocks toward +x is pushed
                // toward +z. A victim within 0.1 block horizontally falls back to chainHit's
                // away-from-beast push.
                Vec3 tangent = new Vec3(-(victim.getZ() - c.z), 0.0, victim.getX() - c.x);
                chainHit(victim, 0.9F, 1.8, tangent, drains);
            }
            VorrathSounds.play(beast, VorrathSounds.Cue.WHIP, 1.1F, attackTick == SWEEP_HIT1 ? 0.8F : 0.9F);
            beast.shake(hits.isEmpty() ? 0.3F : 0.5F, 6, 28.0F);
            if (beast.level() instanceof ServerLevel server) {
                // 28 clouds form a ring at 85% of reach, 0.4 above the feet; when vigorous, every
                // second point also gets a flame, giving 14 flames.
                for (int i = 0; i < 28; i++) {
                    double a = Math.PI * 2.0 * i / 28.0;
                    server.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * reach * 0.85,
                            c.y - 0.6, c.z + Math.sin(a) * reach * 0.85, 1, 0.2, 0.1, 0.2, 0.0);
                    if (beast.isVigorous() && i % 2 == 0) {
                        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, c.x + Math.cos(a) * reach * 0.85,
                                c.y - 0.4, c.z + Math.sin(a) * reach * 0.85, 1, 0.2, 0.1, 0.2, 0.0);
                    }
                }
            }
        }
        if (attackTick >= SWEEP_END) finishAttack();
    }

    private void tickWingSlam(LivingEntity target) {
        // Wind-up on ticks 1 to 8, turning up to 8 degrees a tick.
        if (attackTick < WING_HIT) {
            faceTarget(target, 8.0F);
            return;
        }
        if (attackTick == WING_HIT) {
            List<LivingEntity> all = new ArrayList<>();
            // Gathers victims around both knuckles (radius 4.2, raised 0.5) and then a 4 block
            // ball 3 blocks ahead.
            for (boolean right : new boolean[]{true, false}) {
                Vec3 k = beast.getKnucklePosition(right).add(0.0, 0.5, 0.0);
                for (LivingEntity victim : livingNear(k, 4.2)) {
                    // The contains check keeps anyone caught by more than one zone to a single
                    // hit.
                    if (!all.contains(victim)) all.add(victim);
                }
                if (beast.level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.CLOUD, k.x, k.y, k.z, 24, 2.0, 0.2, 2.0, 0.04);
                    server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.STONE.defaultBlockState()), k.x, k.y, k.z, 12, 1.5, 0.3, 1.5, 0.1);
                }
            }
            Vec3 f = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
            for (LivingEntity victim : livingNear(beast.position().add(f.scale(3.0)).add(0.0, 0.8, 0.0), 4.0)) {
                if (!all.contains(victim)) all.add(victim);
            }
            // Each gathered victim takes 1.3 times damage with knockback 1.7, away from the beast.
            for (LivingEntity victim : all) hit(victim, 1.3F, 1.7);
            VorrathSounds.play(beast, VorrathSounds.Cue.STOMP);
            beast.shake(0.8F, 12, 40.0F);
        }
        if (attackTick >= WING_END) finishAttack();
    }

    private void tickTail() {
        // Both swings land whatever the vigor; a victim still in range on tick 14 is struck again.
        if (attackTick == TAIL_HIT1 || attackTick == TAIL_HIT2) {
            // A broken tail shortens reach from 7.2 to 5 blocks and lowers damage from 1.15 to 0.8
            // times.
            double reach = beast.isTailBroken() ? 5.0 : 7.2;
            Vec3 c = beast.position().add(0.0, 1.0, 0.0);
            List<LivingEntity> hits = livingNear(c, reach);
            for (LivingEntity victim : hits) {
                // Uses the tail damage type and never drains, unlike the chain moves.
                victim.hurt(beast.damageSource(ModDamageTypes.VORRATH_TAIL),
                        beast.attackDamage() * (beast.isTailBroken() ? 0.8F : 1.15F));
                Vec3 push = victim.position().subtract(beast.position()).normalize();
                victim.knockback(2.0, -push.x, -push.z);
            }
            VorrathSounds.play(beast, VorrathSounds.Cue.TAIL, 1.0F, attackTick == TAIL_HIT1 ? 1.0F : 1.1F);
            beast.shake(hits.isEmpty() ? 0.3F : 0.5F, 6, 26.0F);
            if (beast.level() instanceof ServerLevel server) {
                // Twenty clouds form a ring at 80% of reach.
                for (int i = 0; i < 20; i++) {
                    double a = Math.PI * 2.0 * i / 20.0;
                    server.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * reach * 0.8,
                            c.y - 0.6, c.z + Math.sin(a) * reach * 0.8, 1, 0.2, 0.1, 0.2, 0.0);
                }
            }
        }
        if (attackTick >= TAIL_END) finishAttack();
    }

    private void tickRoar() {
        // Navigation is stopped every tick, so the beast stays in place for the whole roar.
        beast.getNavigation().stop();
        if (attackTick == ROAR_HIT) {
            // Vigor is added once, on tick 10.
            beast.addVigor(VorrathEntity.ROAR_VIGOR);
            if (beast.level() instanceof ServerLevel server) {
                Vec3 m = beast.getMouthPosition();
                server.sendParticles(ParticleTypes.SONIC_BOOM, m.x, m.y, m.z, 1, 0.0, 0.0, 0.0, 0.0);
                server.sendParticles(ParticleTypes.ASH, beast.getX(), beast.getY() + 1.5, beast.getZ(),
                        80, 2.0, 1.2, 2.0, 0.1);
            }
            // Unless the crest is broken, the roar slows everyone nearby who lacks earplugs.
            if (!beast.isCrestBroken()) {
                // Everything within 14 blocks of the beast's feet is checked.
                for (LivingEntity victim : livingNear(beast.position(), 14.0)) {
                    if (HunterSkills.hasEarplugs(victim)) continue;
                    // Slowness lasts 55 ticks at amplifier 1, which is level II. The effect is not
                    // ambient, its particles are hidden and its icon is shown; the beast is passed
                    // as the effect's source.
                    victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 55, 1, false, false, true), beast);
                }
            }
        }
        // Expanding dust rings.
        if (attackTick > ROAR_HIT && attackTick < ROAR_HIT + 28 && attackTick % 3 == 0
                && beast.level() instanceof ServerLevel server) {
            // Rings form on ticks 12, 15, and so on up to 36. Radius grows by 0.55 a tick from the
            // roar tick, for example 1.1 on tick 12 and 14.3 on tick 36. The angle offset turns
            // the ring 0.1 radian a tick.
            double r = (attackTick - ROAR_HIT) * 0.55;
            Vec3 c = beast.position();
            for (int i = 0; i < 16; i++) {
                double a = Math.PI * 2.0 * i / 16.0 + attackTick * 0.1;
                server.sendParticles(ParticleTypes.CLOUD, c.x + Math.cos(a) * r, c.y + 0.3,
                        c.z + Math.sin(a) * r, 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
        if (attackTick >= ROAR_END) finishAttack();
    }

    private void tickHover(LivingEntity target) {
        // Gravity is set off again every tick in case something else turned it back on during the
        // hover.
        beast.setNoGravity(true);
        if (target != null) {
            // Without a target the hover keeps heading for the last point recorded.
            hoverTarget = target.position();
            faceTarget(target, 12.0F);
        }
        // The goal height is 7 blocks above the surface at the hover point.
        double wantY = groundAt(hoverTarget).y + 7.0;
        Vec3 want = new Vec3(hoverTarget.x, wantY, hoverTarget.z);
        Vec3 d = want.subtract(beast.position());
        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        // Horizontal speed is a fixed 0.45 a tick toward the point until within 0.5 block, where
        // it becomes 0. Vertical speed is a quarter of the height gap, clamped to -0.3..0.6; for
        // example, a 10 block climb gives 2.5, clamped to 0.6.
        Vec3 v = new Vec3(horiz > 0.5 ? d.x / horiz * 0.45 : 0.0,
                Mth.clamp(d.y * 0.25, -0.3, 0.6),
                horiz > 0.5 ? d.z / horiz * 0.45 : 0.0);
        beast.setDeltaMovement(v);
        // Flags the velocity change so the new motion is applied and sent out.
        beast.hasImpulse = true;
        if (attackTick % 10 == 0) VorrathSounds.play(beast, VorrathSounds.Cue.FLAP, 1.2F, 0.8F);
        // Wing wash under the beast and a flame ring marking the landing spot.
        if (attackTick % 2 == 0 && beast.level() instanceof ServerLevel server) {
            // Twelve flames circle the landing point at radius 6, turning 0.15 radian a tick, to
            // mark where the dive will fall.
            Vec3 g = groundAt(hoverTarget);
            server.sendParticles(ParticleTypes.CLOUD, beast.getX(), beast.getY(), beast.getZ(),
                    6, 3.0, 0.3, 3.0, 0.02);
            for (int i = 0; i < 12; i++) {
                double a = Math.PI * 2.0 * i / 12.0 + attackTick * 0.15;
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, g.x + Math.cos(a) * 6.0,
                        g.y + 0.2, g.z + Math.sin(a) * 6.0, 1, 0.1, 0.1, 0.1, 0.0);
            }
        }
        // The dive starts from tick 34 once within 3 blocks horizontally, or at tick 64 at the
        // latest. begin(11) then restarts attackTick at 0.
        if (attackTick >= HOVER_TICKS && (horiz < 3.0 || attackTick >= HOVER_TICKS + 30)) {
            begin(11);
        }
    }

    private void tickDive() {
        beast.setNoGravity(false);
        // Until touchdown, every tick forces a fall of 1.4 a tick plus 0.5 a tick horizontally
        // toward the ground at hoverTarget; the current target is not used.
        if (!diveLanded) {
            Vec3 g = groundAt(hoverTarget);
            Vec3 d = g.subtract(beast.position());
            double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
            beast.setDeltaMovement(horiz > 0.5 ? d.x / horiz * 0.5 : 0.0, -1.4,
                    horiz > 0.5 ? d.z / horiz * 0.5 : 0.0);
            beast.hasImpulse = true;
            // Ground contact or vertical collision is not counted as a landing on ticks 1 to 3.
            if (attackTick > 3 && (beast.onGround() || beast.verticalCollision)) {
                diveLanded = true;
                landedAt = attackTick;
                impact();
            }
        }
        // After touching down the beast stays in the move 14 more ticks, so a dive landing on tick
        // 39 ends on tick 53.
        if (diveLanded && attackTick >= landedAt + 14) {
            finishAttack();
        } else if (!diveLanded && attackTick >= DIVE_END) {
            diveLanded = true;
            impact();
            finishAttack();
        }
    }

    /** The dive's landing: a chain hit all around that throws victims up and outward. */
    private void impact() {
        // The ball is centred 0.8 above the feet with radius 8, and hits take 1.5 times damage
        // with knockback 2.4.
        Vec3 c = beast.position().add(0.0, 0.8, 0.0);
        double reach = 8.0;
        List<LivingEntity> hits = livingNear(c, reach);
        boolean drains = !beast.areBothChainsBroken();
        for (LivingEntity victim : hits) {
            Vec3 push = victim.position().subtract(beast.position());
            // The push is flattened to the horizontal so victims are thrown straight outward; a
            // victim standing on the beast's spot falls back to chainHit's own direction.
            chainHit(victim, 1.5F, 2.4, new Vec3(push.x, 0.0, push.z), drains);
            // Adds 0.6 upward on top of the knockback; marking the victim sends the change to
            // clients.
            victim.setDeltaMovement(victim.getDeltaMovement().add(0.0, 0.6, 0.0));
            victim.hurtMarked = true;
        }
        VorrathSounds.play(beast, VorrathSounds.Cue.SLAM);
        VorrathSounds.play(beast, VorrathSounds.Cue.STOMP, 1.0F, 0.7F);
        beast.shake(1.2F, 20, 56.0F);
        if (beast.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.EXPLOSION, c.x, c.y, c.z, 3, 2.0, 0.5, 2.0, 0.0);
            server.sendParticles(ParticleTypes.CLOUD, c.x, c.y - 0.4, c.z, 80, 4.0, 0.3, 4.0, 0.08);
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.STONE.defaultBlockState()), c.x, c.y, c.z, 80, 4.0, 0.6, 4.0, 0.2);
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, c.x, c.y, c.z, 60, 4.0, 0.5, 4.0, 0.05);
        }
    }

    /** Sweep flashes and dust along the lash line. */
    private void lashParticles(ServerLevel server, Vec3 from, Vec3 to, boolean broken) {
        // The lash gets n segments and n + 1 points: 7 points over a broken 6 block lash (1 block
        // apart) and 17 over an intact 12 block lash (0.75 apart).
        int n = broken ? 6 : 16;
        for (int i = 0; i <= n; i++) {
            Vec3 p = from.add(to.subtract(from).scale(i / (double) n));
            server.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.3, 0.2, 0.3, 0.0);
            server.sendParticles(ParticleTypes.CLOUD, p.x, p.y - 0.5, p.z, 2, 0.5, 0.2, 0.5, 0.02);
            if (beast.isVigorous()) {
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 2, 0.4, 0.3, 0.4, 0.01);
            }
        }
    }

    // ----- geometry --------------------------------------------------------------------------

    private Vec3 groundAt(Vec3 p) {
        // The MOTION_BLOCKING heightmap gives the first free y above the top motion-blocking block
        // in that column. Only y is replaced; x and z are kept.
        int y = beast.level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(p.x), Mth.floor(p.z));
        return new Vec3(p.x, y, p.z);
    }

    private void faceTarget(LivingEntity target, float maxDegrees) {
        double dx = target.getX() - beast.getX();
        double dz = target.getZ() - beast.getZ();
        // atan2 in degrees minus 90 converts to Minecraft yaw. For example, a target straight
        // toward +z gives atan2 of 90 degrees, so yaw 0, which faces +z.
        float wanted = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        // Turns by at most maxDegrees per call, so a target 90 degrees off takes 10 ticks at 9
        // degrees a tick.
        float yaw = Mth.approachDegrees(beast.getYRot(), wanted, maxDegrees);
        beast.setYRot(yaw);
        // Body and head are set to the same yaw because isInFront, isOnRight and the slam line all
        // read the body yaw.
        beast.yBodyRot = yaw;
        beast.yHeadRot = yaw;
        beast.getLookControl().setLookAt(target, maxDegrees, 30.0F);
    }

    private boolean isInFront(LivingEntity target, double minDot) {
        Vec3 facing = Vec3.directionFromRotation(0.0F, beast.yBodyRot);
        Vec3 to = new Vec3(target.getX() - beast.getX(), 0.0, target.getZ() - beast.getZ());
        // Only horizontal offset is compared. A target within 0.1 block horizontally counts as in
        // front, so it is never treated as behind.
        if (to.lengthSqr() < 0.01) return true;
        return facing.dot(to.normalize()) > minDot;
    }

    private boolean isOnRight(LivingEntity target) {
        // Adding 90 degrees to the yaw gives the beast's right; facing +z, that points toward -x.
        Vec3 right = Vec3.directionFromRotation(0.0F, beast.yBodyRot + 90.0F);
        Vec3 to = new Vec3(target.getX() - beast.getX(), 0.0, target.getZ() - beast.getZ());
        // Only the sign matters, so the offset is not normalised; a target dead ahead or behind
        // gives 0 and counts as left.
        return right.dot(to) > 0.0;
    }

    private List<LivingEntity> livingNear(Vec3 center, double radius) {
        // The box only narrows the search; each entity's feet position must also lie within radius
        // of center. The beast, dead entities and every Vorrath are left out.
        return beast.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != beast && e.isAlive() && !(e instanceof VorrathEntity)
                        && e.distanceToSqr(center) <= radius * radius);
    }

    /** Targets within {@code radius} of the segment {@code from → to}. */
    private List<LivingEntity> livingAlong(Vec3 from, Vec3 to, double radius) {
        // The box covers the whole segment widened by radius, so every candidate the capsule test
        // could accept lies inside it.
        AABB box = new AABB(from, to).inflate(radius);
        Vec3 seg = to.subtract(from);
        // The floor keeps a zero-length segment from dividing by zero, which makes it behave as a
        // point.
        double len2 = Math.max(0.0001, seg.lengthSqr());
        return beast.level().getEntitiesOfClass(LivingEntity.class, box, e -> {
            if (e == beast || !e.isAlive() || e instanceof VorrathEntity) return false;
            Vec3 p = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
            // Projects the entity's mid-height point onto the segment and clamps it to the ends.
            // For example, with a segment from (0,0,0) to (10,0,0), a point at (5,1,2) gets t 0.5
            // and closest (5,0,0).
            double t = Mth.clamp(p.subtract(from).dot(seg) / len2, 0.0, 1.0);
            Vec3 closest = from.add(seg.scale(t));
            // The allowed distance grows by half the entity's width. In the example above, squared
            // distance 5 is within (2 + 0.3) squared, 5.29, so a 0.6 wide entity is hit with
            // radius 2.
            return closest.distanceToSqr(p) <= (radius + e.getBbWidth() * 0.5) * (radius + e.getBbWidth() * 0.5);
        });
    }
}
