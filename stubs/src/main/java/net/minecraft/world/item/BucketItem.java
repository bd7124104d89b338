// Stand-in for Minecraft 1.21.1: BucketItem.
package net.minecraft.world.item;

public class BucketItem extends Item {
}
