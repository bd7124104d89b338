// Stand-in for Minecraft 1.21.1: ParticleTypes.
package net.minecraft.core.particles;

public class ParticleTypes {
}
