// Stand-in for Minecraft 1.21.1: CreativeModeTab.
package net.minecraft.world.item;

public class CreativeModeTab {
}
