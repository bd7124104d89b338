package com.zenvoza.wildhunt.entity.boss.kharzul;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * The roaming layer. Picks a random SPOT (or, while fleeing, the HOME den) and paths there. Travel is
 * capped and ends with a rest at the destination, or with falling asleep once he makes the den after
 * fleeing.
 */
public class KharzulRoamGoal extends Goal {

    /** Bails out a roam to a spot it can't reach rather than wandering forever. */
    private static final int MAX_TRAVEL_TICKS = 1400;

    private final KharzulEntity beast;
    private BlockPos dest;
    private int travelTicks;
    private boolean fleeing;
    private boolean active;

    public KharzulRoamGoal(KharzulEntity beast) {
        this.beast = beast;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // A roam only begins with a territory and while he is free to move; without fleeing it
        // also needs no live target, no attack in progress and no pending rest.
        if (!beast.hasTerritory() || !beast.isAlive() || beast.isIncapacitated()
            || beast.isCarcass() || beast.isAirborne()) return false;
        // Fleeing skips the target, attack and rest checks below, so a hurt beast can break off a
        // fight.
        if (beast.wantsToFlee()) return true; // run for home
        if (beast.getTarget() != null || beast.isAttacking() || beast.getRestTimer() > 0) return false;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (!active || !beast.isAlive() || beast.isTrapped() || beast.isCaptured()
            || beast.isCarcass() || beast.isStaggered() || beast.isExhausted() || beast.isAscending()) return false;
        // active turns false on arrival, on timeout, or when start found no destination, and that
        // ends the goal here.
        return fleeing || beast.getTarget() == null; // a freshly-found target aborts the stroll
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        fleeing = beast.wantsToFlee();
        dest = fleeing ? beast.getHome() : pickSpot();
        if (dest == null) { // nowhere to go (fleeing with no home, or no spot far enough away)
            active = false;
            beast.restAt(beast.blockPosition()); // rest in place instead
            return;
        }
        active = true;
        travelTicks = 0;
        beast.setTravelling(fleeing);
        beast.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, fleeing ? 1.3 : 0.85);
        if (fleeing) {
            beast.markFled();
            beast.setTarget(null);
            KharzulSounds.play(beast, KharzulSounds.Cue.HURT, 1.0F, 0.8F); // retreat cry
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
        // Re-issues the path every 20 ticks (once a second), so a path the navigation dropped is
        // rebuilt.
        if (travelTicks % 20 == 0) beast.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, fleeing ? 1.3 : 0.85);

        double distSqr = beast.blockPosition().distSqr(dest);
        // Arrival is within 6 blocks (36 is 6 squared). The cap of 1400 ticks is 70 seconds.
        if (distSqr <= 36.0 || travelTicks > MAX_TRAVEL_TICKS) {
            beast.getNavigation().stop();
            beast.setTravelling(false);
            // A flight that times out within 12 blocks of home still counts as reaching it.
            // Otherwise he rests at dest, even if he never got there.
            if (fleeing && distSqr <= 144.0) {
                beast.fallAsleep(); // reached home after fleeing
            } else {
                beast.restAt(dest);
            }
            active = false;
        }
    }

    /** A uniformly-random SPOT at least 30 blocks away — never the one underfoot. */
    private BlockPos pickSpot() {
        // The copy lets removeIf leave the beast's own spot list untouched. A home that is also
        // listed among the spots is picked twice as often.
        List<BlockPos> options = new ArrayList<>(beast.getSpots());
        if (beast.getHome() != null) options.add(beast.getHome()); // roam may turn into a visit home
        BlockPos here = beast.blockPosition();
        // 900 is 30 blocks squared.
        options.removeIf(p -> p.distSqr(here) < 30.0 * 30.0);
        if (options.isEmpty()) return null;
        return options.get(beast.getRandom().nextInt(options.size()));
    }
}
