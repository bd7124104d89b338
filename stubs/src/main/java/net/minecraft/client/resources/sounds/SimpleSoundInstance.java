// Stand-in for Minecraft 1.21.1: SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
