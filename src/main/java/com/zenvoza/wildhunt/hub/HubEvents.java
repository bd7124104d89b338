/*
 * Routes NeoForge player events to the hub: logins and logouts go to GuildHub.onLogin and
 * onLogout, and a tick handler puts hub players who fall or wander off back at their instance
 * spawn.
 */
package com.zenvoza.wildhunt.hub;

import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "wildhunt")
public final class HubEvents {

    private HubEvents() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GuildHub.onLogin(player);
        }
    }

    /** Keeps players in the hub on their platform: falling or wandering off puts them back at
     *  the instance spawn. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Checks run every 10 ticks for server players in the hub.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.tickCount % 10 != 0
                || !GuildHub.isHub(player.level())) {
            return;
        }
        // Instance is taken from X alone: X 700 gives 700 / 512 ≈ 1.37, index 1.
        int index = (int) Math.round(player.getX() / GuildHub.SPACING);
        BlockPos o = GuildHub.origin(index);
        double dx = player.getX() - o.getX();
        double dz = player.getZ() - o.getZ();
        // Off means below Y 56 or more than 56 blocks from the origin horizontally.
        boolean off = player.getY() < GuildHub.PLATFORM_Y - 8
                || dx * dx + dz * dz > (HubBuilder.RADIUS + 4) * (HubBuilder.RADIUS + 4);
        if (off) {
            HuntingGrounds.teleport(player, player.serverLevel(), GuildHub.spawn(index), 0f);
            // Shown on the action bar, not in chat.
            player.displayClientMessage(Component.translatable("hub.wildhunt.edge")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            GuildHub.onLogout(player);
        }
    }

}
