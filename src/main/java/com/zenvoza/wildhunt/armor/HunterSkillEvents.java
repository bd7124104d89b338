package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.combat.Element;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Where the hunter skills act: the wards, Divine Blessing and Undying on damage a player takes,
 * Resentment and Fulgur Charge on damage a player deals, Fleetfoot on the player tick. Where the
 * skills name no more, they are read narrowly: a blessed hit does no damage, Undying leaves a
 * killing blow one health short and then rests for its cooldown, and every sixth hit landed in
 * full Skarn deals FULGUR_CHARGE_DAMAGE more.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class HunterSkillEvents {
    private HunterSkillEvents() {}

    private static final ResourceLocation FLEETFOOT_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "fleetfoot_speed");
    /** Hits landed in full Skarn toward the next charged one. */
    private static final Map<UUID, Integer> FULGUR_HITS = new HashMap<>();
    /** Game time from which a hunter's Undying can act again. */
    private static final Map<UUID, Long> UNDYING_READY = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        boolean on = HunterSkills.hasFleetfoot(player);
        if (speed == null || on == speed.hasModifier(FLEETFOOT_ID)) return;
        // ADD_MULTIPLIED_TOTAL as the mod's other speed changes, so 0.12 makes 0.1 into 0.112.
        if (on) speed.addTransientModifier(new AttributeModifier(FLEETFOOT_ID, HunterSkills.FLEETFOOT_SPEED,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else speed.removeModifier(FLEETFOOT_ID);
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Pre event) {
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != event.getEntity()) {
            dealt(event, attacker);
        }
        if (event.getEntity() instanceof ServerPlayer victim) taken(event, victim);
    }

    private static void taken(LivingDamageEvent.Pre event, ServerPlayer player) {
        DamageSource source = event.getSource();
        float damage = event.getNewDamage();
        for (Element element : Element.values()) {
            if (source.is(element.tag())) damage *= HunterSkills.elementDamageMultiplier(player, element);
        }
        // Ashfang's fire ward is in the element table too, so fire-element hits are warded there once.
        if (source.is(DamageTypeTags.IS_FIRE) && !source.is(Element.FIRE.tag())) {
            damage *= HunterSkills.fireDamageMultiplier(HunterSkills.ashfangPieces(player));
        }
        if (source.is(DamageTypes.WITHER)) damage *= HunterSkills.witherDamageMultiplier(HunterSkills.vorrathPieces(player));
        if (HunterSkills.hasDivineBlessing(player) && player.getRandom().nextFloat() < HunterSkills.DIVINE_BLESSING_CHANCE) {
            damage = 0.0F;
        }
        long now = player.level().getGameTime();
        if (HunterSkills.hasUndying(player) && damage >= player.getHealth()
                && now >= UNDYING_READY.getOrDefault(player.getUUID(), 0L)) {
            damage = Math.max(0.0F, player.getHealth() - 1.0F);
            UNDYING_READY.put(player.getUUID(), now + HunterSkills.UNDYING_COOLDOWN_TICKS);
        }
        event.setNewDamage(damage);
    }

    private static void dealt(LivingDamageEvent.Pre event, ServerPlayer player) {
        float damage = event.getNewDamage();
        if (HunterSkills.hasResentment(player)
                && player.getHealth() < player.getMaxHealth() * HunterSkills.RESENTMENT_BELOW) {
            damage *= HunterSkills.RESENTMENT_BONUS;
        }
        if (HunterSkills.hasFulgurCharge(player)
                && FULGUR_HITS.merge(player.getUUID(), 1, (a, b) -> (a + b) % HunterSkills.FULGUR_CHARGE_EVERY) == 0) {
            damage += HunterSkills.FULGUR_CHARGE_DAMAGE;
        }
        event.setNewDamage(damage);
    }
}
