// Stand-in for Minecraft 1.21.1: BaseFireBlock.
package net.minecraft.world.level.block;

public abstract class BaseFireBlock extends Block {
}
