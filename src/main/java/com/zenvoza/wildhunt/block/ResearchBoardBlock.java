/*
 * Opens the habitat screen when a player uses the board with an empty hand. The server player, the
 * server level and the board's position all go to HabitatService.openScreen.
 */
package com.zenvoza.wildhunt.block;

import com.zenvoza.wildhunt.capture.HabitatService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The habitat's research board; using it opens the habitat screen. */
public class ResearchBoardBlock extends Block {

    public ResearchBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Both casts must hold because openScreen takes the server types. On the client nothing
        // opens, and only the success result is returned.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) HabitatService.openScreen(sp, sl, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
