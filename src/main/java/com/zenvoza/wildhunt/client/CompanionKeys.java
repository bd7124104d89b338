package com.zenvoza.wildhunt.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.zenvoza.wildhunt.network.CompanionActionPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Sends {@link CompanionActionPayload} when the {@linkplain #CALL call key}
 * (default {@code V}) is pressed in-game — plain press to call, crouch
 * + press to order a gather. Ignored while a screen is open.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class CompanionKeys {

    public static final KeyMapping CALL = new KeyMapping("key.wildhunt.companion_call",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V, "key.categories.wildhunt");

    private CompanionKeys() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Each press queued since the last tick is taken one at a time, so two quick presses
        // within a tick send two payloads.
        while (CALL.consumeClick()) {
            if (mc.player == null || mc.screen != null) {
                continue; // drain the queue; ignore presses while a screen is open
            }
            // Crouch is read when the queue drains, not when the key went down; crouching during
            // the same tick still counts as a gather.
            CompanionActionPayload.Action action = mc.player.isShiftKeyDown()
                    ? CompanionActionPayload.Action.GATHER
                    : CompanionActionPayload.Action.CALL;
            PacketDistributor.sendToServer(new CompanionActionPayload(action));
        }
    }
}
