// Stand-in for Minecraft 1.21.1: RandomStrollGoal.
package net.minecraft.world.entity.ai.goal;

public class RandomStrollGoal extends Goal {
}
