// Stand-in for Minecraft 1.21.1: WallSignBlock.
package net.minecraft.world.level.block;

public class WallSignBlock extends Block {
}
