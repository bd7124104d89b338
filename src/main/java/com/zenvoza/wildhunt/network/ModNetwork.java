/*
 * Registers the mod's custom packets under network protocol version "1" and wires each one to the
 * code that handles it. Client-bound packets go to ClientPayloadHandler. Server-bound packets
 * first confirm that the sender is a ServerPlayer, then read the action or id from the payload and
 * call the matching service for sigils, lobbies, story, combat, forging, deliveries, meals,
 * companions, habitats, the guild hall or hunts. Every handler wraps its work in enqueueWork, so
 * game state is only touched on the main thread and never on the network thread that decoded the
 * packet.
 */
package com.zenvoza.wildhunt.network;

import com.zenvoza.wildhunt.block.MealStationBlock;
import com.zenvoza.wildhunt.capture.HabitatService;
import com.zenvoza.wildhunt.combat.BowgunCombat;
import com.zenvoza.wildhunt.combat.DualBladesCombat;
import com.zenvoza.wildhunt.combat.GreatSwordCombat;
import com.zenvoza.wildhunt.combat.HunterBowCombat;
import com.zenvoza.wildhunt.combat.HuntingHornCombat;
import com.zenvoza.wildhunt.combat.InsectGlaiveCombat;
import com.zenvoza.wildhunt.combat.LongSwordCombat;
import com.zenvoza.wildhunt.entity.companion.CompanionService;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;
import com.zenvoza.wildhunt.hall.GuildHallService;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.delivery.DeliveryService;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.sigil.SigilService;
import com.zenvoza.wildhunt.smithy.SmithyService;
import com.zenvoza.wildhunt.story.StoryService;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every custom packet when the payload registrar is set up and routes
 * the decoded packets — client-bound ones to {@link ClientPayloadHandler}, server-bound
 * ones to the matching server services, always dispatched onto the main thread.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class ModNetwork {
    /**
     * Only static members exist here, so the private constructor blocks instances.
     */
    private ModNetwork() {}

    /**
     * Runs once when NeoForge posts the payload-handler event. Each payload type is registered
     * here exactly once with its TYPE and STREAM_CODEC. playToClient or playToServer fixes which
     * side decodes the packet and runs the handler.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Network protocol version.
        PayloadRegistrar registrar = event.registrar("1");

        // Client-bound pattern used throughout: the lambda only queues the ClientPayloadHandler
        // call, so screens and client state change on the client main thread in packet arrival
        // order.
        registrar.playToClient(OpenGuildScreenPayload.TYPE, OpenGuildScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openGuildScreen(payload)));

        registrar.playToClient(HuntStatePayload.TYPE, HuntStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.updateHuntState(payload)));

        registrar.playToClient(WeaponStatePayload.TYPE, WeaponStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.updateWeaponState(payload)));

        registrar.playToClient(SmithyRecipesPayload.TYPE, SmithyRecipesPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.updateSmithyRecipes(payload)));

        registrar.playToClient(OpenSmithyScreenPayload.TYPE, OpenSmithyScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openSmithyScreen(payload)));

        registrar.playToClient(SigilsPayload.TYPE, SigilsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.sigils(payload)));

        // Sigil fitting uses gear, socket and bag slot. Unfitting uses only gear and socket, so
        // the bag slot the client sends for UNFIT is never read.
        registrar.playToServer(SigilActionPayload.TYPE, SigilActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The pattern match both filters and binds. When the context player is not a
                    // ServerPlayer, the packet is dropped without any reply.
                    if (context.player() instanceof ServerPlayer player) {
                        switch (payload.action()) {
                            case FIT -> SigilService.fit(player, payload.gear(), payload.socket(), payload.bagSlot());
                            case UNFIT -> SigilService.unfit(player, payload.gear(), payload.socket());
                        }
                    }
                }));

        registrar.playToClient(CinematicPayload.TYPE, CinematicPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.startCinematic(payload)));

        registrar.playToClient(HuntResultsPayload.TYPE, HuntResultsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openHuntResults(payload)));
        registrar.playToClient(ScreenShakePayload.TYPE, ScreenShakePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.screenShake(payload)));
        registrar.playToClient(HitFeedbackPayload.TYPE, HitFeedbackPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.hitFeedback(payload)));

        // Guild Hub — multiplayer lobby.
        registrar.playToClient(LobbyListPayload.TYPE, LobbyListPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.lobbies(payload)));
        // The lobby index is read only for JOIN. LIST, CREATE, LEAVE and RETURN ignore whatever
        // index the client sends.
        registrar.playToServer(LobbyActionPayload.TYPE, LobbyActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Every server-bound handler below starts with the same ServerPlayer check, so
                    // none of the services is ever reached without a server-side player.
                    if (context.player() instanceof ServerPlayer player) {
                        switch (payload.action()) {
                            case LIST -> GuildHub.sendList(player);
                            case CREATE -> GuildHub.create(player);
                            case JOIN -> GuildHub.join(player, payload.index());
                            case LEAVE -> GuildHub.leave(player, true);
                            case RETURN -> GuildHub.returnToWorld(player);
                        }
                    }
                }));

        // Story progress.
        registrar.playToClient(DialoguePayload.TYPE, DialoguePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.dialogue(payload)));
        // Cutscenes have their own client handler, separate from dialogue, though both belong to
        // story progress.
        registrar.playToClient(CutscenePayload.TYPE, CutscenePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.cutscene(payload)));
        // The chosen dialogue, node and option index are passed through unchanged. Any checking of
        // whether that choice is currently valid is left to StoryService.
        registrar.playToServer(DialogueChoicePayload.TYPE, DialogueChoicePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        StoryService.choose(player, payload.dialogue(), payload.node(), payload.index());
                    }
                }));

        // Weapon input is routed by what the player holds in the main hand at the moment the
        // packet is handled on the server, not by anything the client names in the payload.
        registrar.playToServer(WeaponActionPayload.TYPE, WeaponActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // The held item is classified once into six flags, and all four action
                        // cases below reuse those flags.
                        Item held = player.getMainHandItem().getItem();
                        boolean great = held instanceof GreatSwordItem;
                        boolean gg = held instanceof BowgunItem;
                        boolean glaiveWpn = held instanceof InsectGlaiveItem;
                        boolean lsw = held instanceof LongSwordItem;
                        boolean hb = held instanceof HunterBowItem;
                        boolean hhn = held instanceof HuntingHornItem;
                        switch (payload.action()) {
                            // Checks run in a fixed order: horn, bow, long sword, glaive, bowgun,
                            // great sword. Anything else, an empty hand included, falls through to
                            // DualBladesCombat. For example, a player holding a LongSwordItem who
                            // presses special reaches LongSwordCombat.onSpecialPress. If one item
                            // type matched two flags, the earlier check would win.
                            case SPECIAL_PRESS -> {
                                if (hhn) HuntingHornCombat.onSpecialPress(player);
                                else if (hb) HunterBowCombat.onSpecialPress(player);
                                else if (lsw) LongSwordCombat.onSpecialPress(player);
                                else if (glaiveWpn) InsectGlaiveCombat.onSpecialPress(player);
                                else if (gg) BowgunCombat.onSpecialPress(player);
                                else if (great) GreatSwordCombat.onSpecialPress(player);
                                else DualBladesCombat.onSpecialPress(player);
                            }
                            // Release uses the same order as press, so a press and its release
                            // reach the same weapon class, provided the held item has not changed
                            // in between.
                            case SPECIAL_RELEASE -> {
                                if (hhn) HuntingHornCombat.onSpecialRelease(player);
                                else if (hb) HunterBowCombat.onSpecialRelease(player);
                                else if (lsw) LongSwordCombat.onSpecialRelease(player);
                                else if (glaiveWpn) InsectGlaiveCombat.onSpecialRelease(player);
                                else if (gg) BowgunCombat.onSpecialRelease(player);
                                else if (great) GreatSwordCombat.onSpecialRelease(player);
                                else DualBladesCombat.onSpecialRelease(player);
                            }
                            // Attack follows the same dispatch order and the same dual-blades
                            // fallback.
                            case ATTACK -> {
                                if (hhn) HuntingHornCombat.onAttack(player);
                                else if (hb) HunterBowCombat.onAttack(player);
                                else if (lsw) LongSwordCombat.onAttack(player);
                                else if (glaiveWpn) InsectGlaiveCombat.onAttack(player);
                                else if (gg) BowgunCombat.onAttack(player);
                                else if (great) GreatSwordCombat.onAttack(player);
                                else DualBladesCombat.onAttack(player);
                            }
                            // Note cycling exists only for the hunting horn. With any other weapon
                            // held, this action is ignored rather than passed to a fallback.
                            case HORN_NOTE -> { if (hhn) HuntingHornCombat.onCycleNote(player); }
                        }
                    }
                }));

        // The recipe id travels as a string and is parsed on the server.
        registrar.playToServer(SmithyForgePayload.TYPE, SmithyForgePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        // tryParse returns null for malformed text. Such requests are dropped
                        // silently instead of throwing on the main thread.
                        var id = ResourceLocation.tryParse(payload.recipeId());
                        if (id != null) SmithyService.forge(player, id);
                    }
                }));

        // Guild deliveries (accept / abandon / turn-in), then refresh the guild screen.
        registrar.playToServer(DeliveryActionPayload.TYPE, DeliveryActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Delivery ids are parsed the same way as recipe ids.
                    if (context.player() instanceof ServerPlayer player) {
                        var id = ResourceLocation.tryParse(payload.deliveryId());
                        // An unparseable id returns early, which also skips the guild screen
                        // refresh below.
                        if (id == null) return;
                        switch (payload.action()) {
                            case ACCEPT -> DeliveryService.accept(player, id);
                            case ABANDON -> DeliveryService.abandon(player, id);
                            case TURN_IN -> DeliveryService.turnIn(player, id);
                        }
                        // The screen is reopened after any of the three actions, whether or not
                        // the service call changed anything, so the client always gets the current
                        // delivery state.
                        HuntService.openGuildScreen(player);
                    }
                }));

        // Meal station — screen out, serve action in.
        registrar.playToClient(OpenMealScreenPayload.TYPE,
                OpenMealScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openMealScreen(payload)));
        // The block position and meal choice are forwarded as sent. MealStationBlock decides
        // whether that position and meal can be served.
        registrar.playToServer(MealActionPayload.TYPE,
                MealActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        MealStationBlock
                                .serve(player, payload.pos(), payload.meal());
                    }
                }));

        // Companion management — screen out, order actions in.
        registrar.playToClient(OpenCompanionScreenPayload.TYPE,
                OpenCompanionScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openCompanionScreen(payload)));
        // Companion orders map one-to-one onto CompanionService calls.
        registrar.playToServer(CompanionActionPayload.TYPE,
                CompanionActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        switch (payload.action()) {
                            case CALL -> CompanionService.whistle(player);
                            case DISMISS -> CompanionService.dismiss(player);
                            // FOLLOW and STAY share setMode and differ only in the
                            // VargrimEntity.Mode value passed.
                            case FOLLOW -> CompanionService.setMode(player,
                                    VargrimEntity.Mode.FOLLOW);
                            case STAY -> CompanionService.setMode(player,
                                    VargrimEntity.Mode.STAY);
                            case GATHER -> CompanionService.gather(player);
                            case STANCE -> CompanionService.toggleStance(player);
                            // Only EQUIP and UNEQUIP read payload.arg. Every other action ignores
                            // it.
                            case EQUIP -> CompanionService.equip(player, payload.arg());
                            case UNEQUIP -> CompanionService.unequip(player, payload.arg());
                            case REST -> CompanionService.rest(player);
                        }
                    }
                }));

        // Habitats — screen out, assign/store/release actions in.
        registrar.playToClient(
                OpenHabitatScreenPayload.TYPE,
                OpenHabitatScreenPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openHabitatScreen(payload)));
        // Monster notebook.
        registrar.playToClient(OpenNotebookPayload.TYPE,
                OpenNotebookPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.openNotebook(payload)));
        // Assign, store and release all forward the same payload id, and HabitatService interprets
        // it.
        registrar.playToServer(
                HabitatActionPayload.TYPE,
                HabitatActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        switch (payload.action()) {
                            case ASSIGN -> HabitatService
                                    .assign(player, payload.id());
                            case STORE -> HabitatService
                                    .store(player, payload.id());
                            case RELEASE -> HabitatService
                                    .release(player, payload.id());
                        }
                    }
                }));

        // Guild Hall — build on the chosen plot.
        registrar.playToServer(
                HallActionPayload.TYPE,
                HallActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The chosen plot is passed together with the level the client last saw.
                    // GuildHallService receives both values.
                    if (context.player() instanceof ServerPlayer player) {
                        GuildHallService.build(
                                player, payload.plot(), payload.seenLevel());
                    }
                }));

        // huntId is read in two ways: as a resource location for ACCEPT and as a UUID for JOIN.
        // ABANDON ignores it.
        registrar.playToServer(HuntActionPayload.TYPE, HuntActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        switch (payload.action()) {
                            case ACCEPT -> {
                                // A malformed hunt id makes tryParse return null, so nothing is
                                // accepted.
                                var id = ResourceLocation.tryParse(payload.huntId());
                                if (id != null) HuntService.accept(player, id);
                            }
                            case ABANDON -> HuntService.abandon(player);
                            // JOIN expects the text form of a UUID.
                            case JOIN -> {
                                // UUID.fromString throws IllegalArgumentException on bad text, and
                                // the empty catch drops it. Because the try also wraps the call,
                                // an IllegalArgumentException thrown from inside HuntService.join
                                // is swallowed the same way.
                                try {
                                    HuntService.join(player, UUID.fromString(payload.huntId()));
                                } catch (IllegalArgumentException ignored) {}
                            }
                        }
                    }
                }));
    }
}
