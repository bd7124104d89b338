// Stand-in for Minecraft 1.21.1: a tree's trunk and foliage blocks and its size.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public record TreeConfiguration(BlockStateProvider trunkProvider, BlockStateProvider foliageProvider,
                                int baseHeight, int heightRandom, int foliageRadius) implements FeatureConfiguration {
}
