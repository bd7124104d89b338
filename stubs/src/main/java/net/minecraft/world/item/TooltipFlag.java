// Stand-in for Minecraft 1.21.1: TooltipFlag.
package net.minecraft.world.item;

public interface TooltipFlag {
}
