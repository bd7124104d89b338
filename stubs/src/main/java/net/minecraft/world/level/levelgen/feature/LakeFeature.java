// Stand-in for Minecraft 1.21.1: a small lake: a bowl of fluid dug into solid ground, rimmed with the barrier block.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class LakeFeature extends Feature<LakeFeature.Configuration> {
    @Override
    public boolean place(FeaturePlaceContext<Configuration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        if (!level.getBlockState(origin.below()).isSolid()) return false;
        // Minecraft carves random blobs in a 16x8x16 box; here radius 2 to 4 gives a disc: fluid
        // at dy −1 and 0, barrier on solid rim and floor.
        int radius = 2 + context.random().nextInt(3);
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > radius + 1) continue;
                for (int dy = -2; dy <= 0; dy++) {
                    BlockPos p = origin.offset(dx, dy, dz);
                    if (d <= radius && dy > -2) {
                        level.setBlock(p, context.config().fluid().getState(context.random(), p), Block.UPDATE_CLIENTS);
                    } else if (level.getBlockState(p).isSolid()) {
                        level.setBlock(p, context.config().barrier().getState(context.random(), p), Block.UPDATE_CLIENTS);
                    }
                }
                for (int dy = 1; dy <= 3 && d <= radius; dy++) level.removeBlock(origin.offset(dx, dy, dz), false);
            }
        }
        return true;
    }

    public record Configuration(BlockStateProvider fluid, BlockStateProvider barrier) implements FeatureConfiguration {
    }
}
