// Stand-in for Minecraft 1.21.1: read access to block states and block entities, and ray clipping through block shapes.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    int getHeight();

    int getMinBuildHeight();

    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Walks the block cells the segment crosses, in order, and returns the first shape (or fluid) it hits. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 d = to.subtract(from);
        if (d.lengthSqr() < 1.0E-14) {
            return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to));
        }
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tX = deltaX * (stepX > 0 ? 1.0 - (from.x - x) : from.x - x);
        double tY = deltaY * (stepY > 0 ? 1.0 - (from.y - y) : from.y - y);
        double tZ = deltaZ * (stepZ > 0 ? 1.0 - (from.z - z) : from.z - z);
        // Gives up after 4096 cells and reports a miss even if the segment goes on, while the game
        // walks every cell to the end.
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tX <= tY && tX <= tZ) {
                if (tX > 1.0) break;
                x += stepX;
                tX += deltaX;
            } else if (tY <= tZ) {
                if (tY > 1.0) break;
                y += stepY;
                tY += deltaY;
            } else {
                if (tZ > 1.0) break;
                z += stepZ;
                tZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-d.x, -d.y, -d.z), BlockPos.containing(to));
    }

    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        VoxelShape shape = context.getBlockShape(state, this, pos);
        BlockHitResult best = clipBoxes(shape.toAabbs(), pos, from, to);
        if (context.getFluid().canPick(getFluidState(pos))) {
            // Any pickable fluid counts as a full cube here, while the game clips against the
            // fluid's own shape, whose top follows the fluid height.
            BlockHitResult fluid = clipBoxes(java.util.List.of(new AABB(0, 0, 0, 1, 1, 1)), pos, from, to);
            if (fluid != null && (best == null
                    || from.distanceToSqr(fluid.getLocation()) < from.distanceToSqr(best.getLocation()))) {
                best = fluid;
            }
        }
        return best;
    }

    private static BlockHitResult clipBoxes(Iterable<AABB> boxes, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), pos, true);
            Optional<Vec3> at = box.clip(from, to);
            if (at.isEmpty()) continue;
            double dist = from.distanceToSqr(at.get());
            if (dist < bestDist) {
                bestDist = dist;
                best = new BlockHitResult(at.get(), faceOf(box, at.get()), pos, false);
            }
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 p) {
        double e = 1.0E-7;
        if (Math.abs(p.x - box.minX) < e) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < e) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < e) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < e) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }
}
