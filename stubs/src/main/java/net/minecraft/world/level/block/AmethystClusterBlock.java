// Stand-in for Minecraft 1.21.1: AmethystClusterBlock.
package net.minecraft.world.level.block;

public class AmethystClusterBlock extends Block {
}
