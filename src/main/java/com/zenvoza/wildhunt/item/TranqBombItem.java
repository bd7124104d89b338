/*
 * Throws a tranquilizer bomb on use: the server creates a TranqBombEntity owned by the player,
 * aims it along the player's look and adds it to the level, while both sides take one bomb from
 * the held stack.
 */
package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.entity.projectile.TranqBombEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Thrown on use; the bomb's burst tranquilizes what it lands among. */
public class TranqBombItem extends Item {

    public TranqBombItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server spawns the bomb; the level sends it to clients, so a second client-side
        // copy would be a ghost.
        if (!level.isClientSide) {
            TranqBombEntity bomb = new TranqBombEntity(level, player);
            // Uses the player's pitch and yaw with no extra tilt, a speed of 1.2 and an inaccuracy
            // of 1.0.
            bomb.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 1.2F, 1.0F);
            level.addFreshEntity(bomb);
        }
        // Creative players keep the bomb.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
