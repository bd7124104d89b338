// Stand-in for Minecraft 1.21.1: ParticleOptions, the parameters of one particle emission (its type plus type-specific values).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
