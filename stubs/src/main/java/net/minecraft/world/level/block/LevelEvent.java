// Stand-in for Minecraft 1.21.1: LevelEvent.
package net.minecraft.world.level.block;

public class LevelEvent {
}
