// Stand-in for Minecraft 1.21.1: an amethyst cluster or bud growing out of a face (FACING, six ways).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class AmethystClusterBlock extends Block {
    public static final MapCodec<AmethystClusterBlock> CODEC = simpleCodec(AmethystClusterBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    /**
     * Minecraft's constructor and codec also take height and offset.
     */
    public AmethystClusterBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends AmethystClusterBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft also adds WATERLOGGED, absent here.
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }
}
