// Stand-in for Minecraft 1.21.1: a fence gate facing a horizontal direction.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Only FACING is added here, not the game's OPEN, POWERED and IN_WALL.
 */
public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<FenceGateBlock> CODEC = simpleCodec(FenceGateBlock::new);

    public FenceGateBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FenceGateBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
