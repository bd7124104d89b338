// Stand-in for Minecraft 1.21.1: AvoidEntityGoal.
package net.minecraft.world.entity.ai.goal;

public class AvoidEntityGoal<T extends net.minecraft.world.entity.LivingEntity> extends Goal {
}
