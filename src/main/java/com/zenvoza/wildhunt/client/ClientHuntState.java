/*
 * Keeps the last hunt payload from the server and the client game time when it arrived, so the
 * remaining time can be estimated between syncs by subtracting the local game time that has passed
 * since then.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.network.HuntStatePayload;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Latest hunt snapshot received from the server. */
public final class ClientHuntState {
    @Nullable
    private static HuntStatePayload current;
    private static long receivedAtTick;

    private ClientHuntState() {
    }

    public static void update(HuntStatePayload payload) {
        current = payload;
        // Without a loaded level, 0 is recorded as the arrival time.
        receivedAtTick = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : 0L;
    }

    @Nullable
    public static HuntStatePayload get() {
        return current;
    }

    public static long receivedAt() {
        return receivedAtTick;
    }

    /** Estimated ticks left with local interpolation between syncs. */
    public static long ticksLeftNow() {
        // Returns 0 when nothing has been received yet or when the hunt is inactive.
        if (current == null || !current.active()) return 0;
        // Without a level, the arrival time is used, so no time counts as elapsed.
        long now = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime() : receivedAtTick;
        // For example, 600 ticks left received at game time 1000 gives 500 at time 1100; the
        // result is clamped at 0.
        return Math.max(0, current.ticksLeft() - (now - receivedAtTick));
    }
}
