// Stand-in for Minecraft 1.21.1: BlockParticleOption.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
