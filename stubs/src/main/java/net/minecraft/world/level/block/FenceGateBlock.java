// Stand-in for Minecraft 1.21.1: FenceGateBlock.
package net.minecraft.world.level.block;

public class FenceGateBlock extends HorizontalDirectionalBlock {
}
