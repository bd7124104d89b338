// Stand-in for playerAnimator 2: each client player's animation stack (built on first use, when REGISTER_ANIMATION_EVENT fires for it) and its id-keyed data.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.impl.event.Event;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class PlayerAnimationAccess {
    @FunctionalInterface
    public interface AnimationRegister {
        void registerAnimation(AbstractClientPlayer player, AnimationStack animationStack);
    }

    public static final Event<AnimationRegister> REGISTER_ANIMATION_EVENT = new Event<>();

    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> PLAYERS = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        return data(player).stack;
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return data(player);
    }

    private static PlayerAssociatedAnimationData data(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data = PLAYERS.get(player);
        // Builds the stack and fires REGISTER_ANIMATION_EVENT on the first lookup for a player,
        // whereas playerAnimator fires it while the client player is being constructed, whether or
        // not anyone asks.
        if (data == null) {
            data = new PlayerAssociatedAnimationData();
            PLAYERS.put(player, data);
            for (AnimationRegister listener : REGISTER_ANIMATION_EVENT.getListeners()) {
                listener.registerAnimation(player, data.stack);
            }
        }
        return data;
    }

    public static final class PlayerAssociatedAnimationData {
        private final AnimationStack stack = new AnimationStack();
        private final Map<ResourceLocation, IAnimation> byId = new HashMap<>();

        @Nullable
        public IAnimation get(ResourceLocation id) {
            return byId.get(id);
        }

        public void set(ResourceLocation id, @Nullable IAnimation animation) {
            if (animation == null) byId.remove(id);
            else byId.put(id, animation);
        }
    }
}
