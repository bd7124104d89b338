// Stand-in for Minecraft 1.21.1: Enemy: marks hostile entities.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
