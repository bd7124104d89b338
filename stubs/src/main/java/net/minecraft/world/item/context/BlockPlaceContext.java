// Stand-in for Minecraft 1.21.1: BlockPlaceContext.
package net.minecraft.world.item.context;

public class BlockPlaceContext extends UseOnContext {
}
