// Stand-in for Minecraft 1.21.1: the block entity of a bee nest (bees are not kept here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
