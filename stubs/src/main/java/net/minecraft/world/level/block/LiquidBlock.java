// Stand-in for Minecraft 1.21.1: a still fluid source block (water, lava) with its fluid state.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(FluidState fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public FluidState fluid() { return fluid; }

    @Override
    protected MapCodec<? extends LiquidBlock> codec() { return MapCodec.unit(() -> new LiquidBlock(fluid, Properties.of())); }
}
