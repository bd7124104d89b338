// Stand-in for Minecraft 1.21.1: Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
