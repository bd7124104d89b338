// Stand-in for Minecraft 1.21.1: PathfindingContext.
package net.minecraft.world.level.pathfinder;

public class PathfindingContext {
}
