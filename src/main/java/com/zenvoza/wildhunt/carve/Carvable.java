package com.zenvoza.wildhunt.carve;

import net.minecraft.server.level.ServerPlayer;

/**
 * Anything a hunter can carve a part off.
 */
public interface Carvable {
    /**
     * Whether a player may carve this now.
     */
    boolean isCarcass();

    /** Start a carve for a player. */
    void beginCarve(ServerPlayer player);
}
