// Stand-in for Minecraft 1.21.1: HangingEntityItem.
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
}
