// Stand-in for Minecraft 1.21.1: PathfinderMob: a mob that walks paths (walk target preference).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** How much the mob likes standing at pos; strolling prefers higher values. */
    public float getWalkTargetValue(BlockPos pos) { return 0.0F; }

}
