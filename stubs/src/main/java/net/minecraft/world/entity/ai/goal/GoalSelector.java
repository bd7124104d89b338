// Stand-in for Minecraft 1.21.1: GoalSelector.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
