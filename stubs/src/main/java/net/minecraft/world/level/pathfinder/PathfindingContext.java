// Stand-in for Minecraft 1.21.1: PathfindingContext: the level and mob a path search reads blocks for.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class PathfindingContext {
    private final Level level;
    private final BlockPos mobPosition;

    public PathfindingContext(Level level, Mob mob) {
        this.level = level;
        this.mobPosition = mob.blockPosition();
    }

    public Level level() { return level; }

    public BlockPos mobPosition() { return mobPosition; }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
