// Stand-in for Minecraft 1.21.1: PathFinder.
package net.minecraft.world.level.pathfinder;

public class PathFinder {
}
