/*
 * Opens the kennel screen for a server player who uses the post with an empty hand. The client
 * only reports the click as handled.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.entity.companion.CompanionService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Where the companion rests; using it opens the kennel screen. */
public class KennelPostBlock extends Block {

    public KennelPostBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer sp) CompanionService.openKennelScreen(sp);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server. Either way the click ends here on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
