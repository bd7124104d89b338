// Stand-in for Minecraft 1.21.1: LevelChunk.
package net.minecraft.world.level.chunk;

public class LevelChunk extends ChunkAccess {
}
