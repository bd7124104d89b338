// Stand-in for Minecraft 1.21.1: Renderable.
package net.minecraft.client.gui.components;

public interface Renderable {
}
