/*
 * Keeps a WeaponState per entity id on the client and creates one the first time an id is asked
 * for. update merges server payloads, and when the step or demon mode changes, it picks an
 * animation from the held weapon's class and the step number. tick has to run every client tick.
 * It clears everything when there is no level, drops states whose entity is gone, resets a state
 * when the main-hand item changes, and then advances each state with a limit chosen per weapon.
 * predictAttack moves the local player's combo forward before the server confirms it.
 */
package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.client.anim.BetterCombatAnims;
import com.zenvoza.wildhunt.client.anim.PlayerAnims;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.network.WeaponStatePayload;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Client-side mirror of every known entity's WeaponState, own player
 * included. Updated from WeaponStatePayload; everything else ticks locally.
 */
public final class ClientWeaponState {
    private static final Map<Integer, WeaponState> STATES = new HashMap<>();

    /** Client-only shadow of each entity's held item, for switch resets. */
    private static final Map<Integer, Item> HELD = new HashMap<>();

    private ClientWeaponState() {
    }

    public static void update(WeaponStatePayload p) {
        // Values from before the merge are kept so an animation plays only when the step or demon
        // mode actually changes, not on every sync.
        WeaponState s = STATES.computeIfAbsent(p.entityId(), id -> new WeaponState());
        int before = s.step;
        boolean aimBefore = s.demonMode;
        s.applyServer(p.step(), p.stepTick(), p.demonMode(), p.gauge());
        if (before != s.step || aimBefore != s.demonMode) {
            onStepChanged(p.entityId(), s);
        }
    }

    /** Plays the animation matching the held weapon and current step. */
    private static void onStepChanged(int entityId, WeaponState s) {
        // Ids that do not resolve to a client player get no animation, but their state is still
        // kept.
        AbstractClientPlayer player = PlayerAnims.clientPlayer(entityId);
        if (player == null) return;
        // The animation is chosen by the item held at the moment of the change, not by anything
        // stored in the state.
        Item held = player.getMainHandItem().getItem();
        String weapon, step;
        if (held instanceof GreatSwordItem) {
            weapon = "great_sword";
            step = switch (s.step) {
                case 1 -> "overhead";
                case 2 -> "wide";
                case 3 -> "charge";
                case 4 -> "charged";
                case 5 -> "tackle";
                default -> "idle";
            };
        } else if (held instanceof BowgunItem) {
            weapon = "bowgun";
            step = switch (s.step) {
                case 1 -> "fire";
                case 2 -> "reload";
                case 3 -> "switch";
                // For the bowgun, step 0 in demon mode maps to "aim" rather than "idle".
                default -> s.demonMode ? "aim" : "idle";
            };
        } else if (held instanceof HuntingHornItem) {
            weapon = "hunting_horn";
            step = switch (s.step) {
                case 1 -> "swing";
                case 2 -> "backswing";
                case 3 -> "slam";
                case 4 -> "recital";
                case 5 -> "encore";
                default -> "idle";
            };
        } else if (held instanceof HunterBowItem) {
            weapon = "bow";
            step = switch (s.step) {
                case 1 -> "draw";
                case 2 -> "rapid";
                case 3 -> "power";
                case 4 -> "arc";
                case 5 -> "piercer";
                default -> "idle";
            };
        } else if (held instanceof LongSwordItem) {
            weapon = "long_sword";
            step = switch (s.step) {
                case 1 -> "overhead";
                case 2 -> "thrust";
                case 3 -> "rising";
                case 4 -> "spirit1";
                case 5 -> "spirit2";
                case 6 -> "spirit3";
                case 7 -> "roundslash";
                case 8 -> "jump";
                case 9 -> "helmbreaker";
                default -> "idle";
            };
        } else if (held instanceof DualBladesItem) {
            weapon = "dual_blades";
            step = switch (s.step) {
                case 1 -> "slash1";
                case 2 -> "slash2";
                case 3 -> "slash3";
                case 4 -> "dance";
                default -> "idle";
            };
        } else {
            // Any other held item stops the current animation.
            PlayerAnims.stop(player, 4);
            return;
        }
        // Try a Better Combat borrow first, then our own clip for the step,
        // otherwise stop whatever is playing.
        ResourceLocation borrowed = BetterCombatAnims.forStep(weapon, step);
        if (borrowed != null && PlayerAnims.play(player, borrowed, 2, FirstPersonMode.NONE)) {
            return;
        }
        if (PlayerAnims.play(player, weapon, step, 3)) {
            return;
        }
        PlayerAnims.stop(player, 4);
    }

    public static WeaponState get(int entityId) {
        // Asking for an unknown id creates an entry; tick removes it again if no such entity is in
        // the level.
        return STATES.computeIfAbsent(entityId, id -> new WeaponState());
    }

    /** Local player's state; a throwaway idle state when there is no player. */
    public static WeaponState local() {
        Minecraft mc = Minecraft.getInstance();
        // This fresh state is not stored, so changes made to it, such as a predicted attack, are
        // discarded.
        if (mc.player == null) return new WeaponState();
        return get(mc.player.getId());
    }

    public static void forEach(BiConsumer<Integer, WeaponState> fn) {
        STATES.forEach(fn);
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            STATES.clear();
            HELD.clear();
            return;
        }
        // Stale ids are removed first, so the loops below work only on entities that are still in
        // the level.
        STATES.entrySet().removeIf(e -> mc.level.getEntity(e.getKey()) == null);
        HELD.keySet().removeIf(id -> mc.level.getEntity(id) == null);
        // Item switch hard-resets the weapon state.
        for (var e : STATES.entrySet()) {
            Entity entity = mc.level.getEntity(e.getKey());
            if (!(entity instanceof LivingEntity living)) continue;
            Item now = living.getMainHandItem().getItem();
            // put returns the previously seen item. The first sighting only records the item, and
            // a change of item resets the step, clears demon mode and refreshes the animation.
            Item was = HELD.put(e.getKey(), now);
            if (was != null && was != now) {
                e.getValue().reset();
                e.getValue().demonMode = false;
                onStepChanged(e.getKey(), e.getValue());
            }
        }
        // This runs after the reset loop, so a state reset this tick is also advanced. The limit
        // passed to clientTick is 60 for the horn and the bowgun, 100000 for the hunter bow, 50
        // for the long sword, 160 for the insect glaive, and 40 for the great sword, or 100000
        // while it is on step 3. Other entities use the no-argument form.
        for (var e : STATES.entrySet()) {
            WeaponState s = e.getValue();
            Entity entity = mc.level.getEntity(e.getKey());
            boolean greatSword = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof GreatSwordItem;
            boolean bg = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof BowgunItem;
            boolean ig = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof InsectGlaiveItem;
            boolean ls = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof LongSwordItem;
            boolean hb = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof HunterBowItem;
            boolean hh = entity instanceof LivingEntity living
                    && living.getMainHandItem().getItem() instanceof HuntingHornItem;
            if (hh) s.clientTick(60);
            else if (hb) s.clientTick(100000);
            else if (ls) s.clientTick(50);
            else if (ig) s.clientTick(160);
            else if (greatSword) s.clientTick(s.step == 3 ? 100000 : 40);
            else if (bg) s.clientTick(60);
            else s.clientTick();
        }
    }

    /**
     * Optimistic attack prediction: a click advances the local combo step
     * immediately instead of waiting for the server's state to echo back.
     */
    public static void predictAttack() {
        WeaponState s = local();
        if (s.isBladeDance()) return; // the dance runs itself
        // The chain window opens a few ticks after the last step and closes
        // before its end; it closes earlier in demon mode.
        int window = s.demonMode ? 12 : 15;
        // From idle, a click starts step 1.
        if (s.step == 0) {
            s.begin(1);
        } else if (s.step < 3 && s.stepTick >= 5 && s.stepTick <= window) {
            s.begin(s.step + 1);
        } else if (s.step == 3 && s.stepTick >= 12) {
            s.begin(1); // restart the combo after the last step
        }
    }
}
