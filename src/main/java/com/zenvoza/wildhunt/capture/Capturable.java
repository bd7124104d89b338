package com.zenvoza.wildhunt.capture;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Trap and capture state carried by entities that can be caught.
 */
public interface Capturable {

    boolean canBeTrapped();

    /** Traps the entity at the given stand position for the given number of ticks. */
    void trap(net.minecraft.core.BlockPos stand, int despawnAfterTicks);

    boolean isTrapped();

    boolean isCapturable();

    /**
     * The player argument may be null, so implementations must handle a tranq with no player.
     */
    void tranq(@Nullable ServerPlayer player);
}
