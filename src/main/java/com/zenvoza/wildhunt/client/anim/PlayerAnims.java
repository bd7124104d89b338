/*
 * Keeps one modifier layer per player in the animation library's per-player data under a fixed
 * key, created by the callback that init registers. The play, stop and isPlaying methods look that
 * layer up and swap keyframe clips onto it with an in-out sine fade. A player without the layer
 * makes both play methods return false, makes stop do nothing, and makes isPlaying report false.
 */
package com.zenvoza.wildhunt.client.anim;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the player keyframe animations: one shared modifier layer per player,
 * onto which new clips are faded in.
 */
public final class PlayerAnims {
    /**
     * Key that init uses to store each player's layer and that layer() uses to read it back.
     */
    private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("wildhunt", "weapon_layer");
    /**
     * Order of this layer within each player's animation stack.
     */
    private static final int PRIORITY = 1000;

    private PlayerAnims() {}

    /** Registers the shared layer for every player. */
    public static void init() {
        // Called with a player and its animation stack; each player gets its own new layer, shared
        // only by the weapons that player uses.
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, stack) -> {
            ModifierLayer<IAnimation> layer = new ModifierLayer<>();
            stack.addAnimLayer(PRIORITY, layer);
            PlayerAnimationAccess.getPlayerAssociatedData(player).set(LAYER, layer);
        });
    }

    @SuppressWarnings("unchecked")
    private static @Nullable ModifierLayer<IAnimation> layer(AbstractClientPlayer player) {
        // The value under LAYER is the ModifierLayer that init stored, or null when none was set
        // for this player.
        return (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
    }

    /** {@code wildhunt:<weapon>_<step>}. */
    public static ResourceLocation id(String weapon, String step) {
        // Weapon "long_sword" and step "overhead" give wildhunt:long_sword_overhead, the same key
        // shape BetterCombatAnims uses under another namespace.
        return ResourceLocation.fromNamespaceAndPath("wildhunt", weapon + "_" + step);
    }

    public static boolean exists(String weapon, String step) {
        // True for any registered animation type, while play accepts only a KeyframeAnimation, so
        // this can be true while play still returns false.
        return PlayerAnimationRegistry.getAnimationOptional(id(weapon, step)).isPresent();
    }

    /** Fades {@code wildhunt:<weapon>_<step>} onto the player; false if it isn't registered. */
    public static boolean play(AbstractClientPlayer player, String weapon, String step, int fadeTicks) {
        ModifierLayer<IAnimation> layer = layer(player);
        if (layer == null) return false;
        IPlayable anim = PlayerAnimationRegistry.getAnimationOptional(id(weapon, step)).orElse(null);
        if (anim instanceof KeyframeAnimation keyframes) {
            KeyframeAnimationPlayer playing = new KeyframeAnimationPlayer(keyframes)
                    .setFirstPersonMode(FirstPersonMode.VANILLA);
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(Math.max(1, fadeTicks), Ease.INOUTSINE), playing);
            return true;
        }
        return false;
    }

    /** Fades the given animation onto the player with the given first-person mode. */
    public static boolean play(AbstractClientPlayer player, ResourceLocation animation, int fadeTicks,
            FirstPersonMode firstPerson) {
        ModifierLayer<IAnimation> layer = layer(player);
        if (layer == null) return false;
        if (PlayerAnimationRegistry.getAnimationOptional(animation).orElse(null)
                instanceof KeyframeAnimation keyframes) {
            layer.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(Math.max(1, fadeTicks), Ease.INOUTSINE),
                    new KeyframeAnimationPlayer(keyframes).setFirstPersonMode(firstPerson));
            return true;
        }
        return false;
    }

    /** Fades out the current animation, if any. */
    public static void stop(AbstractClientPlayer player, int fadeTicks) {
        ModifierLayer<IAnimation> layer = layer(player);
        // With nothing playing there is nothing to fade, so no fade is started.
        if (layer == null || layer.getAnimation() == null) return;
        // Fading to null leaves the layer empty once the fade ends.
        layer.replaceAnimationWithFade(
                AbstractFadeModifier.standardFadeIn(Math.max(1, fadeTicks), Ease.INOUTSINE), null);
    }

    /** True while the player's shared layer has an active animation. */
    public static boolean isPlaying(Entity entity) {
        if (entity instanceof AbstractClientPlayer player) {
            ModifierLayer<IAnimation> layer = layer(player);
            // Returns false both for a player without the layer and when the layer's animation is
            // inactive.
            return layer != null && layer.isActive();
        }
        return false;
    }

    /** Resolves an entity id to a client player, or null. */
    public static @Nullable AbstractClientPlayer clientPlayer(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        // Null when no level is loaded, when the id matches no entity, or when the entity is not a
        // client player.
        return mc.level != null && mc.level.getEntity(entityId) instanceof AbstractClientPlayer p ? p : null;
    }
}
