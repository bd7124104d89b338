package com.zenvoza.wildhunt.entity.companion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A companion beast provokes a monster onto itself and holds it there for a limited time:
 * while a hold lasts, {@link LivingChangeTargetEvent}s that would move the monster to another
 * target are cancelled. Monsters implementing {@link Distractible} may refuse.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class Distraction {
    /** Hard ceiling on a hold, in ticks. */
    public static final int MAX_HOLD = 120;
    /** Holds only apply within this distance of the beast. */
    public static final double MAX_DISTANCE = 20.0;

    /**
     * until is an absolute game time in ticks, compared against getGameTime.
     */
    private record Hold(UUID beast, long until) {}

    /**
     * Keyed by monster UUID, so a monster has at most one hold; a new beast's provoke replaces the
     * old one. Not saved, and cleared when the server stops.
     */
    private static final Map<UUID, Hold> HOLDS = new HashMap<>();

    private Distraction() {}

    /**
     * Provoke {@code monster} into coming for {@code beast} for {@code ticks} game ticks,
     * extending an existing hold of the same beast up to {@link #MAX_HOLD}. Returns true if the
     * monster now targets {@code beast}; nothing is recorded otherwise.
     */
    static boolean provoke(Mob monster, VargrimEntity beast, int ticks) {
        if (monster instanceof Distractible d && !d.canBeDistracted()) return false;
        if (monster.distanceToSqr(beast) > MAX_DISTANCE * MAX_DISTANCE) return false;
        // setTarget fires LivingChangeTargetEvent, which another beast's hold may cancel; hence
        // the re-check below.
        if (monster.getTarget() != beast) monster.setTarget(beast);
        if (monster.getTarget() != beast) return false; // assignment refused
        long now = monster.level().getGameTime();
        Hold old = HOLDS.get(monster.getUUID());
        // Extension example: now 1000, same beast holding until 1080, ticks 40 gives base 1080 and
        // 1120, capped at now + 120 = 1120. A different beast starts from now.
        long base = old != null && old.beast.equals(beast.getUUID()) ? Math.max(now, old.until) : now;
        HOLDS.put(monster.getUUID(), new Hold(beast.getUUID(), Math.min(base + ticks, now + MAX_HOLD)));
        return true;
    }

    /** Whether {@code beast} currently holds {@code monster}. */
    static boolean holds(Mob monster, VargrimEntity beast) {
        Hold h = HOLDS.get(monster.getUUID());
        return h != null && h.beast.equals(beast.getUUID())
                && monster.level().getGameTime() < h.until;
    }

    /**
     * Drops this beast's hold on {@code monster} once it has run out, handing the monster back
     * to the beast's owner if it still targets the beast.
     */
    static void expire(Mob monster, VargrimEntity beast) {
        Hold h = HOLDS.get(monster.getUUID());
        if (h == null || !h.beast.equals(beast.getUUID())
                || monster.level().getGameTime() < h.until) return;
        HOLDS.remove(monster.getUUID());
        if (monster.getTarget() == beast) {
            // handBack may return null, which clears the target.
            monster.setTarget(handBack(beast));
        }
    }

    /** Drops every hold of this beast and hands its monsters back. */
    static void release(VargrimEntity beast) {
        if (!(beast.level() instanceof ServerLevel level)) return;
        // Keys are collected first so the map is not changed while it is being iterated.
        List<UUID> mine = new ArrayList<>();
        for (Map.Entry<UUID, Hold> e : HOLDS.entrySet()) {
            if (e.getValue().beast.equals(beast.getUUID())) mine.add(e.getKey());
        }
        for (UUID id : mine) {
            HOLDS.remove(id);
            // Only a monster loaded in this level is found; other held monsters just lose their
            // hold.
            if (level.getEntity(id) instanceof Mob monster && monster.getTarget() == beast) {
                monster.setTarget(handBack(beast));
            }
        }
    }

    /**
     * The target a released monster returns to: the beast's owner if alive, not spectating,
     * not in creative, in the same level and within 48 blocks; otherwise none.
     */
    @Nullable
    private static LivingEntity handBack(VargrimEntity beast) {
        if (beast.getOwner() instanceof ServerPlayer owner && owner.isAlive() && !owner.isSpectator()
                && !owner.isCreative() && owner.level() == beast.level() && owner.distanceToSqr(beast) < 2304.0) {
            return owner;
        }
        return null;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cheap exit for the common case of no holds at all.
        if (!(event.getEntity() instanceof Mob monster) || HOLDS.isEmpty()) return;
        Hold h = HOLDS.get(monster.getUUID());
        if (h == null) return;
        LivingEntity next = event.getNewAboutToBeSetTarget();
        // Clearing the target and switching to the holding beast are always allowed.
        if (next == null || (next instanceof VargrimEntity v && v.getUUID().equals(h.beast))) return;
        // A hold that has run out is dropped here and the change goes through.
        if (monster.level().getGameTime() >= h.until) {   // don't wait for a periodic check
            HOLDS.remove(monster.getUUID());
            return;
        }
        Entity e = monster.level() instanceof ServerLevel level
                ? level.getEntity(h.beast) : null;
        boolean holding = e instanceof VargrimEntity beast && beast.isAlive()
                && beast.getMode() == VargrimEntity.Mode.COMBAT
                && !(beast.distanceToSqr(monster) > MAX_DISTANCE * MAX_DISTANCE);
        if (holding) {
            // Cancelling keeps the monster on its current target.
            event.setCanceled(true); // the hold stands
        } else {
            HOLDS.remove(monster.getUUID()); // beast gone, out of combat or out of range
        }
    }

    /** Holds don't outlive the server. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        HOLDS.clear();
    }
}
