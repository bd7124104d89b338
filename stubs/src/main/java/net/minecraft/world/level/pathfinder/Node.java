// Stand-in for Minecraft 1.21.1: Node: one cell of a path, with its search costs and the node it was reached from.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x, y, z;
    public float g, h, f;
    public float costMalus;
    public Node cameFrom;
    public boolean closed;
    public PathType type = PathType.BLOCKED;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    public float distanceTo(Node other) { return distanceTo(other.x, other.y, other.z); }

    public float distanceTo(double ox, double oy, double oz) {
        double dx = ox - x, dy = oy - y, dz = oz - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Unlike Minecraft's Node, which keys a cell by an int from createHash, this stub packs the
     * cell into a long.
     */
    public static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public long key() { return key(x, y, z); }

    @Override
    public boolean equals(Object o) { return o instanceof Node n && n.x == x && n.y == y && n.z == z; }

    @Override
    public int hashCode() { return Long.hashCode(key()); }

    @Override
    public String toString() { return "Node{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
