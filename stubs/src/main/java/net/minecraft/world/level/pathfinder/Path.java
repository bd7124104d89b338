// Stand-in for Minecraft 1.21.1: Path.
package net.minecraft.world.level.pathfinder;

public class Path {
}
