// Stand-in for Minecraft 1.21.1: ClampedItemPropertyFunction.
package net.minecraft.client.renderer.item;

public interface ClampedItemPropertyFunction {
}
