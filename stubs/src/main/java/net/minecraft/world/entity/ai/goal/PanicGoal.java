// Stand-in for Minecraft 1.21.1: PanicGoal.
package net.minecraft.world.entity.ai.goal;

public class PanicGoal extends Goal {
}
