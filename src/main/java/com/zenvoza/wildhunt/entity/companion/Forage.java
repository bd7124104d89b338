package com.zenvoza.wildhunt.entity.companion;

import com.zenvoza.wildhunt.block.GatheringNodeBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What counts as "something worth bringing home".
 *
 * <p>A whitelist: gathering nodes that allow it, mushrooms and ripe sweet
 * berry bushes. Anything else is not gathered.
 */
public final class Forage {
    private Forage() {}

    /** Can this block be stopped for and harvested? */
    public static boolean gatherable(BlockState state) {
        final Block block = state.getBlock();
        if (block instanceof GatheringNodeBlock node) {
            // The node's own setting decides, and the checks below are never reached for nodes.
            return node.companionGatherable();
        }
        if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) {
            return true;
        }
        // Berry bushes only count once there are berries on them.
        return state.is(Blocks.SWEET_BERRY_BUSH) && state.getValue(SweetBerryBushBlock.AGE) >= 2;
    }

    /**
     * Harvests the node, removing or resetting it, and returns what came out.
     *
     * <p>Gathering nodes handle their own harvest; mushrooms are removed and
     * berry bushes are picked back to age 1.
     */
    public static List<ItemStack> take(ServerLevel level, BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        final Block block = state.getBlock();
        // Checked again because the block may have changed since it was chosen. Anything no longer
        // gatherable falls through to the empty list.
        if (block instanceof GatheringNodeBlock node && node.companionGatherable()) {
            return node.take(level, state, pos);
        }
        if (state.is(Blocks.BROWN_MUSHROOM) || state.is(Blocks.RED_MUSHROOM)) {
            // Uses the state read before removal, so the particles show the mushroom rather than
            // air.
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
            level.removeBlock(pos, false);
            // state was captured before removal, so it still tells which mushroom was there.
            return List.of(new ItemStack(
                    state.is(Blocks.BROWN_MUSHROOM) ? Items.BROWN_MUSHROOM : Items.RED_MUSHROOM));
        }
        if (state.is(Blocks.SWEET_BERRY_BUSH) && state.getValue(SweetBerryBushBlock.AGE) >= 2) {
            // Age 2 yields 1 or 2 berries, and age 3 yields 2 or 3.
            final int count = 1 + level.random.nextInt(2)
                    + (state.getValue(SweetBerryBushBlock.AGE) == 3 ? 1 : 0);
            // Pick it, do not uproot it.
            level.setBlock(pos, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
            // Pitch varies between 0.8 and 1.2.
            level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                    SoundSource.BLOCKS, 1.0F, 0.8F + level.random.nextFloat() * 0.4F);
            return List.of(new ItemStack(Items.SWEET_BERRIES, count));
        }
        return List.of();
    }
}
