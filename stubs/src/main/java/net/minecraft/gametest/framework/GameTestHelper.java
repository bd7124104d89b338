// Stand-in for Minecraft 1.21.1: what a running game test sees: its level, positions relative to the test origin,
// scheduled checks, and success or failure; the host calls tick() each game tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private final List<Runnable> everyTick = new ArrayList<>();
    private final List<Runnable> successConditions = new ArrayList<>();
    private final List<long[]> delayedAt = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();
    private long tick;
    private boolean done;
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.level = level;
        this.origin = origin.immutable();
        this.timeoutTicks = timeoutTicks;
    }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void setBlock(BlockPos relative, Block block) { setBlock(relative, block.defaultBlockState()); }

    public void setBlock(BlockPos relative, BlockState state) { level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL); }

    /** Makes the entity at the bottom centre of the relative position and adds it to the level. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        BlockPos at = absolutePos(relative);
        E entity = type.create(level);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public void succeed() { done = true; }

    /** Succeeds on the first tick the check passes (throws nothing). */
    public void succeedWhen(Runnable check) { successConditions.add(check); }

    public void onEachTick(Runnable action) { everyTick.add(action); }

    public void runAfterDelay(long ticks, Runnable action) {
        delayedAt.add(new long[] { tick + ticks });
        delayed.add(action);
    }

    public boolean isDone() { return done || error != null; }

    /** One game tick of the test: delayed actions due now, per-tick actions, success checks, then the timeout. */
    public void tick() {
        if (isDone()) return;
        tick++;
        try {
            for (int i = 0; i < delayed.size(); i++) {
                if (delayedAt.get(i)[0] <= tick) {
                    Runnable r = delayed.remove(i);
                    delayedAt.remove(i--);
                    r.run();
                }
            }
            for (Runnable r : new ArrayList<>(everyTick)) r.run();
            for (Iterator<Runnable> it = successConditions.iterator(); it.hasNext() && !done; ) {
                try {
                    it.next().run();
                    done = true;
                } catch (GameTestAssertException notYet) {
                    if (tick >= timeoutTicks) throw notYet;
                }
            }
            if (!done && tick >= timeoutTicks) throw new GameTestAssertException("Timed out after " + timeoutTicks + " ticks");
        } catch (Throwable t) {
            error = t;
        }
    }
}
