// Stand-in for Minecraft 1.21.1: a cauldron (the stand-in uses it for the empty and the water-filled one).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class CauldronBlock extends AbstractCauldronBlock {
    public static final MapCodec<CauldronBlock> CODEC = simpleCodec(CauldronBlock::new);

    public CauldronBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CauldronBlock> codec() { return CODEC; }
}
