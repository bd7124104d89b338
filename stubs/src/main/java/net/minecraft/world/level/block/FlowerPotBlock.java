// Stand-in for Minecraft 1.21.1: FlowerPotBlock.
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
}
