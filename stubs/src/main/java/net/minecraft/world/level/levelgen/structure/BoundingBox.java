// Stand-in for Minecraft 1.21.1: BoundingBox.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
