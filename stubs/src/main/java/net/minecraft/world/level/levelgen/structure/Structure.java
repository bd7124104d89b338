// Stand-in for Minecraft 1.21.1: a structure type from the worldgen/structure registry (a key for starts and references; nothing generates them here).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
