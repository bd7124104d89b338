package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.network.HitFeedbackPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of hit feedback: every hit a player lands is recorded for the
 * hunt and reported to that player's client (HitFeedbackPayload). The damage
 * source's causing entity is used, so an owning player counts too.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class HitFeedbackEvents {

    private HitFeedbackEvents() {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // Uses the causing entity, so damage from anything a player owns also counts as theirs.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        LivingEntity target = event.getEntity();
        float damage = event.getNewDamage();
        // Skips hits that dealt next to no damage after reductions, and a player's damage to
        // themselves.
        if (damage <= 0.01F || target == player) return;

        HuntService.recordDamage(player, target, damage);
        report(player, target, damage);
    }

    /** Report one landed hit to the attacker's client: the position is the
     * target's centre moved toward the attacker's eyes (at most 60% of the
     * way, capped near the body's surface), with the hit zone and damage. */
    public static void report(ServerPlayer player, LivingEntity target, float damage) {
        int zone = target instanceof HitZoned zoned ? zoned.getLastHitZone() : HitZoned.ZONE_NORMAL;

        Vec3 center = target.getBoundingBox().getCenter();
        Vec3 toward = player.getEyePosition().subtract(center);
        // Below 1.0E-4 the eyes sit at the centre and there is no direction to normalize. For
        // example, eyes 5 blocks away on a 0.6-wide target give min(3.0, 0.7), so the point sits
        // 0.7 toward the player.
        Vec3 hitPoint = toward.lengthSqr() < 1.0E-4
                ? center
                : center.add(toward.normalize().scale(
                Math.min(toward.length() * 0.6, target.getBbWidth() * 0.5 + 0.4)));

        PacketDistributor.sendToPlayer(player, new HitFeedbackPayload(
                hitPoint.x, hitPoint.y, hitPoint.z, zone, damage));
    }
}
