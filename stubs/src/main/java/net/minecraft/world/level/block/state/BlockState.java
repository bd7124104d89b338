// Stand-in for Minecraft 1.21.1: BlockState.
package net.minecraft.world.level.block.state;

public class BlockState {
}
