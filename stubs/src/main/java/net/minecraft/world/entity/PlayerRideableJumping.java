// Stand-in for Minecraft 1.21.1: PlayerRideableJumping.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
}
