// Stand-in for Minecraft 1.21.1: FlintAndSteelItem.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
}
