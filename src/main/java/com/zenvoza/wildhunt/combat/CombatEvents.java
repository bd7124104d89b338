/*
 * Connects the server game event bus to the weapon combat classes, passing each server-side player
 * tick, death and logout to all seven of them in a fixed order. Vanilla melee is cancelled while
 * any of these weapons is in the main hand, so their damage comes only from the weapons' own code.
 * Knockback is cancelled while great sword or insect glaive super armor is active.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.item.GreatSwordItem;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.item.HuntingHornItem;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.item.LongSwordItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Game-bus wiring for every weapon's server-side combat. */
@EventBusSubscriber(modid = "wildhunt")
public final class CombatEvents {
    private CombatEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Post runs after the player's own tick; the ServerPlayer check skips client-side players.
        if (event.getEntity() instanceof ServerPlayer player) {
            DualBladesCombat.tick(player);
            GreatSwordCombat.tick(player);
            BowgunCombat.tick(player);
            InsectGlaiveCombat.tick(player);
            LongSwordCombat.tick(player);
            HunterBowCombat.tick(player);
            HuntingHornCombat.tick(player);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // These weapons handle their own attacks; cancel vanilla melee.
        Item held = event.getEntity().getMainHandItem().getItem();
        // Only the main hand is checked, so one of these weapons in the offhand leaves vanilla
        // melee as it is.
        if (held instanceof DualBladesItem
                || held instanceof GreatSwordItem
                || held instanceof BowgunItem
                || held instanceof InsectGlaiveItem
                || held instanceof LongSwordItem
                || held instanceof HunterBowItem
                || held instanceof HuntingHornItem) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only player deaths reach the weapon classes; other living deaths pass through untouched.
        if (event.getEntity() instanceof ServerPlayer player) {
            DualBladesCombat.onDeath(player);
            GreatSwordCombat.onDeath(player);
            BowgunCombat.onDeath(player);
            InsectGlaiveCombat.onDeath(player);
            LongSwordCombat.onDeath(player);
            HunterBowCombat.onDeath(player);
            HuntingHornCombat.onDeath(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes each weapon's per-player entry so the maps do not keep players who left.
        DualBladesCombat.forget(event.getEntity().getUUID());
        GreatSwordCombat.forget(event.getEntity().getUUID());
        BowgunCombat.forget(event.getEntity().getUUID());
        InsectGlaiveCombat.forget(event.getEntity().getUUID());
        LongSwordCombat.forget(event.getEntity().getUUID());
        HunterBowCombat.forget(event.getEntity().getUUID());
        HuntingHornCombat.forget(event.getEntity().getUUID());
    }

    /** Great sword and insect glaive super armor ignore knockback. */
    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        // Only players are checked, and super armor from either weapon is enough to cancel.
        if (event.getEntity() instanceof ServerPlayer player
                && (GreatSwordCombat.hasSuperArmor(player) || InsectGlaiveCombat.hasSuperArmor(player))) {
            event.setCanceled(true);
        }
    }
}
