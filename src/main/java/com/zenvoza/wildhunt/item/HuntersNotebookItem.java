/*
 * Opens the species notebook on use: on the server, the player is handed to
 * HabitatService.openNotebook, and both sides report success with the stack left as it was.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.capture.HabitatService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Opens the hunter's notebook of every known species. */
public class HuntersNotebookItem extends Item {

    public HuntersNotebookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the server's copy of the player is a ServerPlayer, so the client's call of use
        // opens nothing here.
        if (player instanceof ServerPlayer sp) HabitatService.openNotebook(sp);
        // sidedSuccess gives SUCCESS on the client, so the arm swings there, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
