// Stand-in for Minecraft 1.21.1: PathFinder: A* search over the nodes a NodeEvaluator offers, toward one of several targets.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathFinder {
    private final NodeEvaluator nodeEvaluator;
    private final int maxVisitedNodes;

    public PathFinder(NodeEvaluator nodeEvaluator, int maxVisitedNodes) {
        this.nodeEvaluator = nodeEvaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /** Finds a path to the nearest reachable target, or toward the closest one when none can be reached. */
    @Nullable
    public Path findPath(Level level, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) {
        if (targets.isEmpty()) return null;
        nodeEvaluator.prepare(new PathfindingContext(level), mob);
        try {
            return search(mob, targets, maxRange, accuracy, (int) (maxVisitedNodes * searchDepthMultiplier));
        } finally {
            nodeEvaluator.done();
        }
    }

    private Path search(Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, int maxVisited) {
        Node start = nodeEvaluator.getStart();
        // This stub measures targets from the node shifted by (entityWidth − 1) / 2 on x and z,
        // e.g. 0.5 when entityWidth is 2, and widens the reach test by the same amount;
        // Minecraft's PathFinder compares the node and the target directly.
        double half = (nodeEvaluator.entityWidth - 1) * 0.5;
        Map<Long, Node> known = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Float.compare(a.f, b.f));
        start.g = 0.0F;
        start.h = heuristic(start, targets, half);
        start.f = start.h;
        known.put(start.key(), start);
        open.add(start);
        Node best = start;
        BlockPos reachedTarget = null;
        int visited = 0;
        double range2 = maxRange * (double) maxRange;
        while (!open.isEmpty() && visited < maxVisited) {
            Node current = open.poll();
            if (current.closed) continue;
            current.closed = true;
            visited++;
            BlockPos hit = reached(current, targets, accuracy, half);
            if (hit != null) {
                best = current;
                reachedTarget = hit;
                break;
            }
            if (current.h < best.h || current.h == best.h && current.g < best.g) best = current;
            for (Node next : nodeEvaluator.getNeighbors(current)) {
                double dsx = next.x - start.x, dsy = next.y - start.y, dsz = next.z - start.z;
                if (dsx * dsx + dsy * dsy + dsz * dsz > range2) continue;
                Node existing = known.get(next.key());
                float g = current.g + current.distanceTo(next) + next.costMalus;
                if (existing != null) {
                    if (existing.closed || g >= existing.g) continue;
                    next = existing;
                } else {
                    known.put(next.key(), next);
                    next.h = heuristic(next, targets, half);
                }
                next.g = g;
                next.f = g + next.h;
                next.cameFrom = current;
                open.add(next);
            }
        }
        List<Node> nodes = new ArrayList<>();
        for (Node n = best; n != null; n = n.cameFrom) nodes.add(n);
        Collections.reverse(nodes);
        BlockPos target = reachedTarget != null ? reachedTarget : nearestTarget(best, targets, half);
        return new Path(nodes, target, reachedTarget != null);
    }

    private static float heuristic(Node n, Set<BlockPos> targets, double half) {
        float min = Float.MAX_VALUE;
        for (BlockPos t : targets) min = Math.min(min, (float) dist(n, t, half));
        return min;
    }

    private static double dist(Node n, BlockPos t, double half) {
        double dx = n.x + half - t.getX(), dy = n.y - t.getY(), dz = n.z + half - t.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static BlockPos nearestTarget(Node n, Set<BlockPos> targets, double half) {
        BlockPos best = null;
        double d = Double.MAX_VALUE;
        for (BlockPos t : targets) {
            double dt = dist(n, t, half);
            if (dt < d) {
                d = dt;
                best = t;
            }
        }
        return best;
    }

    @Nullable
    private static BlockPos reached(Node n, Set<BlockPos> targets, int accuracy, double half) {
        for (BlockPos t : targets) {
            double manhattan = Math.abs(n.x + half - t.getX()) + Math.abs(n.y - t.getY()) + Math.abs(n.z + half - t.getZ());
            // A wide mob is there when its centre is within accuracy of the target, give or take its half-width.
            if (manhattan <= accuracy + half) return t;
        }
        return null;
    }
}
