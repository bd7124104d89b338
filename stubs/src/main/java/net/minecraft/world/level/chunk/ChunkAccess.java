// Stand-in for Minecraft 1.21.1: ChunkAccess.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
