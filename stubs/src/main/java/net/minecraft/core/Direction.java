// Stand-in for Minecraft 1.21.1: Direction.
package net.minecraft.core;

public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;
    public enum Axis { X, Y, Z }
    public enum Plane { HORIZONTAL, VERTICAL }
}
