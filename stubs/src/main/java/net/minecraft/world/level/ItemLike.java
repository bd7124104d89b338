// Stand-in for Minecraft 1.21.1: ItemLike.
package net.minecraft.world.level;

public interface ItemLike {
}
