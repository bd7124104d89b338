// Stand-in for Minecraft 1.21.1: HangingEntity.
package net.minecraft.world.entity.decoration;

public abstract class HangingEntity extends net.minecraft.world.entity.Entity {
}
