// Stand-in for Minecraft 1.21.1: keys of the vanilla tree features the mod places, and their plain trunk-and-leaves configurations.
package net.minecraft.data.worldgen.features;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class TreeFeatures {
    public static final ResourceKey<ConfiguredFeature<?, ?>> OAK = key("oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> FANCY_OAK = key("fancy_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> BIRCH = key("birch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SUPER_BIRCH_BEES = key("super_birch_bees");
    public static final ResourceKey<ConfiguredFeature<?, ?>> SPRUCE = key("spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> PINE = key("pine");

    private static final TreeFeature TREE = new TreeFeature();

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Hands each tree feature to the registry being built (the configured_feature registry of the server). */
    public static void bootstrap(BiConsumer<ResourceKey<ConfiguredFeature<?, ?>>, ConfiguredFeature<?, ?>> register) {
        register.accept(OAK, tree(Blocks.OAK_LOG, 4, 2, 2));
        register.accept(FANCY_OAK, tree(Blocks.OAK_LOG, 6, 4, 3));
        register.accept(BIRCH, tree(Blocks.BIRCH_LOG, 5, 2, 2));
        register.accept(SUPER_BIRCH_BEES, tree(Blocks.BIRCH_LOG, 8, 4, 2));
        register.accept(SPRUCE, tree(Blocks.SPRUCE_LOG, 6, 3, 2));
        register.accept(PINE, tree(Blocks.SPRUCE_LOG, 8, 4, 1));
    }

    /**
     * Every tree is a plain log trunk with oak leaves in this stub, unlike Minecraft, where birch
     * and spruce trees get their own leaves and trunk and foliage placers shape each tree.
     */
    private static ConfiguredFeature<?, ?> tree(Block log, int baseHeight, int heightRandom, int foliageRadius) {
        return new ConfiguredFeature<>(TREE, new TreeConfiguration(BlockStateProvider.simple(log.defaultBlockState()),
                BlockStateProvider.simple(Blocks.OAK_LEAVES.defaultBlockState()), baseHeight, heightRandom, foliageRadius));
    }
}
