// Stand-in for Minecraft 1.21.1: a fence post (connections are not modelled).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class FenceBlock extends Block {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);

    public FenceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FenceBlock> codec() { return CODEC; }
}
