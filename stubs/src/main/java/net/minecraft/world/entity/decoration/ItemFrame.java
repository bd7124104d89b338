// Stand-in for Minecraft 1.21.1: ItemFrame.
package net.minecraft.world.entity.decoration;

public class ItemFrame extends HangingEntity {
}
