// Stand-in for Minecraft 1.21.1: ConfiguredFeature.
package net.minecraft.world.level.levelgen.feature;

public record ConfiguredFeature<FC, F>(F feature, FC config) {
}
