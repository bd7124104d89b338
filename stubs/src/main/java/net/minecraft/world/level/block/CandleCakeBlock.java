// Stand-in for Minecraft 1.21.1: a cake with a candle.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/**
 * Takes no candle block and has no LIT property, unlike the game's CandleCakeBlock.
 */
public class CandleCakeBlock extends Block {
    public static final MapCodec<CandleCakeBlock> CODEC = simpleCodec(CandleCakeBlock::new);

    public CandleCakeBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CandleCakeBlock> codec() { return CODEC; }
}
