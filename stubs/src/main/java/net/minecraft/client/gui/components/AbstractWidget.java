// Stand-in for Minecraft 1.21.1: AbstractWidget.
package net.minecraft.client.gui.components;

public abstract class AbstractWidget implements Renderable {
}
