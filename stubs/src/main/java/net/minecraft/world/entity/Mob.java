// Stand-in for Minecraft 1.21.1: Mob.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
