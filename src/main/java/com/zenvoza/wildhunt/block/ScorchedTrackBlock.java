/*
 * Passes an empty-hand use of the track to HuntService.investigateTrack, with the server player
 * and the track's position. On the client it only reports success.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.hunt.HuntService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Scorched ground a hunted monster left behind; reading it points the hunter on. */
public class ScorchedTrackBlock extends Block {

    public ScorchedTrackBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Runs on every click, on the server only. Each player who reads the same track triggers a
        // separate call.
        if (player instanceof ServerPlayer sp) HuntService.investigateTrack(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
