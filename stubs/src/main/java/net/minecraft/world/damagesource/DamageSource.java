// Stand-in for Minecraft 1.21.1: DamageSource.
package net.minecraft.world.damagesource;

public class DamageSource {
}
