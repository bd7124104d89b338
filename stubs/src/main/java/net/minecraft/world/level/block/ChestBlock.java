// Stand-in for Minecraft 1.21.1: ChestBlock.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
}
