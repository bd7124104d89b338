// Stand-in for Minecraft 1.21.1: ItemTransform.
package net.minecraft.client.renderer.block.model;

public class ItemTransform {
}
