/*
 * Keeps the companion trailing its owner. The goal starts once the owner is at least 7 blocks away
 * and keeps running until the companion is within 3.5, so the gap between the two thresholds stops
 * it switching on and off. While it runs, it re-plans a path every 10 ticks to a point just behind
 * the owner, and sprints when far off or when the owner sprints. It teleports beside the owner
 * only when more than 36 blocks away, with the owner on the ground, after walking has failed.
 */
package com.zenvoza.wildhunt.entity.companion;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

/**
 * The standing behaviour: trot along behind the owner, close enough to be
 * useful, far enough not to be underfoot. Teleports only when far away and
 * unable to make progress by walking.
 */
final class FollowOwnerGoal extends Goal {
    private static final double START = 7.0;
    private static final double STOP = 3.5;
    private static final double SPRINT_AT = 12.0;
    private static final double TELEPORT_AT = 36.0;
    private static final int RECALC = 10;
    /**
     * Stuck time grows by RECALC for each failed re-plan, so 60 means six failed re-plans in a
     * row.
     */
    private static final int STUCK_TICKS = 60;

    private final VargrimEntity beast;
    /**
     * Set by canUse and cleared by stop; tick relies on it being non-null while the goal runs.
     */
    private LivingEntity owner;
    private int timeToRecalc;
    private int stuck;

    FollowOwnerGoal(VargrimEntity beast) {
        this.beast = beast;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        final var o = beast.getOwner();
        if (o == null || o.isSpectator() || o.level() != beast.level() || !beast.freeToMove()) {
            return false;
        }
        if (beast.distanceToSqr(o) < START * START) {
            return false;
        }
        owner = o;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return owner != null && owner.isAlive() && owner.level() == beast.level()
                && beast.freeToMove() && beast.distanceToSqr(owner) > STOP * STOP;
    }

    @Override
    public void start() {
        timeToRecalc = 0;
        stuck = 0;
    }

    @Override
    public void stop() {
        owner = null;
        beast.getNavigation().stop();
        beast.setSprinting(false);
    }

    @Override
    public void tick() {
        beast.getLookControl().setLookAt(owner, 10.0F, beast.getMaxHeadXRot());
        // start sets the counter to 0, so the first tick takes it to -1 and plans at once; after
        // that a plan runs every RECALC ticks.
        if (--timeToRecalc > 0) {
            return;
        }
        timeToRecalc = RECALC;

        final double dist = beast.distanceTo(owner);
        final boolean sprint = dist > SPRINT_AT || owner.isSprinting();
        beast.setSprinting(sprint);

        // Walk to just behind the owner rather than to the owner.
        final double speed = sprint ? 1.5 : 1.05;
        var back = owner.getViewVector(1.0F);
        // The look vector is flattened so that looking up or down does not lift or sink the
        // target. If the owner looks straight up or down, the flattened vector is near zero, so
        // the owner's own position is used rather than normalizing it.
        back = new Vec3(back.x, 0, back.z);
        final Vec3 goal = back.lengthSqr() > 1.0e-4
                ? owner.position().subtract(back.normalize().scale(2.5))
                : owner.position();

        final PathNavigation nav = beast.getNavigation();
        final boolean found = nav.moveTo(goal.x, goal.y, goal.z, speed);
        // A path that is found and not stuck resets the count; otherwise it grows by the RECALC
        // ticks since the last check.
        stuck = found && !nav.isStuck() ? 0 : stuck + RECALC;

        // Example: at 40 blocks, either six failed re-plans (stuck 60) or a single plan that finds
        // no path triggers the teleport. Resetting stuck makes it wait again before another jump.
        if (dist > TELEPORT_AT && (stuck >= STUCK_TICKS || !found) && owner.onGround()) {
            CompanionService.teleportNear(beast, owner.position());
            stuck = 0;
        }
    }
}
