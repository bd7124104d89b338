// Stand-in for Minecraft 1.21.1: LeavesBlock.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
}
