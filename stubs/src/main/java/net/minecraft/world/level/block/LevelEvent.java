// Stand-in for Minecraft 1.21.1: ids of the level events sent to clients (sounds and particles).
package net.minecraft.world.level.block;

public class LevelEvent {
    public static final int PARTICLES_DESTROY_BLOCK = 2001;
}
