// Stand-in for Minecraft 1.21.1: an empty flower pot.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/**
 * Always empty, unlike the game's pot, which is built with the plant it holds.
 */
public class FlowerPotBlock extends Block {
    public static final MapCodec<FlowerPotBlock> CODEC = simpleCodec(FlowerPotBlock::new);

    public FlowerPotBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FlowerPotBlock> codec() { return CODEC; }
}
