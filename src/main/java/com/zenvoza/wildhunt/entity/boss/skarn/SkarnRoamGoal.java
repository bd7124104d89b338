/*
 * Moves the beast toward a destination: home at speed 1.3 when it wants to flee, or a random
 * resting spot at 0.85 otherwise. The goal admits itself only when the beast has territory and is
 * either fleeing or idle, with no target and an expired rest timer. start picks the destination
 * and sets the active flag, tick re-paths and ends the trip, and canContinueToUse drops the goal
 * once active clears.
 */
package com.zenvoza.wildhunt.entity.boss.skarn;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Drives the beast's roaming. When it's wounded enough to flee, it runs home and tries to sleep there. In any
 * other case, it picks a resting spot and walks over to it before lying down.
 */
public class SkarnRoamGoal extends Goal {

    /**
     * Give-up limit on a trip: 20 ticks per second times 70 gives 1400 ticks.
     */
    private static final int MAX_TRAVEL_TICKS = 20 * 70;

    private final SkarnEntity beast;

    private BlockPos dest;
    private int travelTicks;
    private boolean fleeing;
    private boolean active;

    public SkarnRoamGoal(SkarnEntity beast) {
        this.beast = beast;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!beast.hasTerritory() || !beast.isAlive() || beast.isIncapacitated() || beast.isCarcass()) return false;
        if (beast.wantsToFlee()) return true;
        return beast.getTarget() == null && !beast.isAttacking() && beast.getRestTimer() <= 0;
    }

    @Override
    public boolean canContinueToUse() {
        if (!active || !beast.isAlive() || beast.isTrapped() || beast.isCaptured() || beast.isCarcass()
                || beast.isStaggered() || beast.isExhausted() || beast.isTransforming()) return false;
        // A fleeing run keeps going even if a target appears, while a normal roam stops as soon as
        // one is set.
        return fleeing || beast.getTarget() == null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        fleeing = beast.wantsToFlee();
        dest = fleeing ? beast.getHome() : this.pickSpot();

        // With no destination the beast rests where it stands, and active stays false, so the goal
        // ends on the next continue check.
        if (dest == null) {
            active = false;
            beast.restAt(beast.blockPosition());
            return;
        }

        active = true;
        travelTicks = 0;
        beast.setTravelling(fleeing);
        beast.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, fleeing ? 1.3 : 0.85);

        if (fleeing) {
            beast.markFled();
            beast.setTarget(null);
            SkarnSounds.play(beast, SkarnSounds.Cue.HURT, 1.0f, 0.8f);
        }
    }

    @Override
    public void stop() {
        beast.setTravelling(false);
        beast.getNavigation().stop();
        active = false;
    }

    @Override
    public void tick() {
        if (!active) return;
        travelTicks++;

        // The path is re-issued once a second, so a stalled or interrupted path gets recomputed.
        if (travelTicks % 20 == 0) {
            beast.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, fleeing ? 1.3 : 0.85);
        }

        double distSqr = beast.blockPosition().distSqr(dest);
        // Arrival means within 6 blocks (36 squared), and a trip over 1400 ticks also ends.
        boolean done = distSqr <= 36.0 || travelTicks > MAX_TRAVEL_TICKS;
        if (done) {
            beast.getNavigation().stop();
            beast.setTravelling(false);

            // A flee that timed out within 12 blocks of home (144 squared) still sleeps; farther
            // away it only rests at dest.
            if (fleeing && distSqr <= 144.0) {
                beast.fallAsleep();
            } else {
                beast.restAt(dest);
            }

            active = false;
        }
    }

    /** Picks a random spot from the known set plus home, skipping any within 30 blocks; null if none is left. */
    private BlockPos pickSpot() {
        List<BlockPos> options = new ArrayList<>(beast.getSpots());
        if (beast.getHome() != null) options.add(beast.getHome());

        BlockPos here = beast.blockPosition();
        // Spots closer than 30 blocks (900 squared) are dropped, so the beast never picks one it
        // is already near.
        options.removeIf(p -> p.distSqr(here) < 30.0 * 30.0);

        if (options.isEmpty()) return null;
        return options.get(beast.getRandom().nextInt(options.size()));
    }
}
