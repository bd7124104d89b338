// Stand-in for Minecraft 1.21.1: a plain tree: a straight trunk under a rounded crown of leaves, on dirt-like ground.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

public class TreeFeature extends Feature<TreeConfiguration> {
    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        TreeConfiguration config = context.config();
        if (!level.getBlockState(origin.below()).is(BlockTags.DIRT)) return false;
        // Minecraft uses trunk and foliage placers; here baseHeight 4 and heightRandom 2 give a
        // straight trunk 4 to 6 tall.
        int height = config.baseHeight() + random.nextInt(config.heightRandom() + 1);
        if (origin.getY() + height + 2 >= level.getMaxBuildHeight()) return false;
        for (int y = 0; y < height; y++) {
            BlockState there = level.getBlockState(origin.above(y));
            if (!there.isAir() && !there.is(BlockTags.REPLACEABLE_BY_TREES)) return false;
        }
        int r = config.foliageRadius();
        // The crown here is fixed: layers height−2 to height+1, radius r, top r−1 with corners
        // cut, lower corners dropped on coin flips.
        for (int dy = -2; dy <= 1; dy++) {
            int layer = dy == 1 ? r - 1 : r;
            for (int dx = -layer; dx <= layer; dx++) {
                for (int dz = -layer; dz <= layer; dz++) {
                    if (Math.abs(dx) == layer && Math.abs(dz) == layer && (dy == 1 || random.nextBoolean())) continue;
                    BlockPos p = origin.offset(dx, height + dy, dz);
                    BlockState there = level.getBlockState(p);
                    if (there.isAir() || there.is(BlockTags.REPLACEABLE_BY_TREES)) {
                        level.setBlock(p, config.foliageProvider().getState(random, p), Block.UPDATE_ALL);
                    }
                }
            }
        }
        for (int y = 0; y < height; y++) {
            BlockPos p = origin.above(y);
            level.setBlock(p, config.trunkProvider().getState(random, p), Block.UPDATE_ALL);
        }
        return true;
    }
}
