// Stand-in for Minecraft 1.21.1: TreeFeatures.
package net.minecraft.data.worldgen.features;

public class TreeFeatures {
}
