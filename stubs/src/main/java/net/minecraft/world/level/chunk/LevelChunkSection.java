// Stand-in for Minecraft 1.21.1: LevelChunkSection.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
