// Stand-in for Minecraft 1.21.1: something world generation places (trees, lakes...).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    public abstract boolean place(FeaturePlaceContext<FC> context);
}
