/*
 * Places a gathering node two blocks east of the player, uses it from the client and reads back
 * the block and the inventory. The tests check that charges run down with each use, that each kind
 * yields its own items, that a shed pile gives its own beast's leavings, and that a node goes when
 * the block under it does. Inventories are cleared before each test so item counts start from
 * zero.
 */
package com.zenvoza.wildhunt.block;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GatheringNodeTest extends HostTest {
    BlockPos at;

    @BeforeEach
    void clear() {
        host.player.getInventory().clearContent();
        at = host.player.blockPosition().offset(2, 0, 0);
    }

    BlockState use(BlockState node) {
        // Flag 3 sends a block update and notifies clients, so the client sees the fresh node
        // before aiming at it.
        host.player.serverLevel().setBlock(at, node, 3);
        return useAgain();
    }

    BlockState useAgain() {
        host.tick();
        host.client.aimAt(at.below(), Direction.UP); // the low node, from above
        host.client.use();
        host.tick();
        return host.player.serverLevel().getBlockState(at);
    }

    @Test
    void aHerbPatchGivesHerbsAndLosesAChargeEachUseTheLastRemovingIt() {
        BlockState patch = ModBlocks.HERB_PATCH.get().defaultBlockState();
        // One use of a fresh patch leaves LEFT at 2 and gives one or two herbs.
        assertEquals(2, use(patch).getValue(GatheringNodeBlock.LEFT));
        int herbs = count(ModItems.WILD_HERB.get());
        assertTrue(herbs >= 1 && herbs <= 2, "herbs: " + herbs);
        // With LEFT at 1, one more use turns the spot to air while still giving herbs.
        assertTrue(use(patch.setValue(GatheringNodeBlock.LEFT, 1)).isAir(), "the last charge removes the patch");
        assertTrue(count(ModItems.WILD_HERB.get()) > herbs);
    }

    @Test
    void eachKindGivesItsOwnItemsAShedPileItsBeastsLeavingsAndANodeFallsWithItsGround() {
        use(ModBlocks.BONE_PILE.get().defaultBlockState());
        assertTrue(count(Items.BONE) >= 2);
        use(ModBlocks.ORE_VEIN.get().defaultBlockState());
        assertTrue(count(Items.RAW_IRON) >= 1);

        var pile = ModBlocks.SHED_PILE.get().defaultBlockState().setValue(ShedPileBlock.LEAVINGS, ShedPileBlock.Leavings.SKARN);
        int bones = count(Items.BONE);
        use(pile);
        useAgain();
        assertTrue(useAgain().isAir(), "three takes empty a pile");
        assertTrue(count(ModItems.SKARN_PELT.get()) + count(Items.BONE) - bones >= 3);
        // Up to twelve more piles are used, stopping at the first pelt.
        for (int i = 0; i < 12 && count(ModItems.SKARN_PELT.get()) == 0; i++) use(pile);
        assertTrue(count(ModItems.SKARN_PELT.get()) > 0, "six in ten takes give the beast's own leavings");
        assertEquals(0, count(ModItems.ASHFANG_SCALE.get()), "and never another beast's");

        var level = host.player.serverLevel();
        level.setBlock(at, ModBlocks.HERB_PATCH.get().defaultBlockState(), 3);
        level.setBlock(at.below(), Blocks.AIR.defaultBlockState(), 3);
        // With flag 3 the neighbour update removes the node at once.
        assertTrue(level.getBlockState(at).isAir(), "a node without ground under it goes");
        // Stone is put back so later tests have ground under the node spot.
        level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
    }
}
