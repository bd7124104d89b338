// Stand-in for Minecraft 1.21.1: BlockTags.
package net.minecraft.tags;

public final class BlockTags {
}
