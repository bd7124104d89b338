// Stand-in for Minecraft 1.21.1: GoalSelector: runs a mob's goals by priority, each control flag held by one goal at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (!filter.test(w.getGoal())) continue;
            w.stop();
            availableGoals.remove(w);
        }
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    private boolean usesDisabledFlag(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) if (disabledFlags.contains(f)) return true;
        return false;
    }

    private boolean canReplaceAll(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder.isRunning() && holder != w && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    /** Stops goals that can no longer run, starts the best that can, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (usesDisabledFlag(w) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        List<WrappedGoal> ordered = new ArrayList<>(availableGoals);
        // Goals are tried here by ascending priority number, with ties in insertion order. The
        // game's selector tries them in insertion order, so there a goal can start and then be
        // displaced by a higher-priority one in the same tick.
        ordered.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (WrappedGoal w : ordered) {
            if (w.isRunning() || usesDisabledFlag(w) || !canReplaceAll(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal old = lockedFlags.get(f);
                if (old != null && old != w) old.stop();
                lockedFlags.put(f, w);
            }
            w.start();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (all || w.requiresUpdateEveryTick())) w.tick();
        }
    }

    public void disableControlFlag(Goal.Flag flag) { disabledFlags.add(flag); }

    public void enableControlFlag(Goal.Flag flag) { disabledFlags.remove(flag); }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) enableControlFlag(flag);
        else disableControlFlag(flag);
    }
}
