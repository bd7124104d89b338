// Stand-in for Minecraft 1.21.1: ArmorStand.
package net.minecraft.world.entity.decoration;

public class ArmorStand extends net.minecraft.world.entity.LivingEntity {
}
