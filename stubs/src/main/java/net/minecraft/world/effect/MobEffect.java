// Stand-in for Minecraft 1.21.1: MobEffect.
package net.minecraft.world.effect;

public class MobEffect {
}
