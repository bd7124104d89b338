// Stand-in for Minecraft 1.21.1: AABB.
package net.minecraft.world.phys;

public class AABB {
}
