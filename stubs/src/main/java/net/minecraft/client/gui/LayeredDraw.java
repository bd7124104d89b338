// Stand-in for Minecraft 1.21.1: LayeredDraw.
package net.minecraft.client.gui;

public class LayeredDraw {
    public interface Layer {}
}
