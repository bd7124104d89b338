package com.zenvoza.wildhunt.carve;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** A hunter using a carcass or a severed part starts carving it; the client leaves that click to the server. */
@EventBusSubscriber(modid = "wildhunt")
public final class CarveEvents {
    private CarveEvents() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Main hand only, so one click starts one carve.
        if (event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getTarget() instanceof Carvable carvable) || !carvable.isCarcass()) return;
        if (event.getEntity() instanceof ServerPlayer player) carvable.beginCarve(player);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
