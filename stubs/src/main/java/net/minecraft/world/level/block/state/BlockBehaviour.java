// Stand-in for Minecraft 1.21.1: BlockBehaviour.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {}
}
