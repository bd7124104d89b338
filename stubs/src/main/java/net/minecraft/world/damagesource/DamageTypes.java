// Stand-in for Minecraft 1.21.1: DamageTypes.
package net.minecraft.world.damagesource;

public interface DamageTypes {
}
