// Stand-in for Minecraft 1.21.1: WalkNodeEvaluator: cells a walking mob can stand in, step up to, drop down to or swim through.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WalkNodeEvaluator extends NodeEvaluator {
    /** Types that have a floor under them (a mob can stand there). */
    private static final Set<PathType> STANDING = EnumSet.of(PathType.WALKABLE, PathType.WATER_BORDER, PathType.DANGER_FIRE,
            PathType.DAMAGE_FIRE, PathType.DANGER_OTHER, PathType.DAMAGE_OTHER, PathType.WALKABLE_DOOR, PathType.DOOR_OPEN,
            PathType.TRAPDOOR, PathType.RAIL, PathType.DAMAGE_CAUTIOUS, PathType.DANGER_TRAPDOOR, PathType.DANGER_POWDER_SNOW);
    /**
     * This stub fixes the fall at three; Minecraft's WalkNodeEvaluator asks
     * mob.getMaxFallDistance(), which can vary by mob and with its state.
     */
    private static final int MAX_FALL = 3;
    private final Map<Long, PathType> cellCache = new HashMap<>();
    private final Map<Long, PathType> mobCache = new HashMap<>();

    @Override
    public void prepare(PathfindingContext context, Mob mob) {
        super.prepare(context, mob);
        cellCache.clear();
        mobCache.clear();
    }

    @Override
    public void done() {
        super.done();
        cellCache.clear();
        mobCache.clear();
    }

    @Override
    public Node getStart() {
        int x = (int) Math.floor(mob.getX() - entityWidth * 0.5 + 0.5);
        int z = (int) Math.floor(mob.getZ() - entityDepth * 0.5 + 0.5);
        // This stub keeps the mob's own height even in mid-air; Minecraft lowers the start to the
        // floor beneath a mob that is not on the ground.
        int y = (int) Math.floor(mob.getY() + 0.01);
        if (mob.isInWater() && canFloat) {
            while (typeOf(x, y + 1, z) == PathType.WATER) y++;
        } else if (isSolid(x, y, z)) {
            y++;
        }
        Node start = new Node(x, y, z);
        start.type = typeOf(x, y, z);
        start.costMalus = Math.max(0.0F, mob.getPathfindingMalus(start.type));
        return start;
    }

    @Override
    public List<Node> getNeighbors(Node node) {
        List<Node> out = new ArrayList<>(8);
        boolean headRoom = mob.getPathfindingMalus(typeOf(node.x, node.y + 1, node.z)) >= 0.0F || typeOf(node.x, node.y + 1, node.z) == PathType.OPEN;
        Node[] straight = new Node[4];
        int i = 0;
        for (Direction d : new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}) {
            Node n = accepted(node.x + d.getStepX(), node.y, node.z + d.getStepZ(), headRoom);
            straight[i++] = n;
            if (n != null) out.add(n);
        }
        int[][] diagonals = {{1, 1, 0, 3}, {-1, 1, 0, 1}, {-1, -1, 2, 1}, {1, -1, 2, 3}};
        for (int[] dg : diagonals) {
            Node a = straight[dg[2]], b = straight[dg[3]];
            // This stub wants both side nodes at the node's own height; Minecraft also accepts a
            // diagonal when they lie lower.
            if (a == null || b == null || a.y != node.y || b.y != node.y) continue;
            Node n = accepted(node.x + dg[0], node.y, node.z + dg[1], false);
            if (n != null && n.y == node.y) out.add(n);
        }
        if (canFloat && node.type == PathType.WATER) {
            PathType above = typeOf(node.x, node.y + 1, node.z);
            if (above == PathType.WATER || STANDING.contains(above) || above == PathType.OPEN) out.add(make(node.x, node.y + 1, node.z, above));
        }
        return out;
    }

    /** The node entered by stepping into column (x, z) from height y: same level, one up, or a short drop. */
    private Node accepted(int x, int y, int z, boolean canStepUp) {
        PathType type = typeOf(x, y, z);
        float malus = mob.getPathfindingMalus(type);
        if (STANDING.contains(type) && malus >= 0.0F) return make(x, y, z, type);
        if (type == PathType.WATER) return canFloat || malus >= 0.0F ? make(x, y, z, type) : null;
        if (malus < 0.0F) {
            if (!canStepUp) return null;
            PathType up = typeOf(x, y + 1, z);
            return STANDING.contains(up) && mob.getPathfindingMalus(up) >= 0.0F ? make(x, y + 1, z, up) : null;
        }
        if (type == PathType.OPEN) {
            for (int drop = 1; drop <= MAX_FALL; drop++) {
                PathType below = typeOf(x, y - drop, z);
                float m = mob.getPathfindingMalus(below);
                if (below == PathType.WATER) return canFloat || m >= 0.0F ? make(x, y - drop, z, below) : null;
                if (STANDING.contains(below)) return m >= 0.0F ? make(x, y - drop, z, below) : null;
                if (m < 0.0F) return null;
            }
        }
        return null;
    }

    /**
     * This stub builds a new Node on every call; Minecraft's NodeEvaluator reuses one cached Node
     * per cell, and PathFinder here makes up for that with its key map.
     */
    private Node make(int x, int y, int z, PathType type) {
        Node n = new Node(x, y, z);
        n.type = type;
        n.costMalus = Math.max(0.0F, mob.getPathfindingMalus(type));
        return n;
    }

    private PathType typeOf(int x, int y, int z) {
        return mobCache.computeIfAbsent(Node.key(x, y, z), k -> getPathTypeOfMob(context, x, y, z, mob));
    }

    private boolean isSolid(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return !context.getBlockState(pos).getCollisionShape(context.level(), pos).isEmpty();
    }

    /** The worst cell type under the mob's whole footprint standing at (x, y, z). */
    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        PathType worst = PathType.OPEN;
        float worstMalus = 0.0F;
        boolean floor = false;
        for (int dy = 0; dy < entityHeight; dy++) {
            for (int dx = 0; dx < entityWidth; dx++) {
                for (int dz = 0; dz < entityDepth; dz++) {
                    PathType t = cellType(context, x + dx, y + dy, z + dz);
                    if (dy == 0 && STANDING.contains(t)) floor = true;
                    if (t == PathType.WALKABLE || t == PathType.OPEN) continue;
                    float m = mob.getPathfindingMalus(t);
                    if (m < 0.0F) return t;
                    if (m >= worstMalus) {
                        worstMalus = m;
                        worst = t;
                    }
                }
            }
        }
        if (worst == PathType.OPEN) return floor ? PathType.WALKABLE : PathType.OPEN;
        return worst;
    }

    private PathType cellType(PathfindingContext context, int x, int y, int z) {
        if (context != this.context) return getPathType(context, x, y, z);
        return cellCache.computeIfAbsent(Node.key(x, y, z), k -> getPathType(context, x, y, z));
    }

    /** The type of a single cell from its block and the block under it. */
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = context.getBlockState(pos);
        if (state.is(Blocks.LAVA)) return PathType.LAVA;
        if (state.is(Blocks.FIRE)) return PathType.DAMAGE_FIRE;
        if (!state.getFluidState().isEmpty()) return PathType.WATER;
        VoxelShape shape = state.getCollisionShape(context.level(), pos);
        if (!shape.isEmpty()) {
            double top = shape.max(Direction.Axis.Y);
            if (top > 1.0) return PathType.FENCE;
            if (top > 0.1875) return PathType.BLOCKED;
            return dangerAround(context, x, y, z);
        }
        BlockPos below = pos.below();
        BlockState under = context.getBlockState(below);
        if (under.is(Blocks.LAVA) || under.is(Blocks.FIRE)) return PathType.DAMAGE_FIRE;
        if (!under.getFluidState().isEmpty() || under.getCollisionShape(context.level(), below).isEmpty()) return PathType.OPEN;
        return dangerAround(context, x, y, z);
    }

    /** A standable cell: WALKABLE, or a danger type when fire or water lies beside it. */
    private static PathType dangerAround(PathfindingContext context, int x, int y, int z) {
        boolean water = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                for (int dy = -1; dy <= 1; dy++) {
                    BlockState s = context.getBlockState(new BlockPos(x + dx, y + dy, z + dz));
                    if (s.is(Blocks.FIRE) || s.is(Blocks.LAVA)) return PathType.DANGER_FIRE;
                    if (dy == 0 && !s.getFluidState().isEmpty()) water = true;
                }
            }
        }
        return water ? PathType.WATER_BORDER : PathType.WALKABLE;
    }
}
