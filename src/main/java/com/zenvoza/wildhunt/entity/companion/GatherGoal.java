/*
 * Runs a foraging trip while the companion is in gather mode, as a four-step state machine. SEARCH
 * scans nearby loaded blocks for the closest gatherable not yet tried. TRAVEL walks to it, GATHER
 * waits briefly and then harvests it into the companion's forage, and RETURN walks back to the
 * owner. After each harvest the goal searches again, or heads home once it reaches three stops or
 * six items; three empty scans in a row or straying too far from the owner also send it home.
 * Reaching the owner switches the mode back to follow, which makes canContinueToUse fail. stop
 * does the same if the goal is cut short.
 */
package com.zenvoza.wildhunt.entity.companion;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sends the companion off to "go bring me something".
 *
 * <p>Tasked, not passive: the wolf walks a circuit of nodes, harvests each,
 * and heads home on its own once it has a haul (or runs out of finds).
 *
 * <p>Each trip is bounded by stop, item and empty-search limits, so the wolf
 * always comes home.
 */
final class GatherGoal extends Goal {
    static final int SEARCH_RADIUS = 12;
    static final int SEARCH_HEIGHT = 4;
    /**
     * Measured from the owner to each candidate node, not from the companion.
     */
    static final double LEASH = 28.0;
    /**
     * Tick interval between scans while in SEARCH.
     */
    static final int SEARCH_EVERY = 40;
    static final int EMPTY_SEARCHES = 3;
    static final int STOPS_PER_TRIP = 3;
    static final int ITEMS_PER_TRIP = 6;
    /**
     * Ticks allowed in TRAVEL before the target is abandoned.
     */
    static final int TRAVEL_TIMEOUT = 200;
    static final int GATHER_TICKS = 40;
    /**
     * Compared squared in travel: within 2.6 blocks (6.76 squared) of the block centre counts as
     * arrived.
     */
    static final double REACH = 2.6;

    private static final int RETURN_TIMEOUT = 300;

    private final VargrimEntity beast;

    private enum Step { SEARCH, TRAVEL, GATHER, RETURN }

    /**
     * Positions already harvested or abandoned this trip; findNearest skips them, and start clears
     * the set so a new trip may revisit them.
     */
    private final Set<BlockPos> tried = new HashSet<>();
    private Step step;
    /**
     * One counter shared by every step and reset or preset on each transition: scan cadence in
     * SEARCH, elapsed ticks in TRAVEL and GATHER, re-path cadence and timeout in RETURN.
     */
    private int timer;
    private int emptySearches;
    private int stops;
    private int itemsTaken;

    @Nullable
    private BlockPos target;

    GatherGoal(VargrimEntity beast) {
        this.beast = beast;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return beast.getMode() == VargrimEntity.Mode.GATHER
                && owner() != null && !beast.isVehicle() && !beast.isPassenger();
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        tried.clear();
        stops = 0;
        itemsTaken = 0;
        emptySearches = 0;
        // GATHER_TICKS equals SEARCH_EVERY (both 40), so the first search tick takes the timer to
        // 41 and scans immediately instead of waiting.
        timer = GatherGoal.GATHER_TICKS;
        step = Step.SEARCH;
        target = null;
        beast.setSprinting(false);
    }

    @Override
    public void stop() {
        beast.getNavigation().stop();
        target = null;
        // Only flips the mode if something else has not already changed it, so an interrupted trip
        // falls back to following.
        if (beast.getMode() == VargrimEntity.Mode.GATHER) {
            beast.setMode(VargrimEntity.Mode.FOLLOW);
        }
    }

    @Nullable
    private ServerPlayer owner() {
        return beast.getOwner() instanceof ServerPlayer p && p.isAlive() && !p.isSpectator()
                && p.level() == beast.level() ? p : null;
    }

    @Override
    public void tick() {
        final ServerPlayer owner = owner();
        if (owner == null) {
            return;
        }
        // 1444 is 38 squared, so wandering more than 38 blocks from the owner ends the trip;
        // RETURN is exempt because it is already heading back.
        if (step != Step.RETURN && beast.distanceToSqr(owner) > 1444.0) {
            // Too far from the owner: head back.
            goHome();
            return;
        }

        switch (step) {
            case SEARCH -> search(owner);
            case TRAVEL -> travel();
            case GATHER -> gather(owner);
            case RETURN -> returning(owner);
        }
    }

    // --- search ----------------------------------------------------------

    private void search(ServerPlayer owner) {
        // Scan only every SEARCH_EVERY ticks.
        if (++timer < GatherGoal.SEARCH_EVERY) {
            return;
        }
        timer = 0;

        final BlockPos found = findNearest(owner);
        if (found == null) {
            // Empty scans must come in a row, because a successful scan resets the count; three
            // misses mean about 120 ticks with nothing found.
            if (++emptySearches >= GatherGoal.EMPTY_SEARCHES) {
                goHome();
            }
            return;
        }
        emptySearches = 0;
        target = found;
        step = Step.TRAVEL;
        timer = 0;
        // The target is the block's horizontal centre at its base height.
        beast.getNavigation().moveTo(found.getX() + 0.5, found.getY(), found.getZ() + 0.5, 1.1);
    }

    // --- travel ----------------------------------------------------------

    private void travel() {
        final BlockPos at = target;
        // The block may have been harvested or changed since it was found, so it is rechecked on
        // every tick.
        if (at == null || !Forage.gatherable(beast.level().getBlockState(at))) {
            giveUp(at);
            return;
        }

        beast.getLookControl().setLookAt(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5);
        final double reach = GatherGoal.REACH;
        if (beast.distanceToSqr(Vec3.atCenterOf(at)) <= reach * reach) {
            beast.getNavigation().stop();
            step = Step.GATHER;
            timer = 0;
            return;
        }
        // The timer is 0 on entry, so re-paths happen at ticks 20, 40 and so on. Giving up needs
        // both a failed moveTo and idle navigation, so a failed re-plan while still moving on an
        // older path does not abort.
        if (++timer % 20 == 0) {
            // Re-path periodically; give up if no path can be found.
            final boolean path = beast.getNavigation().moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 1.1);
            if (!path && beast.getNavigation().isDone()) {
                giveUp(at);
                return;
            }
        }
        if (timer > GatherGoal.TRAVEL_TIMEOUT) {
            giveUp(at);
        }
    }

    // --- gather ----------------------------------------------------------

    private void gather(ServerPlayer owner) {
        final BlockPos at = target;
        final var level = (ServerLevel) beast.level();
        if (at == null) {
            step = Step.SEARCH;
            return;
        }
        final BlockState state = level.getBlockState(at);
        if (!Forage.gatherable(state)) {
            giveUp(at);
            return;
        }

        beast.getLookControl().setLookAt(at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5);

        // A beat of sniffing before the grab.
        if (++timer % 8 == 0) {
            // With the timer counting from 1, particles fall on ticks 8, 16, 24, 32 and 40.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5, 5, 0.3, 0.1, 0.3, 0.05);
        }
        if (timer % 16 == 1) {
            // timer % 16 == 1 fires on ticks 1, 17 and 33, giving sniffs on the first two and a
            // pant on the third.
            beast.playSound(timer < 20 ? SoundEvents.FOX_SNIFF : SoundEvents.WOLF_PANT, 0.7F, 0.75F);
        }

        if (timer < GatherGoal.GATHER_TICKS) {
            return;
        }

        final List<ItemStack> got = Forage.take(level, at);
        for (final ItemStack stack : got) {
            // Item counts, not stacks, are summed. Example: two ripe age-3 bushes giving 3 berries
            // each reach 6 items and end the trip after only two stops.
            itemsTaken += stack.getCount();
            beast.addForage(stack);
        }
        tried.add(at);
        target = null;
        stops++;

        if (stops >= GatherGoal.STOPS_PER_TRIP || itemsTaken >= GatherGoal.ITEMS_PER_TRIP) {
            goHome();
            return;
        }
        step = Step.SEARCH;
        // Presetting the timer to SEARCH_EVERY makes the next tick scan at once.
        timer = GatherGoal.SEARCH_EVERY;
    }

    // --- home ------------------------------------------------------------

    private void returning(ServerPlayer owner) {
        beast.getLookControl().setLookAt(owner, 10.0F, beast.getMaxHeadXRot());
        final double dist = beast.distanceTo(owner);
        if (dist <= 3.0) {
            finish(owner);
            return;
        }
        // goHome sets the timer to 0, so this fires on ticks 1, 21, 41 and so on, re-pathing to
        // the owner and sprinting only beyond 12 blocks.
        if (++timer % 20 == 1) {
            beast.setSprinting(dist > 12.0);
            beast.getNavigation().moveTo(owner, 1.2);
        }
        // Teleporting needs both more than 300 ticks on the way and a stuck navigator. Resetting
        // the timer gives the walk another full window before the next teleport.
        if (timer > RETURN_TIMEOUT && beast.getNavigation().isStuck()) {
            // Stuck on the way back: teleport near the owner.
            CompanionService.teleportNear(beast, owner.position());
            timer = 0;
        }
    }

    private void giveUp(@Nullable BlockPos at) {
        if (at != null) {
            // Adding the position to tried keeps findNearest from picking the same unreachable or
            // vanished block again this trip.
            tried.add(at);
        }
        target = null;
        beast.getNavigation().stop();
        step = Step.SEARCH;
        timer = GatherGoal.SEARCH_EVERY;
    }

    private void goHome() {
        target = null;
        step = Step.RETURN;
        timer = 0;
        beast.getNavigation().stop();
    }

    private void finish(ServerPlayer owner) {
        beast.getNavigation().stop();
        beast.setSprinting(false);
        beast.setMode(VargrimEntity.Mode.FOLLOW);
        // The last argument tells the service whether anything was collected. Because the mode is
        // already follow, the next canContinueToUse fails and stop runs.
        CompanionService.onGatherDone(beast, owner, itemsTaken > 0);
    }

    // --- search ----------------------------------------------------------

    /**
     * The nearest gatherable the wolf hasn't already tried, scanned over
     * loaded chunks only, so a search never forces chunks to load.
     */
    @Nullable
    private BlockPos findNearest(ServerPlayer owner) {
        final var level = (ServerLevel) beast.level();
        final BlockPos centre = beast.blockPosition();
        final int radius = GatherGoal.SEARCH_RADIUS;
        // The vertical range is SEARCH_HEIGHT either side of the companion, clamped to the world's
        // build limits.
        final int minY = Math.max(level.getMinBuildHeight(), centre.getY() - GatherGoal.SEARCH_HEIGHT);
        final int maxY = Math.min(level.getMaxBuildHeight() - 1, centre.getY() + GatherGoal.SEARCH_HEIGHT);

        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        final var cursor = new BlockPos.MutableBlockPos();

        // The shift by 4 is floor division by 16, which also holds for negative coordinates.
        // Example: centre x 5 with radius 12 spans x -7 to 17, so chunks -1 through 1.
        for (int cx = (centre.getX() - radius) >> 4; cx <= (centre.getX() + radius) >> 4; cx++) {
            for (int cz = (centre.getZ() - radius) >> 4; cz <= (centre.getZ() + radius) >> 4; cz++) {
                // getChunkNow returns null for chunks that are not loaded, which are skipped
                // rather than loaded.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                // Clamps the block range to the part of this chunk that lies inside the search
                // square.
                final int minX = Math.max((cx << 4), centre.getX() - radius);
                final int maxX = Math.min((cx << 4) + 15, centre.getX() + radius);
                final int minZ = Math.max((cz << 4), centre.getZ() - radius);
                final int maxZ = Math.min((cz << 4) + 15, centre.getZ() + radius);
                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        for (int y = minY; y <= maxY; y++) {
                            cursor.set(x, y, z);
                            final BlockState state = chunk.getBlockState(cursor);
                            if (state.isAir() || !Forage.gatherable(state)) {
                                continue;
                            }
                            final double d = cursor.distSqr(centre);
                            // The tried lookup works with the mutable cursor because block
                            // positions compare by coordinates. The cheaper distance test runs
                            // first.
                            if (d >= bestDist || tried.contains(cursor)) {
                                continue;
                            }
                            // Only consider nodes within the leash of the owner.
                            if (owner.distanceToSqr(x + 0.5, y, z + 0.5) > GatherGoal.LEASH * GatherGoal.LEASH) {
                                continue;
                            }
                            // The cursor keeps changing, so an immutable copy is kept as the best
                            // match.
                            best = cursor.immutable();
                            bestDist = d;
                        }
                    }
                }
            }
        }
        return best;
    }
}
