// Stand-in for Minecraft 1.21.1: WallBlock.
package net.minecraft.world.level.block;

public class WallBlock extends Block {
}
