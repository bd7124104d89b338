// Stand-in for Minecraft 1.21.1: SweetBerryBushBlock.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends Block {
}
