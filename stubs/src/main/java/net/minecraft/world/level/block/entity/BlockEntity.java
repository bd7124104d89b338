// Stand-in for Minecraft 1.21.1: extra data attached to one block position (containers and the like).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    protected boolean remove;

    protected BlockEntity(BlockPos pos, BlockState blockState) {
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState blockState) { this.blockState = blockState; }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public void setChanged() {
        // Only marks the chunk unsaved; the game's setChanged also updates comparator output for
        // neighbours unless the block is air.
        if (level != null) level.getChunkAt(worldPosition).setUnsaved(true);
    }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }
}
