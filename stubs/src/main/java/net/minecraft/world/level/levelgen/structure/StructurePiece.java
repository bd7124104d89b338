// Stand-in for Minecraft 1.21.1: StructurePiece.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
}
