// Stand-in for Minecraft 1.21.1: FloatGoal.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends Goal {
}
