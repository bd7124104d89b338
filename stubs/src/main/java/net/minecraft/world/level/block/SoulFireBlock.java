// Stand-in for Minecraft 1.21.1: blue fire over soul sand and soul soil.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class SoulFireBlock extends BaseFireBlock {
    public static final MapCodec<SoulFireBlock> CODEC = simpleCodec(SoulFireBlock::new);

    public SoulFireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends SoulFireBlock> codec() { return CODEC; }
}
