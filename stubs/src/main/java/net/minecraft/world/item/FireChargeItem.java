// Stand-in for Minecraft 1.21.1: FireChargeItem.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
}
