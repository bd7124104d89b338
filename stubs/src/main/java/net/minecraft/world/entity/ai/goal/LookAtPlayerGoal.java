// Stand-in for Minecraft 1.21.1: LookAtPlayerGoal.
package net.minecraft.world.entity.ai.goal;

public class LookAtPlayerGoal extends Goal {
}
