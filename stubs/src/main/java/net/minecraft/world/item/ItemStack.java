// Stand-in for Minecraft 1.21.1: ItemStack.
package net.minecraft.world.item;

public final class ItemStack {
}
