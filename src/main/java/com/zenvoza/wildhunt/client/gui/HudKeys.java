/*
 * At the end of every client tick, drains the story-panel key's queued presses. Each press inverts
 * ClientConfig.STORY_PANEL, saves the config spec and, when a player exists, shows an on or off
 * notice.
 */
package com.zenvoza.wildhunt.client.gui;

import com.mojang.blaze3d.platform.InputConstants;
import com.zenvoza.wildhunt.ClientConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Client key bindings that toggle HUD settings stored in the client config. */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class HudKeys {
    /** Shows or hides the story panel. */
    public static final KeyMapping TOGGLE_STORY_PANEL = new KeyMapping(
            "key.wildhunt.story_panel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            InputConstants.KEY_J, "key.categories.wildhunt");

    private HudKeys() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // A loop rather than a single check handles several presses queued in one tick; each one
        // toggles and saves, so two presses cancel out.
        while (TOGGLE_STORY_PANEL.consumeClick()) {
            // flip the config flag, save it and tell the player
            boolean shown = !ClientConfig.STORY_PANEL.get();
            ClientConfig.STORY_PANEL.set(shown);
            ClientConfig.SPEC.save();
            // The null check covers ticks with no player, such as on the title screen; passing
            // true shows the notice above the hotbar instead of in chat.
            if (mc.player != null) mc.player.displayClientMessage(
                    Component.translatable(shown ? "hud.wildhunt.story_panel_on"
                            : "hud.wildhunt.story_panel_off")
                            .withStyle(shown ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
        }
    }
}
