package com.zenvoza.wildhunt.entity.boss.vorrath;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * The out-of-combat movement for the beast: travel to a roost spot (or home) and rest there,
 * or - while fleeing - run home and fall asleep. Interruptible: the goal gives way when the
 * beast is trapped, captured, staggered, exhausted or coiling, and (unless fleeing) to a target.
 */
public class VorrathRoamGoal extends Goal {
    /**
     * 20 * 70 = 1400 ticks, about 70 seconds at 20 ticks per second; after that the beast gives up
     * and rests at dest even if it never got there.
     */
    private static final int MAX_TRAVEL_TICKS = 20 * 70;

    private final VorrathEntity beast;
    private BlockPos dest;
    private int travelTicks;
    private boolean fleeing;
    private boolean active;

    public VorrathRoamGoal(VorrathEntity beast) {
        this.beast = beast;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!beast.hasTerritory() || !beast.isAlive() || beast.isIncapacitated() || beast.isCarcass()
                || beast.isAirborne()) return false;
        // Fleeing skips the target, attack and rest-timer checks, so a beast that wants to flee
        // starts this goal even mid-fight.
        if (beast.wantsToFlee()) return true;
        return beast.getTarget() == null && !beast.isAttacking() && beast.getRestTimer() <= 0;
    }

    @Override
    public boolean canContinueToUse() {
        return active && beast.isAlive() && !beast.isTrapped() && !beast.isCaptured()
                && !beast.isCarcass() && !beast.isStaggered() && !beast.isExhausted() && !beast.isCoiling()
                && (fleeing || beast.getTarget() == null);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        fleeing = beast.wantsToFlee();
        dest = fleeing ? beast.getHome() : pickSpot();
        // No roost spot or home lies 30 blocks or more away: rest in place, and leave active false
        // so canContinueToUse ends the goal at once.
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
            VorrathSounds.play(beast, VorrathSounds.Cue.HURT, 1f, 0.8f); // panicked snarl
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
        // Re-issue the path once a second so a path that ended early or was dropped elsewhere gets
        // picked up again.
        if (travelTicks % 20 == 0) {
            beast.getNavigation().moveTo(dest.getX() + 0.5, dest.getY(), dest.getZ() + 0.5, fleeing ? 1.3 : 0.85);
        }
        double distSqr = beast.blockPosition().distSqr(dest);
        // 36 is 6 blocks squared (arrived); 144 is 12 blocks squared, the wider "close to home"
        // for a fleeing beast that timed out.
        if (distSqr <= 36.0 || travelTicks > MAX_TRAVEL_TICKS) {
            beast.getNavigation().stop();
            beast.setTravelling(false);
            // A fleeing beast that made it close to home sleeps; otherwise it rests where it ended up headed.
            if (fleeing && distSqr <= 144.0) beast.fallAsleep();
            else beast.restAt(dest);
            active = false;
        }
    }

    private BlockPos pickSpot() {
        List<BlockPos> options = new ArrayList<>(beast.getSpots());
        if (beast.getHome() != null) options.add(beast.getHome());
        BlockPos here = beast.blockPosition();
        // 30 * 30 = 900, so every spot within 30 blocks is dropped, home included.
        options.removeIf(p -> p.distSqr(here) < 30.0 * 30.0); // ignore spots we're already near
        if (options.isEmpty()) return null;
        return options.get(beast.getRandom().nextInt(options.size()));
    }
}
