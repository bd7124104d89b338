// Stand-in for Minecraft 1.21.1: AgeableMob.
package net.minecraft.world.entity;

public abstract class AgeableMob extends PathfinderMob {
}
