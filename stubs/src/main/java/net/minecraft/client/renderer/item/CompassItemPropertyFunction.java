// Stand-in for Minecraft 1.21.1: CompassItemPropertyFunction.
package net.minecraft.client.renderer.item;

public class CompassItemPropertyFunction implements ClampedItemPropertyFunction {
}
