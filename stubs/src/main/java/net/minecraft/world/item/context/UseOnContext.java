// Stand-in for Minecraft 1.21.1: UseOnContext.
package net.minecraft.world.item.context;

public class UseOnContext {
}
