/*
 * Turns a right-click on the trough with food into a feeding. An item that is not food falls
 * through to the block's ordinary use. Food is passed to HabitatService.feed, on the server only,
 * together with the trough's position.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.capture.HabitatService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The habitat's trough: food put in it feeds a hungry resident, one item a time. */
public class FeedingTroughBlock extends Block {

    public FeedingTroughBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A stack that is not food returns PASS_TO_DEFAULT_BLOCK_INTERACTION, so the game goes on
        // to the block's empty-hand use.
        if (!HabitatService.isFood(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // feed uses up the item it feeds.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) HabitatService.feed(sp, sl, pos, stack);
        // Both sides report success for food, so the item is not used as well. Only the server
        // call actually feeds the resident.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
