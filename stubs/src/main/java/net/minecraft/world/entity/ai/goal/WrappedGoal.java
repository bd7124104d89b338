// Stand-in for Minecraft 1.21.1: WrappedGoal.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
}
