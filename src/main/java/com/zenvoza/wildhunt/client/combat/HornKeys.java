package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.platform.InputConstants;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.network.WeaponActionPayload;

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
 * While a horn is held, the note key asks the server to advance to the next
 * note.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class HornKeys {

    /** Next-note key for the held hunting horn (default N). */
    public static final KeyMapping NEXT_NOTE = new KeyMapping("key.wildhunt.horn_note",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N, "key.categories.wildhunt");

    private HornKeys() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        // Nothing is sent without a player or while a screen is open.
        if (mc.player == null || mc.screen != null) return;
        boolean horn = mc.player.getMainHandItem().getItem() instanceof HuntingHornItem;
        // One packet per queued click while a horn is held; clicks made without one are dropped.
        // The note itself advances on the server.
        while (NEXT_NOTE.consumeClick()) {
            if (horn) PacketDistributor.sendToServer(
                    new WeaponActionPayload(WeaponActionPayload.Action.HORN_NOTE));
        }
    }
}
