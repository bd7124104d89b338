// Stand-in for Minecraft 1.21.1: ChunkStatus.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
}
