/*
 * Moves the dragon between territory spots by scripted flight rather than pathfinding, stepping a
 * phase machine once per tick. start picks home when fleeing, or a random distant spot otherwise.
 * tick then runs takeoff, a climb-and-cruise leg, a descent and a short landed pause, steering
 * each phase by setting velocity directly, with gravity off while airborne. Numbered attack states
 * set along the way drive the dragon's pose, and stop restores gravity and clears those states if
 * the flight is cut short.
 */
package com.zenvoza.wildhunt.entity.boss.ashfang;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Fly to another spot in the territory: lift off, climb to cruising height, fly to the destination, descend,
 * and land. When fleeing, the destination is home and the dragon falls asleep after landing.
 */
public class AshfangRoamGoal extends Goal {

    private static final int MAX_FLIGHT_TICKS = 900; // 45s hard cap on one leg

    private enum Phase { TAKEOFF, CRUISE, DESCEND, LANDED, DONE }

    private final AshfangEntity dragon;
    /**
     * DONE serves both as idle and as the signal for canContinueToUse to end the goal.
     */
    private Phase phase = Phase.DONE;
    private BlockPos dest;
    private double cruiseY;
    private int timer;
    private int flightTicks;
    /**
     * Captured once in start, so the flight keeps its flee or roam behaviour even if wantsToFlee
     * changes midway.
     */
    private boolean fleeing;

    public AshfangRoamGoal(AshfangEntity dragon) {
        this.dragon = dragon;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        if (!dragon.hasTerritory() || !dragon.isAlive()
        || dragon.isTrapped() || dragon.isCaptured() || dragon.isCarcass()
        || dragon.isExhausted() || dragon.isResting()
        || dragon.isRoaring() || !dragon.onGround()) return false;
        // Fleeing ignores targets, attacks and the rest timer, which otherwise block a roam.
        if (dragon.wantsToFlee()) return true;
        return dragon.getTarget() == null && !dragon.isAttacking() && dragon.getRestTimer() <= 0;
    }

    @Override
    public boolean canContinueToUse() {
        return phase != Phase.DONE && dragon.isAlive() && !dragon.isTrapped() && !dragon.isCaptured() && !dragon.isCarcass();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        this.fleeing = dragon.wantsToFlee();
        this.dest = fleeing ? dragon.getHome() : pickSpot();
        // No destination means no flight; DONE makes canContinueToUse end the goal at once.
        if (dest == null) { phase = Phase.DONE; return; }
        this.phase = Phase.TAKEOFF;
        this.timer = 0;
        this.flightTicks = 0;
        dragon.setTravelling(true);
        dragon.getNavigation().stop();
        dragon.setAttackState(5);
        AshfangSounds.play(dragon, AshfangSounds.Cue.TAKEOFF, 0.8f, 0.95f);
        if (fleeing) dragon.markFled();
    }

    @Override
    public void stop() {
        // Only an interrupted flight needs this; a flight that reached DONE through LANDED has
        // already restored gravity.
        if (phase != Phase.DONE) {
            dragon.setNoGravity(false);
            int s = dragon.getAttackState();
            // Clears only the states this goal sets (takeoff 5, climb 10, landing 9), leaving any
            // other state in place.
            if (s == 5 || s == 10 || s == 9) dragon.setAttackState(0);
        }
        dragon.setTravelling(false);
        phase = Phase.DONE;
    }

    @Override
    public void tick() {
        // Reset every tick so the height gained in flight never counts as a fall on landing.
        dragon.fallDistance = 0.0F; // no fall damage from the flight
        switch (phase) {
            case TAKEOFF -> {
                faceDest(8f);
                // Waits 16 ticks on the ground, turning toward the destination, before launching
                // straight up.
                if (++timer >= 16) { // lift-off done -> climb
                    dragon.setNoGravity(true);
                    dragon.setDeltaMovement(0.0, 1.1, 0.0);
                    dragon.hasImpulse = true;
                    dragon.setAttackState(10);
                    // Cruise height clears both the takeoff point and the destination ground by 16
                    // blocks; taking off at y 64 toward ground at y 80 gives 96.
                    cruiseY = Math.max(dragon.getY(), groundY(dest)) + 16.0;
                    phase = Phase.CRUISE;
                    timer = 0;
                    AshfangSounds.play(dragon, AshfangSounds.Cue.TAKEOFF);
                    dragon.shake(0.5f, 10, 36f);
                    dust(2.5, 30);
                }
            }
            case CRUISE -> {
                flightTicks++;
                // The post-increment plays a flap on timer 0, 9, 18 and so on.
                if ((timer++ % 9) == 0) AshfangSounds.play(dragon, AshfangSounds.Cue.FLAP, 0.9f, 1.0f);
                double dx = dest.getX() + 0.5 - dragon.getX();
                double dz = dest.getZ() + 0.5 - dragon.getZ();
                // Floored at 0.01 so the direction components below never divide by zero.
                double horiz = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
                // Accelerate with flight time, capped at 0.85
                double speed = Math.min(0.85, 0.25 + flightTicks * 0.03);
                // Climbs or sinks toward cruiseY in proportion to the gap: 10 blocks below gives
                // 0.8, clamped to 0.6, and 2 above gives -0.16.
                double vy = Mth.clamp((cruiseY - dragon.getY()) * 0.08, -0.5, 0.6);
                // Speed reaches its 0.85 cap after 20 flight ticks, since 0.25 + 20 * 0.03 = 0.85.
                dragon.setDeltaMovement(dx / horiz * speed, vy, dz / horiz * speed);
                dragon.hasImpulse = true;
                faceMovement(18f);
                boolean overTarget = !fleeing && dragon.getTarget() != null
                        && flightTicks > 30;
                if (overTarget) {
                    // A target showed up: land right where it is now
                    dest = dragon.blockPosition();
                    phase = Phase.DESCEND;
                } else if (horiz < 8.0 || flightTicks > MAX_FLIGHT_TICKS) {
                    phase = Phase.DESCEND; // arrived / timed out -> descend
                }
            }
            case DESCEND -> {
                flightTicks++;
                if ((timer++ % 9) == 0) AshfangSounds.play(dragon, AshfangSounds.Cue.FLAP, 0.8f, 1.05f);
                double dx = dest.getX() + 0.5 - dragon.getX();
                double dz = dest.getZ() + 0.5 - dragon.getZ();
                double horiz = Math.max(0.01, Math.sqrt(dx * dx + dz * dz));
                // Slow down horizontally as the destination nears; sink faster while still high up
                double speed = Math.min(0.3, horiz * 0.1);
                double ground = groundY(dragon.blockPosition());
                double vy = (dragon.getY() - ground) > 6.0 ? -0.55 : -0.3;
                dragon.setDeltaMovement(dx / horiz * speed, vy, dz / horiz * speed);
                dragon.hasImpulse = true;
                faceMovement(10f);
                // Lands on ground contact, on reaching 0.3 above the heightmap, or after 1100
                // total flight ticks as a fallback.
                if (dragon.onGround() || dragon.getY() <= ground + 0.3 || flightTicks > MAX_FLIGHT_TICKS + 200) {
                    dragon.setNoGravity(false);
                    dragon.setDeltaMovement(Vec3.ZERO);
                    dragon.setAttackState(9);
                    phase = Phase.LANDED;
                    timer = 0;
                    AshfangSounds.play(dragon, AshfangSounds.Cue.STEP, 2.0f, 0.6f); // the landing thud
                    dragon.shake(0.55f, 10, 40f);
                    dust(3.0, 40);
                }
            }
            case LANDED -> {
                // Holds the landing state for 20 ticks before handing off.
                if (++timer >= 20) {
                    dragon.setTravelling(false);
                    if (fleeing) {
                        dragon.fallAsleep(); // bolted home -> now asleep
                    } else {
                        dragon.setAttackState(0);
                        dragon.restAt(dest); // it settled -> rest here for a while
                    }
                    phase = Phase.DONE;
                }
            }
            default -> {}
        }
    }

    private BlockPos pickSpot() {
        // Copies the spots so that adding home and filtering never touch the dragon's own list.
        List<BlockPos> options = new ArrayList<>(dragon.getSpots());
        if (dragon.getHome() != null) options.add(dragon.getHome());
        BlockPos here = dragon.blockPosition();
        options.removeIf(p -> p.distSqr(here) < 900.0); // skip spots within 30 blocks
        if (options.isEmpty()) return null;
        return options.get(dragon.getRandom().nextInt(options.size()));
    }

    private double groundY(BlockPos at) {
        // Gives the Y just above the highest motion-blocking block, ignoring leaves, so tree
        // canopies don't raise the ground level.
        return dragon.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at).getY();
    }

    private void faceDest(float maxDegrees) {
        face(dest.getX() + 0.5 - dragon.getX(), dest.getZ() + 0.5 - dragon.getZ(), maxDegrees);
    }

    private void faceMovement(float maxDegrees) {
        Vec3 m = dragon.getDeltaMovement();
        // Skips turning when almost still, since the heading of a tiny vector is unstable.
        if (m.horizontalDistanceSqr() > 1.0E-3) face(m.x, m.z, maxDegrees);
    }

    private void face(double dx, double dz, float maxDegrees) {
        float wanted = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        // Turns at most maxDegrees per tick toward the wanted yaw, taking the shorter way round.
        float yaw = Mth.approachDegrees(dragon.getYRot(), wanted, maxDegrees);
        dragon.setYRot(yaw);
        dragon.yBodyRot = yaw;
        dragon.yHeadRot = yaw;
    }

    private void dust(double spread, int count) {
        // Particles are sent only from the server, which broadcasts them to clients.
        if (dragon.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.CLOUD, dragon.getX(), dragon.getY() + 0.3, dragon.getZ(), count, spread, 0.3, spread, 0.05);
            s.sendParticles(ParticleTypes.ASH, dragon.getX(), dragon.getY() + 0.5, dragon.getZ(), count, spread, 0.5, spread, 0.05);
        }
    }
}
