// Stand-in for Minecraft 1.21.1: SoundEvents.
package net.minecraft.sounds;

public class SoundEvents {
}
