/*
 * Receives decoded server payloads on the client and routes each one to the client-side store,
 * controller or screen it feeds. Most methods either replace the current screen with a new one
 * built from the payload or hand the payload to a static holder. Dialogue and lobby payloads
 * instead reuse an open screen of the matching type, so repeated updates refresh it rather than
 * reopen it. Sigil sync also rebuilds the mod's creative tab so its contents follow the new
 * definitions.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.client.ClientHuntState;
import com.zenvoza.wildhunt.client.ClientSmithyRecipes;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.client.ScreenShake;
import com.zenvoza.wildhunt.client.cinematic.CinematicController;
import com.zenvoza.wildhunt.client.cinematic.CutsceneController;
import com.zenvoza.wildhunt.client.combat.HitFeedbackClient;
import com.zenvoza.wildhunt.client.gui.CompanionScreen;
import com.zenvoza.wildhunt.client.gui.DialogueScreen;
import com.zenvoza.wildhunt.client.gui.GuildScreen;
import com.zenvoza.wildhunt.client.gui.HabitatScreen;
import com.zenvoza.wildhunt.client.gui.HuntResultsScreen;
import com.zenvoza.wildhunt.client.gui.LobbyScreen;
import com.zenvoza.wildhunt.client.gui.MealScreen;
import com.zenvoza.wildhunt.client.gui.NotebookScreen;
import com.zenvoza.wildhunt.client.gui.SmithyScreen;
import com.zenvoza.wildhunt.registry.ModCreativeTabs;
import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.Sigils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

public final class ClientPayloadHandler {

    public static void openGuildScreen(OpenGuildScreenPayload payload) {
        Minecraft.getInstance().setScreen(new GuildScreen(payload));
    }

    public static void updateHuntState(HuntStatePayload payload) {
        ClientHuntState.update(payload);
    }

    public static void updateWeaponState(WeaponStatePayload payload) {
        ClientWeaponState.update(payload);
    }

    public static void updateSmithyRecipes(SmithyRecipesPayload payload) {
        ClientSmithyRecipes.set(payload.recipes());
    }

    /**
     * Copies the received sigil list into an insertion-ordered map keyed by id, so payload order
     * is kept. A later entry with a duplicate id replaces the earlier value but keeps the first
     * one's position.
     */
    public static void sigils(SigilsPayload payload) {
        Map<ResourceLocation, SigilDefinition> defs = new LinkedHashMap<>();
        for (var d : payload.sigils()) {
            defs.put(d.id(), d);
        }
        // Both stores are set before the tab rebuild below, which must see the new definitions.
        Sigils.setDefinitions(defs);
        Sigils.setSockets(payload.sockets());
        // Rebuild the creative tab now that the sigil definitions have changed.
        Minecraft mc = Minecraft.getInstance();
        // With no local player the rebuild is skipped, because its display parameters come from
        // the player's connection features, game-master block permission and registry access.
        if (mc.player != null) {
            ModCreativeTabs.WILDHUNT_TAB.get()
                    .buildContents(new CreativeModeTab.ItemDisplayParameters(
                            mc.player.connection.enabledFeatures(),
                            mc.player.canUseGameMasterBlocks(),
                            mc.player.registryAccess()));
        }
    }

    public static void openCompanionScreen(OpenCompanionScreenPayload payload) {
        Minecraft.getInstance().setScreen(new CompanionScreen(payload));
    }

    public static void openHabitatScreen(OpenHabitatScreenPayload payload) {
        Minecraft.getInstance().setScreen(new HabitatScreen(payload));
    }

    public static void openNotebook(OpenNotebookPayload payload) {
        Minecraft.getInstance().setScreen(new NotebookScreen(payload));
    }

    public static void openMealScreen(OpenMealScreenPayload payload) {
        Minecraft.getInstance().setScreen(new MealScreen(payload));
    }

    public static void openSmithyScreen(OpenSmithyScreenPayload payload) {
        Minecraft.getInstance().setScreen(new SmithyScreen(payload));
    }

    public static void startCinematic(CinematicPayload payload) {
        CinematicController.start(payload.entityId(), payload.ticks());
    }

    public static void openHuntResults(HuntResultsPayload payload) {
        Minecraft.getInstance().setScreen(new HuntResultsScreen(payload));
    }

    public static void screenShake(ScreenShakePayload payload) {
        ScreenShake.add(payload);
    }

    public static void hitFeedback(HitFeedbackPayload payload) {
        HitFeedbackClient.handle(payload);
    }

    public static void dialogue(DialoguePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // A close request dismisses the screen only if it is a DialogueScreen, so a close that
        // arrives after the player has moved to another screen leaves that screen alone.
        if (payload.close()) {
            if (mc.screen instanceof DialogueScreen) mc.setScreen(null);
            return;
        }
        // An open DialogueScreen is updated in place with the next node. Otherwise a new one is
        // opened, replacing whatever screen was showing.
        if (mc.screen instanceof DialogueScreen screen) {
            screen.update(payload);
        } else {
            mc.setScreen(new DialogueScreen(payload));
        }
    }

    public static void lobbies(LobbyListPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // A lobby list refreshes an open LobbyScreen, and opens a new one only from no screen or
        // from the guild screen. In any other screen the payload is ignored, so it cannot
        // interrupt unrelated UI.
        if (mc.screen instanceof LobbyScreen screen) {
            screen.update(payload);
        } else if (mc.screen == null || mc.screen instanceof GuildScreen) {
            mc.setScreen(new LobbyScreen(payload));
        }
    }

    public static void cutscene(CutscenePayload payload) {
        CutsceneController.start(payload);
    }

    /**
     * Private constructor, since the class only holds static handlers.
     */
    private ClientPayloadHandler() {}
}
