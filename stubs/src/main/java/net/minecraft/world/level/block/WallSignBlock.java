// Stand-in for Minecraft 1.21.1: a sign on a wall, facing away from it.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class WallSignBlock extends Block {
    public static final MapCodec<WallSignBlock> CODEC = simpleCodec(WallSignBlock::new);

    public WallSignBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends WallSignBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only facing is registered here; the game's wall sign also has a WATERLOGGED property.
        builder.add(HorizontalDirectionalBlock.FACING);
    }
}
