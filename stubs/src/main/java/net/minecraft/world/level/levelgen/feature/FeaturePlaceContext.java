// Stand-in for Minecraft 1.21.1: FeaturePlaceContext.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<FC> {
}
