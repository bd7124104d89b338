/*
 * Holds capturable monsters that stand inside the pit. Each time the game reports an entity
 * inside, the server passes a willing Capturable to trap, with this block's position.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.capture.Capturable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A pit that holds a capturable monster walking into it. */
public class PitfallTrapBlock extends Block {

    /** How long a monster stays held: 15 seconds. */
    private static final int TRAP_TICKS = 300;

    public PitfallTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // canBeTrapped is checked on every call, so the monster itself decides whether another
        // trap call happens.
        if (!level.isClientSide && entity instanceof Capturable monster && monster.canBeTrapped()) {
            monster.trap(pos, TRAP_TICKS);
        }
    }
}
