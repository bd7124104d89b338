// Stand-in for Minecraft 1.21.1: ParticleType, a registered kind of particle.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
