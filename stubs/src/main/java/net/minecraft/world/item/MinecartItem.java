// Stand-in for Minecraft 1.21.1: MinecartItem.
package net.minecraft.world.item;

public class MinecartItem extends Item {
}
