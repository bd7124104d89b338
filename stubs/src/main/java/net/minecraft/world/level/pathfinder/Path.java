// Stand-in for Minecraft 1.21.1: Path: the nodes from a mob to (or toward) a target, and how far along it the mob is.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() { return reached; }

    public int getNodeCount() { return nodes.size(); }

    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }

    public void advance() { nextNodeIndex++; }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    public BlockPos getTarget() { return target; }

    /** Where an entity of this width stands on the given node. */
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node n = nodes.get(index);
        double half = (int) (entity.getBbWidth() + 1.0F) * 0.5;
        return new Vec3(n.x + half, n.y, n.z + half);
    }

    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }

    public boolean sameAs(@Nullable Path other) {
        if (other == null || other.nodes.size() != nodes.size()) return false;
        for (int i = 0; i < nodes.size(); i++) if (!nodes.get(i).equals(other.nodes.get(i))) return false;
        return true;
    }

    @Override
    public String toString() { return "Path(length:" + nodes.size() + ")"; }
}
