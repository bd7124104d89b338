// Stand-in for Minecraft 1.21.1: SinglePoolElement.
package net.minecraft.world.level.levelgen.structure.pools;

public class SinglePoolElement extends StructurePoolElement {
}
