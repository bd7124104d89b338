// Stand-in for Minecraft 1.21.1: PoolElementStructurePiece.
package net.minecraft.world.level.levelgen.structure;

public class PoolElementStructurePiece extends StructurePiece {
}
