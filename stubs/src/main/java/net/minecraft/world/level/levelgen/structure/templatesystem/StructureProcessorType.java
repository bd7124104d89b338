// Stand-in for Minecraft 1.21.1: StructureProcessorType.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessorType<P extends StructureProcessor> {
}
