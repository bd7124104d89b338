// Stand-in for Minecraft 1.21.1: GroundPathNavigation: walking navigation; plans only while on ground, in liquid or riding.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        nodeEvaluator = new WalkNodeEvaluator();
        nodeEvaluator.setCanPassDoors(true);
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    @Override
    protected boolean canUpdatePath() { return mob.onGround() || mob.isInLiquid() || mob.isPassenger(); }

    /**
     * Minecraft uses the water surface height while the mob floats in water; this stub always
     * returns the plain position.
     */
    @Override
    protected Vec3 getTempMobPos() { return mob.position(); }

    /** Targets in the air are moved down onto the ground below them; targets in blocks up out of them. */
    @Override
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        // Minecraft returns null when the target's chunk is not loaded; this stub never checks
        // loading.
        BlockPos pos = target;
        int floor = level.getMinBuildHeight();
        if (isEmpty(pos)) {
            while (pos.getY() > floor && isEmpty(pos.below())) pos = pos.below();
        } else {
            int top = level.getMaxBuildHeight();
            while (pos.getY() < top && !isEmpty(pos)) pos = pos.above();
        }
        return super.createPath(Set.of(pos), accuracy);
    }

    private boolean isEmpty(BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public void setCanOpenDoors(boolean canOpenDoors) { nodeEvaluator.setCanOpenDoors(canOpenDoors); }

    public void setCanPassDoors(boolean canPassDoors) { nodeEvaluator.setCanPassDoors(canPassDoors); }

    public void setCanWalkOverFences(boolean canWalkOverFences) { nodeEvaluator.setCanWalkOverFences(canWalkOverFences); }
}
