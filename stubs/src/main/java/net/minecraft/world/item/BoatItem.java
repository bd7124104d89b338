// Stand-in for Minecraft 1.21.1: BoatItem.
package net.minecraft.world.item;

public class BoatItem extends Item {
}
