// Stand-in for Minecraft 1.21.1: ItemProperties.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
