package com.zenvoza.wildhunt.hunt;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * A monster that can be bound to a territory: a center and the cells it covers.
 */
public interface Territorial {
    /**
     * Receives the territory's center separately from the list of cells it covers.
     */
    void setTerritory(BlockPos center, List<BlockPos> cells);
}
