// Stand-in for Minecraft 1.21.1: DamageType: a kind of damage (death message id and hunger cost), loaded into the damage type registry.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
