// Stand-in for Minecraft 1.21.1: CandleCakeBlock.
package net.minecraft.world.level.block;

public class CandleCakeBlock extends Block {
}
