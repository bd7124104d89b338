// Stand-in for Minecraft 1.21.1: PathNavigation: plans paths for a mob and steers its move control along them.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;
    protected int tick;
    protected int lastStuckCheck;
    protected Vec3 lastStuckCheckPos = Vec3.ZERO;
    protected NodeEvaluator nodeEvaluator;
    private final PathFinder pathFinder;
    private boolean isStuck;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        double range = mob.getAttributes().hasAttribute(Attributes.FOLLOW_RANGE) ? mob.getAttributeValue(Attributes.FOLLOW_RANGE) : 16.0;
        // Minecraft sizes this from the base follow range; this stub uses the current value, or 16
        // when the attribute is missing.
        this.pathFinder = createPathFinder((int) Math.floor(range * 16.0));
    }

    protected abstract PathFinder createPathFinder(int maxVisitedNodes);

    protected abstract boolean canUpdatePath();

    protected abstract Vec3 getTempMobPos();

    public void setCanFloat(boolean canFloat) { nodeEvaluator.setCanFloat(canFloat); }

    public boolean canFloat() { return nodeEvaluator.canFloat(); }

    public void setSpeedModifier(double speed) { this.speedModifier = speed; }

    // ---- planning ----

    @Nullable
    public Path createPath(double x, double y, double z, int accuracy) { return createPath(BlockPos.containing(x, y, z), accuracy); }

    @Nullable
    public Path createPath(BlockPos target, int accuracy) { return createPath(Set.of(target), accuracy); }

    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }

    @Nullable
    public Path createPath(Set<BlockPos> targets, int accuracy) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight() || !canUpdatePath()) return null;
        if (path != null && !path.isDone() && targets.contains(path.getTarget())) return path;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        // Minecraft searches a cached region around the mob and records the reached target; this
        // stub passes the whole level.
        return pathFinder.findPath(level, mob, targets, (float) range, accuracy, 1.0F);
    }

    // ---- moving ----

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(x, y, z, 1), speed); }

    public boolean moveTo(Entity entity, double speed) {
        Path p = createPath(entity, 1);
        return p != null && moveTo(p, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        if (!newPath.sameAs(path)) path = newPath;
        if (isDone()) return false;
        // Minecraft trims the new path before this count check; this stub does not.
        if (path.getNodeCount() <= 0) return false;
        speedModifier = speed;
        Vec3 pos = getTempMobPos();
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
        return true;
    }

    @Nullable
    public Path getPath() { return path; }

    public void stop() { path = null; }

    public boolean isDone() { return path == null || path.isDone(); }

    public boolean isStuck() { return isStuck; }

    public void tick() {
        tick++;
        if (isDone()) return;
        if (canUpdatePath()) followThePath();
        if (isDone()) return;
        Vec3 next = path.getNextEntityPos(mob);
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }

    protected void followThePath() {
        Vec3 pos = getTempMobPos();
        float width = mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Vec3 next = path.getNextEntityPos(mob);
        if (Math.abs(mob.getX() - next.x) < reach && Math.abs(mob.getZ() - next.z) < reach && Math.abs(mob.getY() - next.y) < 1.0) {
            path.advance();
            isStuck = false;
        }
        // Minecraft also advances by cutting corners and times out slow nodes; this stub does
        // neither.
        doStuckDetection(pos);
    }

    protected void doStuckDetection(Vec3 pos) {
        if (tick - lastStuckCheck <= 100) return;
        float speed = mob.getSpeed() >= 1.0F ? mob.getSpeed() : mob.getSpeed() * mob.getSpeed();
        float expected = speed * 100.0F * 0.25F;
        if (pos.distanceToSqr(lastStuckCheckPos) < expected * expected) {
            isStuck = true;
            stop();
        }
        lastStuckCheck = tick;
        lastStuckCheckPos = pos;
    }
}
