// Stand-in for Minecraft 1.21.1: Inventory.
package net.minecraft.world.entity.player;

public class Inventory implements net.minecraft.world.Container {
}
