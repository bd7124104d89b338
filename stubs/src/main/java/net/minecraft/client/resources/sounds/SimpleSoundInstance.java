// Stand-in for Minecraft 1.21.1: SimpleSoundInstance, a plain sound (nothing is played, so nothing of it is kept).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance();
    }
}
