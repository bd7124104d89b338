/*
 * Registers the mod's client-side visuals with NeoForge's client registration events: entity
 * renderers, player render layers, item model properties, the Sigil tint, key mappings, HUD layers
 * and per-item client extensions. Each static handler is called once when its event fires, and
 * none calls another. Client setup also starts the player-animation hook and defers item-property
 * registration to the main thread. The compass property reads ClientHuntState each time it is
 * evaluated, so the needle follows whatever hunt state was last stored there.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.client.anim.PlayerAnims;
import com.zenvoza.wildhunt.client.combat.BowgunClientExtensions;
import com.zenvoza.wildhunt.client.combat.DualBladesClientExtensions;
import com.zenvoza.wildhunt.client.combat.GreatSwordClientExtensions;
import com.zenvoza.wildhunt.client.combat.GreatSwordHandLayer;
import com.zenvoza.wildhunt.client.combat.HitFeedbackClient;
import com.zenvoza.wildhunt.client.combat.HornKeys;
import com.zenvoza.wildhunt.client.combat.HunterBowClientExtensions;
import com.zenvoza.wildhunt.client.combat.HuntingHornClientExtensions;
import com.zenvoza.wildhunt.client.combat.InsectGlaiveClientExtensions;
import com.zenvoza.wildhunt.client.combat.LongSwordClientExtensions;
import com.zenvoza.wildhunt.client.combat.OffhandBladeLayer;
import com.zenvoza.wildhunt.client.gui.DemonGaugeLayer;
import com.zenvoza.wildhunt.client.gui.HudKeys;
import com.zenvoza.wildhunt.client.gui.HuntHudLayer;
import com.zenvoza.wildhunt.client.renderer.AshfangRenderer;
import com.zenvoza.wildhunt.client.renderer.FaunaRenderer;
import com.zenvoza.wildhunt.client.renderer.GuildChefRenderer;
import com.zenvoza.wildhunt.client.renderer.GuildReceptionistRenderer;
import com.zenvoza.wildhunt.client.renderer.IceArrowRenderer;
import com.zenvoza.wildhunt.client.renderer.KharzulRenderer;
import com.zenvoza.wildhunt.client.renderer.KinsectRenderer;
import com.zenvoza.wildhunt.client.renderer.MaegrothRenderer;
import com.zenvoza.wildhunt.client.renderer.SeveredPartRenderer;
import com.zenvoza.wildhunt.client.renderer.SkarnRenderer;
import com.zenvoza.wildhunt.client.renderer.SmithyGeoRenderer;
import com.zenvoza.wildhunt.client.renderer.VargrimRenderer;
import com.zenvoza.wildhunt.client.renderer.VorrathRenderer;
import com.zenvoza.wildhunt.network.HuntStatePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.sigil.SigilDefinition;
import com.zenvoza.wildhunt.sigil.Sigils;

import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * With value = Dist.CLIENT this subscriber is only registered on the physical client, so a
 * dedicated server never loads these renderer and GUI classes.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class WildHuntClient {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private WildHuntClient() {
    }

    /**
     * Each .get() resolves a deferred entity type, so these registries must already be filled when
     * this event fires.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Bosses.
        event.registerEntityRenderer(ModEntities.ASHFANG.get(), AshfangRenderer::new);
        event.registerEntityRenderer(ModEntities.SKARN.get(), SkarnRenderer::new);
        event.registerEntityRenderer(ModEntities.VORRATH.get(), VorrathRenderer::new);
        event.registerEntityRenderer(ModEntities.MAEGROTH.get(), MaegrothRenderer::new);
        event.registerEntityRenderer(ModEntities.KHARZUL.get(), KharzulRenderer::new);
        // NPCs.
        event.registerEntityRenderer(ModEntities.GUILD_RECEPTIONIST.get(), GuildReceptionistRenderer::new);
        event.registerEntityRenderer(ModEntities.GUILD_CHEF.get(), GuildChefRenderer::new);
        event.registerEntityRenderer(ModEntities.SMITHY.get(), SmithyGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.VARGRIM.get(), VargrimRenderer::new);
        // The training dummy uses the stock armor-stand renderer.
        event.registerEntityRenderer(ModEntities.TRAINING_DUMMY.get(), ArmorStandRenderer::new);
        // Projectiles.
        event.registerEntityRenderer(ModEntities.ASHFANG_FIREBALL.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 2.2f, true)); // scaled up and full-bright
        // The single-argument constructor uses the vanilla defaults of scale 1.0 and no
        // full-bright lighting.
        event.registerEntityRenderer(ModEntities.TRANQ_BOMB.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.ICE_ARROW.get(), IceArrowRenderer::new);
        // Drawn 40% larger than the default scale and lit by world light, not full-bright.
        event.registerEntityRenderer(ModEntities.CLUSTER_SHELL.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.4f, false));
        // Drawn 20% larger than default and lit by world light.
        event.registerEntityRenderer(ModEntities.STICKY_SHELL.get(),
                ctx -> new ThrownItemRenderer<>(ctx, 1.2f, false));
        // Severed parts.
        event.registerEntityRenderer(ModEntities.SEVERED_PART.get(), SeveredPartRenderer::new);
        // Kinsect.
        event.registerEntityRenderer(ModEntities.KINSECT.get(), KinsectRenderer::new);
        // Small fauna share one renderer, keyed by species name.
        event.registerEntityRenderer(ModEntities.DUSKHARE.get(), ctx -> new FaunaRenderer<>(ctx, "duskhare", 0.5f));
        // Same FaunaRenderer class as the line above, with a different species key and a float
        // passed through unchanged.
        event.registerEntityRenderer(ModEntities.BRISTLEBACK.get(), ctx -> new FaunaRenderer<>(ctx, "bristleback", 0.8f));
        event.registerEntityRenderer(ModEntities.MOORHORN.get(), ctx -> new FaunaRenderer<>(ctx, "moorhorn", 1.6f));
    }

    /**
     * PlayerAnims.init runs directly on this event, while both ItemProperties.register calls go
     * through enqueueWork because that vanilla registry is not meant to be written from the
     * parallel setup threads.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Hooks the shared player-animation layer.
        PlayerAnims.init();
        // The Hunter's Compass "angle" property: points the needle at the active hunt's
        // compass target; with no target the needle spins.
        event.enqueueWork(() -> ItemProperties.register(ModItems.HUNTER_COMPASS.get(),
                ResourceLocation.withDefaultNamespace("angle"),
                new CompassItemPropertyFunction((level, stack, entity) -> {
                    // Runs each time the compass model is resolved, so it reads the latest stored
                    // hunt state instead of a copy taken at setup.
                    HuntStatePayload s = ClientHuntState.get();
                    // Returning null is how CompassItemPropertyFunction is told there is no
                    // target.
                    if (s == null || !s.active() || !s.hasCompassTarget()) return null;
                    // The packed long is decoded with BlockPos.of, and the dimension is taken from
                    // the level the compass is in, so the needle points at those coordinates in
                    // the holder's current dimension.
                    return GlobalPos.of(level.dimension(), BlockPos.of(s.compassTarget()));
                })));
        // The Sigil "grade" property: grade / 4, grade 1 when the stack has no definition.
        event.enqueueWork(() -> ItemProperties.register(ModItems.SIGIL.get(),
                ResourceLocation.fromNamespaceAndPath("wildhunt", "grade"),
                (stack, level, entity, seed) -> {
                    // Sigils.of may return null, for example for a stack without a definition.
                    SigilDefinition def = Sigils.of(stack);
                    // Grade 3 gives 3 / 4f = 0.75, grade 4 gives 1.0, and a missing definition
                    // gives 1 / 4f = 0.25; model overrides compare against these fractions.
                    return (def == null ? 1 : def.grade()) / 4f;
                }));
    }

    // Tints layer 0 of the Sigil with its definition's colour, grey when it has none.
    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, layer) -> {
            // Opaque white multiplies the texture by 1, so those layers keep their own colours.
            if (layer != 0) return 0xFFFFFFFF; // other layers stay untinted
            SigilDefinition def = Sigils.of(stack);
            // OR-ing in 0xFF000000 forces full alpha, so a colour of 0x3366CC becomes 0xFF3366CC
            // and the fallback grey becomes 0xFF8A8A8A.
            return 0xFF000000 | (def == null ? 0x8A8A8A : def.color());
        }, ModItems.SIGIL.get());
    }

    /** The mod's keys; each is only read once registered here. */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The mappings are static fields owned by other classes; registering them puts them in the
        // controls screen and lets their saved bindings load.
        event.register(CompanionKeys.CALL);
        event.register(HornKeys.NEXT_NOTE);
        event.register(HitFeedbackClient.TOGGLE_NUMBERS);
        event.register(HudKeys.TOGGLE_STORY_PANEL);
    }

    // The hunt HUD sits above the boss bars.
    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // registerAbove draws the layer right after the named vanilla layer, so it appears on top
        // of it; each layer id must be unique.
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY,
                ResourceLocation.fromNamespaceAndPath("wildhunt", "hunt_hud"),
                new HuntHudLayer());
        // The demon gauge sits above the hotbar.
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("wildhunt", "demon_gauge"),
                new DemonGaugeLayer());
    }

    // Adds the weapon layers to every player skin renderer (slim and wide).
    @SuppressWarnings({"unchecked", "rawtypes"})
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // getSkins lists the player model types, and getSkin can return null for a type with no
        // renderer, so that case is skipped.
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer playerRenderer = event.getSkin(skin);
            if (playerRenderer != null) {
                // Layers added here render after the renderer's existing layers, in the order they
                // are added.
                playerRenderer.addLayer(new OffhandBladeLayer(playerRenderer));
                playerRenderer.addLayer(new GreatSwordHandLayer(playerRenderer));
            }
        }
    }

    // Binds the client item extensions to the mod's weapons.
    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Each call binds one shared extension instance to every item listed; an item left out of
        // these lists gets no extension from this handler.
        event.registerItem(DualBladesClientExtensions.INSTANCE,
                ModItems.DUAL_BLADES_IRON.get(), ModItems.DUAL_BLADES_STEEL.get(),
                ModItems.DUAL_BLADES_ASHFANG.get(), ModItems.DUAL_BLADES_ASHFANG_PLUS.get(),
                ModItems.DUAL_BLADES_SKARN.get(), ModItems.DUAL_BLADES_VORRATH.get());
        event.registerItem(InsectGlaiveClientExtensions.INSTANCE,
                ModItems.INSECT_GLAIVE_VORRATH.get());
        event.registerItem(LongSwordClientExtensions.INSTANCE,
                ModItems.LONG_SWORD_VORRATH.get());
        event.registerItem(HunterBowClientExtensions.INSTANCE,
                ModItems.BOW_MAEGROTH.get());
        event.registerItem(HuntingHornClientExtensions.INSTANCE,
                ModItems.HUNTING_HORN_SKARN.get());
        event.registerItem(GreatSwordClientExtensions.INSTANCE,
                ModItems.GREAT_SWORD_IRON.get(), ModItems.GREAT_SWORD_STEEL.get(),
                ModItems.GREAT_SWORD_ASHFANG.get(), ModItems.GREAT_SWORD_ASHFANG_PLUS.get());
        event.registerItem(BowgunClientExtensions.INSTANCE,
                ModItems.HEAVY_BOWGUN_IRON.get(), ModItems.HEAVY_BOWGUN_STEEL.get(),
                ModItems.HEAVY_BOWGUN_ASHFANG.get(), ModItems.HEAVY_BOWGUN_ASHFANG_PLUS.get());
    }
}
