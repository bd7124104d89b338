// Stand-in for Minecraft 1.21.1: LanternBlock.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
}
