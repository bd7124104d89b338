// Stand-in for Minecraft 1.21.1: Button.
package net.minecraft.client.gui.components;

public class Button extends AbstractWidget {
}
