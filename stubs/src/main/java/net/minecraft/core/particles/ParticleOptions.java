// Stand-in for Minecraft 1.21.1: ParticleOptions.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
