// Stand-in for Minecraft 1.21.1: ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
}
