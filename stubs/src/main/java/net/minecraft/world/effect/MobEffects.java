// Stand-in for Minecraft 1.21.1: MobEffects.
package net.minecraft.world.effect;

public final class MobEffects {
}
