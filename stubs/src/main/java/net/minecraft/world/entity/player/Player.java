// Stand-in for Minecraft 1.21.1: Player.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
}
