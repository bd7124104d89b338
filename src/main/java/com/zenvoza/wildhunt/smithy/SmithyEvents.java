/*
 * On each datapack sync, packs the currently loaded smithy recipes into one payload and sends it
 * to every player the event names.
 */
package com.zenvoza.wildhunt.smithy;

import com.zenvoza.wildhunt.network.SmithyRecipesPayload;

import java.util.ArrayList;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "wildhunt")
public final class SmithyEvents {
    private SmithyEvents() {}

    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Copies the live values view into a list once, so every recipient gets the same snapshot.
        SmithyRecipesPayload payload = new SmithyRecipesPayload(new ArrayList<>(SmithyManager.INSTANCE.all()));
        event.getRelevantPlayers().forEach(player ->
                PacketDistributor.sendToPlayer(player, payload));
    }
}
