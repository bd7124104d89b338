package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Tended garden soil that can regrow a herb patch above it.
 */
public class GardenSoilBlock extends Block {

    public GardenSoilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Put a herb patch above the soil. Only on air: anything already there is left alone. */
    public static boolean regrow(ServerLevel level, BlockPos soil) {
        BlockPos above = soil.above();
        // Returns false when anything, even a plant, already fills the spot, so callers can tell a
        // regrowth from a blocked one.
        if (!level.getBlockState(above).isAir()) return false;
        level.setBlock(above, ModBlocks.HERB_PATCH.get().defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }
}
