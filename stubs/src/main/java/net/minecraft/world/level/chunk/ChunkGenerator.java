// Stand-in for Minecraft 1.21.1: the chunk generator of a level; the stand-in levels are empty flat worlds with no layers.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
