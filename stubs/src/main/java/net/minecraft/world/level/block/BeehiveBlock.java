// Stand-in for Minecraft 1.21.1: a bee nest or beehive.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlock extends Block implements EntityBlock {
    public static final MapCodec<BeehiveBlock> CODEC = simpleCodec(BeehiveBlock::new);

    /**
     * Lacks Minecraft's FACING and HONEY_LEVEL properties.
     */
    public BeehiveBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BeehiveBlock> codec() { return CODEC; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BeehiveBlockEntity(pos, state); }
}
