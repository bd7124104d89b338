// Stand-in for Minecraft 1.21.1: NodeEvaluator.
package net.minecraft.world.level.pathfinder;

public abstract class NodeEvaluator {
}
