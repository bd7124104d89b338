// Stand-in for Minecraft 1.21.1: SoundInstance, a sound to be played (the stand-in plays none).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
