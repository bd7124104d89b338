// Stand-in for Minecraft 1.21.1: AbstractCauldronBlock.
package net.minecraft.world.level.block;

public abstract class AbstractCauldronBlock extends Block {
}
