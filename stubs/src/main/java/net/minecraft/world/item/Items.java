// Stand-in for Minecraft 1.21.1: Items.
package net.minecraft.world.item;

public class Items {
}
