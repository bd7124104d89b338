// Stand-in for Minecraft 1.21.1: StructurePoolElement.
package net.minecraft.world.level.levelgen.structure.pools;

public abstract class StructurePoolElement {
}
