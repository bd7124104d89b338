// Stand-in for Minecraft 1.21.1: PointedDripstoneBlock.
package net.minecraft.world.level.block;

public class PointedDripstoneBlock extends Block {
}
