/*
 * Delays cutscene callbacks per player with its own server tick counter. schedule stores an
 * absolute due tick, and the post-tick handler runs and removes due entries, dropping entries
 * whose player is removed or disconnected without running them.
 */
package com.zenvoza.wildhunt.story;

import com.zenvoza.wildhunt.WildHunt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Runs scheduled cutscene effects on the server tick; drops entries whose player is gone. */
@EventBusSubscriber(modid = "wildhunt")
public final class StoryEvents {
    private record Pending(ServerPlayer player, long at, Runnable run) {}

    private static final List<Pending> PENDING = new ArrayList<>();
    private static long tick;

    private StoryEvents() {}

    public static void schedule(ServerPlayer player, int delayTicks, Runnable run) {
        // Negative delays clamp to 0. At tick 100 a delay of 20 stores 120, which runs once the
        // counter reaches 120.
        PENDING.add(new Pending(player, tick + Math.max(0, delayTicks), run));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tick++;
        if (PENDING.isEmpty()) {
            return;
        }
        // Iterating a copy lets callbacks schedule more work during the pass; those new entries
        // are checked on later ticks.
        Iterator<Pending> it = new ArrayList<>(PENDING).iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.player.isRemoved() || p.player.hasDisconnected()) {
                PENDING.remove(p);
                continue;
            }
            if (tick >= p.at) {
                PENDING.remove(p);
                // A failing callback is logged so the rest of the pass still runs.
                try {
                    p.run.run();
                } catch (Exception e) {
                    WildHunt.LOGGER.error("Cutscene effect failed", e);
                }
            }
        }
    }
}
