// Stand-in for Minecraft 1.21.1: DefaultRandomPos: picks a random standable spot near a mob (optionally away from a point).
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    @Nullable
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, null, false);
    }

    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
        return pick(mob, horizontal, vertical, away, false);
    }

    /** Like getPos, but never a spot in or beside water. */
    @Nullable
    public static Vec3 getLandPos(PathfinderMob mob, int horizontal, int vertical) {
        return pick(mob, horizontal, vertical, null, true);
    }

    @Nullable
    private static Vec3 pick(PathfinderMob mob, int horizontal, int vertical, @Nullable Vec3 away, boolean dry) {
        RandomSource random = mob.getRandom();
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        float bestValue = Float.NEGATIVE_INFINITY;
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.nextInt(2 * horizontal + 1) - horizontal;
            int dy = random.nextInt(2 * vertical + 1) - vertical;
            int dz = random.nextInt(2 * horizontal + 1) - horizontal;
            if (away != null) {
                double ax = mob.getX() - away.x, az = mob.getZ() - away.z;
                if (dx * ax + dz * az < 0.0) {
                    dx = -dx;
                    dz = -dz;
                }
            }
            BlockPos pos = settle(mob.level(), origin.offset(dx, dy, dz), vertical);
            if (pos == null) continue;
            // Minecraft also rejects spots outside the mob's home restriction or with a path-type
            // malus; this stub checks only footing, dryness and direction.
            if (dry && !mob.level().getBlockState(pos).getFluidState().isEmpty()) continue;
            if (away != null && away.distanceToSqr(Vec3.atBottomCenterOf(pos)) <= away.distanceToSqr(mob.position())) continue;
            float value = mob.getWalkTargetValue(pos);
            if (value > bestValue) {
                bestValue = value;
                best = pos;
            }
        }
        return best == null ? null : Vec3.atBottomCenterOf(best);
    }

    /** Moves a spot up out of solid blocks or down onto a floor, within the vertical range. */
    @Nullable
    private static BlockPos settle(Level level, BlockPos pos, int vertical) {
        for (int i = 0; i <= vertical && solid(level, pos); i++) pos = pos.above();
        if (solid(level, pos)) return null;
        for (int i = 0; i <= vertical && !solid(level, pos.below()); i++) pos = pos.below();
        if (!solid(level, pos.below()) || solid(level, pos.above())) return null;
        return pos;
    }

    private static boolean solid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
