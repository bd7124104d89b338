// Stand-in for Minecraft 1.21.1: ordinary fire (it neither spreads nor burns out here).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

public class FireBlock extends BaseFireBlock {
    public static final MapCodec<FireBlock> CODEC = simpleCodec(FireBlock::new);

    public FireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends FireBlock> codec() { return CODEC; }
}
