// Stand-in for Minecraft 1.21.1: a wall (connections are not modelled).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);

    public WallBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends WallBlock> codec() { return CODEC; }
}
