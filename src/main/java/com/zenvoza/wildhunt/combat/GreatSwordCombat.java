/*
 * Runs a server-side, per-player state machine for the great sword. onAttack, onSpecialPress and
 * onSpecialRelease move a WeaponState between steps, and each tick call advances its stepTick. At
 * fixed ticks, tick fires strikeArc or chargedStrike, which apply damage, knockback and effects.
 * Each WeaponState lives in STATES under the player's UUID; state() creates it lazily and only
 * forget() removes it. Most step changes end in sync, which sends the state to the player and to
 * everyone tracking them. During the tackle, gauge holds raw charge ticks; in every other step it
 * holds a charge tier from chargeLevel.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.item.GreatSwordItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Great Sword combat: an overhead / wide swing combo, a hold-to-charge
 * blow with four charge tiers, and a tackle that can be thrown out of a
 * charge and carries the charge over. State is kept on the server and
 * synced to the player and everyone tracking them at every step change.
 */
public final class GreatSwordCombat {

    /**
     * Entries are created only through state(). tick, hasSuperArmor and onDeath use get instead,
     * so they never add an entry for a player who has not pressed a key.
     */
    private static final Map<UUID, WeaponState> STATES = new HashMap<>();

    /**
     * Fixed id of the movement-speed modifier. setChargeSlow removes by this id before adding, so
     * at most one charge slow is ever applied.
     */
    private static final ResourceLocation CHARGE_SLOW_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "great_sword_charge");

    // step ids
    public static final int IDLE = 0, OVERHEAD = 1, WIDE = 2, CHARGE = 3, CHARGED = 4, TACKLE = 5;

    // timings (ticks) ------------------------------------------------------
    public static final int OVERHEAD_HIT = 9, OVERHEAD_END = 24,
            OVERHEAD_CHAIN = 11; // from this tick a click chains into the next swing
    /**
     * The wide swing lands on tick 7 and ends on tick 22, and onAttack accepts a chain from tick
     * 11.
     */
    public static final int WIDE_HIT = 7, WIDE_END = 22,
            WIDE_CHAIN = 11;
    /**
     * The charged blow lands on tick 6, and hasSuperArmor covers stepTick below 10, which includes
     * that hit. A follow-up swing or a new charge is accepted from tick 16.
     */
    public static final int CHARGED_HIT = 6,
            CHARGED_END = 26, CHARGED_CHAIN = 16; // from this tick the charged blow can be followed up
    public static final int TACKLE_HIT = 3, TACKLE_END = 12;

    // charge gauge tier thresholds (ticks held)
    public static final int CHARGE_L1 = 14, CHARGE_L2 = 30, CHARGE_L3 = 46;

    /**
     * Indexed by chargeLevel (0 to 3), so it needs exactly four entries. For example, a tier-2
     * blow deals 2.0 times the sword's base damage.
     */
    public static final float[] CHARGE_MULT = {1.4f, 2.0f, 2.8f, 3.6f};

    private GreatSwordCombat() {}

    /**
     * Creates an idle WeaponState the first time a player acts, so the press handlers always get a
     * non-null state.
     */
    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), k -> new WeaponState());
    }

    public static void forget(UUID uuid) {
        STATES.remove(uuid);
    }

    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof GreatSwordItem;
    }

    /**
     * The cast succeeds only for a GreatSwordItem, so every caller reaches it after a holding()
     * check on the same tick.
     */
    private static GreatSwordItem sword(ServerPlayer player) {
        return (GreatSwordItem) player.getMainHandItem().getItem();
    }

    /**
     * Tiers by held ticks: 0 to 13 gives 0, 14 to 29 gives 1, 30 to 45 gives 2, and 46 or more
     * gives 3. Negative input gives 0.
     */
    public static int chargeLevel(int chargeTicks) {
        if (chargeTicks >= CHARGE_L3) return 3;
        if (chargeTicks >= CHARGE_L2) return 2;
        if (chargeTicks >= CHARGE_L1) return 1;
        return 0;
    }

    /** Super armor: during the Tackle, and for a short window
     * after the charged blow releases. */
    public static boolean hasSuperArmor(ServerPlayer player) {
        // A missing state or a swapped-out weapon means no armor, even if a stale step remains
        // stored.
        WeaponState ws = STATES.get(player.getUUID());
        return ws != null && holding(player) && (ws.step == TACKLE
                || (ws.step == CHARGED && ws.stepTick < 10));
    }

    /** ATTACK press. While charging it throws the Tackle; otherwise it
     * starts or chains the swing combo when the current step allows it. */
    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState ws = state(player);
        if (ws.step == CHARGE) {
            // tackle out of the charge, keeping the charge ticks in the gauge
            ws.gauge = ws.stepTick;
            setChargeSlow(player, false);
            ws.begin(TACKLE);
            // Zero pitch gives a flat direction from yaw alone, so looking up or down does not
            // change the lunge.
            Vec3 lunge = Vec3.directionFromRotation(0.0F, player.getYRot());
            player.setDeltaMovement(player.getDeltaMovement().add(lunge.x * 0.55, 0.05, lunge.z * 0.55));
            // Marks the velocity change so the server sends the new motion to the client; without
            // this the push would not reach the player.
            player.hurtMarked = true;
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.0F, 0.7F);
            sync(player, ws);
            return;
        }

        // The combo alternates. For example, a click at OVERHEAD tick 12 begins WIDE, and a click
        // at WIDE tick 15 begins OVERHEAD again.
        if (ws.step == IDLE) {
            ws.begin(OVERHEAD);
        } else if (ws.step == OVERHEAD && ws.stepTick >= OVERHEAD_CHAIN && ws.stepTick <= OVERHEAD_END) {
            ws.begin(WIDE);
        } else if (ws.step == WIDE && ws.stepTick >= WIDE_CHAIN && ws.stepTick <= WIDE_END) {
            ws.begin(OVERHEAD);
        } else if (ws.step == CHARGED && ws.stepTick >= CHARGED_CHAIN) {
            ws.begin(OVERHEAD); // follow the charged blow with an overhead
        } else {
            return; // outside a chain window the click is ignored
        }
        // The wide swing gets a higher pitch (0.8) than the overhead (0.6).
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.PLAYERS, 1.0F, ws.step == WIDE ? 0.8F : 0.6F);
        sync(player, ws);
    }

    /** SPECIAL press: starts charging when idle or late enough in a swing
     * or the charged blow. */
    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState ws = state(player);
        // This is set even when charging cannot start now. A press during the tackle is then
        // remembered and resumes the charge when the tackle ends.
        ws.specialHeld = 1;
        // The overhead allows charging only from tick 13, later than its chain window at 11. The
        // wide swing and the charged blow reuse their chain ticks.
        boolean free = ws.step == IDLE
                || (ws.step == OVERHEAD && ws.stepTick >= 13)
                || (ws.step == WIDE && ws.stepTick >= WIDE_CHAIN)
                || (ws.step == CHARGED && ws.stepTick >= CHARGED_CHAIN);
        if (free) {
            startCharge(player, ws, 0);
        }
    }

    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState ws = state(player);
        ws.specialHeld = 0;
        // In any step other than CHARGE or TACKLE, releasing the key only clears specialHeld.
        if (ws.step == CHARGE) {
            releaseCharge(player, ws, ws.stepTick);
        } else if (ws.step == TACKLE) {
            // released during the tackle: fire the charged blow when it ends
            ws.releaseQueued = true;
        }
    }

    /**
     * Putting the carried ticks into stepTick resumes the gauge where it stopped, and gauge
     * becomes the matching tier. For example, 32 carried ticks give tier 2, so the next tier sound
     * plays at tick 46.
     */
    private static void startCharge(ServerPlayer player, WeaponState ws, int carried) {
        ws.begin(CHARGE);
        ws.stepTick = carried;
        ws.gauge = chargeLevel(carried);
        setChargeSlow(player, true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.PLAYERS, 0.8F, 0.6F);
        sync(player, ws);
    }

    /**
     * The tier is fixed at release. Each tier lowers the sound pitch by 0.05, so tier 3 plays at
     * 0.35.
     */
    private static void releaseCharge(ServerPlayer player, WeaponState ws, int ticks) {
        int level = chargeLevel(ticks);
        setChargeSlow(player, false);
        ws.begin(CHARGED);
        ws.gauge = level;
        ws.releaseQueued = false;
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 1.2F, 0.5F - level * 0.05F);
        sync(player, ws);
    }

    /**
     * Each call advances the active step by one tick and fires its hit only when stepTick equals
     * the hit tick. Missing or skipped calls therefore delay the hit, and a jump past the hit tick
     * would skip it.
     */
    public static void tick(ServerPlayer player) {
        WeaponState ws = STATES.get(player.getUUID());
        if (ws == null) return;
        // Switching away from the sword mid-attack cancels the step and lifts the slow, so the
        // player cannot keep a charge or the speed penalty without the weapon.
        if (!holding(player)) {
            if (ws.isAttacking()) {
                setChargeSlow(player, false);
                ws.reset();
                ws.gauge = 0;
                sync(player, ws);
            }
            return;
        }
        // Idle returns before the increment, so stepTick does not advance while idle.
        if (ws.step == IDLE) return;
        ws.stepTick++;

        switch (ws.step) {
            case OVERHEAD -> {
                // Checking equality together with hitDone makes each swing strike once, even
                // though the step stays active for many more ticks.
                if (ws.stepTick == OVERHEAD_HIT && !ws.hitDone) {
                    ws.hitDone = true;
                    strikeArc(player, 1.0F, 3.8, 70.0F, 0.9F, false);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.7F);
                }
                if (ws.stepTick >= OVERHEAD_END) endStep(player, ws);
            }
            case WIDE -> {
                if (ws.stepTick == WIDE_HIT && !ws.hitDone) {
                    ws.hitDone = true;
                    strikeArc(player, 0.85F, 3.9, 105.0F, 1.0F, false);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.85F);
                }
                if (ws.stepTick >= WIDE_END) endStep(player, ws);
            }
            // CHARGE has no end tick. It lasts until the key is released, a tackle is thrown or
            // the weapon is put away, and the tier stays at 3 however long the key is held.
            case CHARGE -> {
                int level = chargeLevel(ws.stepTick);
                if (level != ws.gauge) {
                    ws.gauge = level;
                    // sound and particle burst on reaching a new tier
                    ServerLevel sl = player.serverLevel();
                    sl.playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS,
                            0.7F, 0.55F + level * 0.25F);
                    // The burst grows with the tier: 12 particles at tier 1 and 24 at tier 3.
                    // Flames replace crits for a fiery sword.
                    sl.sendParticles(sword(player).isFiery()
                                    ? net.minecraft.core.particles.ParticleTypes.FLAME
                                    : net.minecraft.core.particles.ParticleTypes.CRIT,
                            player.getX(), player.getY() + 1.6, player.getZ(),
                            6 + level * 6, 0.5, 0.5, 0.5, 0.05);
                    sync(player, ws);
                }
            }
            case CHARGED -> {
                if (ws.stepTick == CHARGED_HIT && !ws.hitDone) {
                    ws.hitDone = true;
                    chargedStrike(player, ws.gauge);
                }
                if (ws.stepTick >= CHARGED_END) endStep(player, ws);
            }
            case TACKLE -> {
                if (ws.stepTick == TACKLE_HIT && !ws.hitDone) {
                    ws.hitDone = true;
                    // The tackle does little damage (0.45 times base) over a short reach, but it
                    // has the strongest knockback of any swing.
                    strikeArc(player, 0.45F, 2.8, 60.0F, 1.6F, false);
                }
                // A queued release takes priority over a held key. Since a release also clears
                // specialHeld, at most one of the first two branches can apply anyway.
                if (ws.stepTick >= TACKLE_END) {
                    int carried = ws.gauge; // charge ticks kept through the tackle
                    if (ws.releaseQueued) {
                        releaseCharge(player, ws, carried);
                    } else if (ws.specialHeld > 0) {
                        startCharge(player, ws, carried);
                    } else {
                        endStep(player, ws);
                    }
                }
            }
            // Catches any step id without its own case and returns the player to idle.
            default -> endStep(player, ws);
        }
    }

    /**
     * specialHeld is left alone because it follows the physical key, not the step.
     */
    private static void endStep(ServerPlayer player, WeaponState ws) {
        ws.reset();
        ws.gauge = 0;
        ws.releaseQueued = false;
        sync(player, ws);
    }

    // -- the strike ---------------------------------------------------------

    /** Cone hit in front of the player using the sword's base damage times
     * {@code mult}; returns the hit count and costs 1 durability if
     * anything was hit. */
    private static int strikeArc(ServerPlayer player, float mult, double reach,
                                 float arcDegrees, float knockback, boolean ignite) {
        // arcDegrees is a half-angle from the facing direction. For 70°, cosLimit is about 0.34, a
        // cone about 140° wide. For 105°, cosLimit is negative, so the wide swing also reaches
        // partly behind the player's sides.
        ServerLevel level = player.serverLevel();
        float hitDamage = sword(player).getBaseDamage() * mult;
        Vec3 forward = Vec3.directionFromRotation(0.0F, player.getYRot());
        double cosLimit = Math.cos(Math.toRadians(arcDegrees));
        // The box inflated by reach (and 1.5 vertically) is only a coarse search. The true reach
        // test below measures from the eyes to the target's box surface, so large targets are hit
        // farther from their centre.
        AABB area = player.getBoundingBox().inflate(reach, 1.5, reach);

        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player));
        int hits = 0;
        for (LivingEntity target : targets) {
            Vec3 center = target.getBoundingBox().getCenter();
            double surfaceDist = Math.sqrt(target.getBoundingBox().distanceToSqr(player.getEyePosition()));
            if (surfaceDist > reach) continue;
            Vec3 toTarget = new Vec3(center.x - player.getX(), 0.0, center.z - player.getZ());
            // Targets whose centre is within about 0.77 blocks horizontally skip the cone test,
            // since the direction to a point that close is unreliable.
            if (toTarget.lengthSqr() > 0.6 && toTarget.normalize().dot(forward) < cosLimit) continue;
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, hitDamage))) {
                hits++;
                target.invulnerableTime = 0; // let the next hit land at once
                Elements.spark(level, player, target);
                // 0.017453292 converts degrees to radians. These arguments push the target along
                // the player's facing direction.
                target.knockback(knockback,
                        net.minecraft.util.Mth.sin(player.getYRot() * 0.017453292F),
                        -net.minecraft.util.Mth.cos(player.getYRot() * 0.017453292F));
                if (ignite) target.igniteForSeconds(3.0F);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                        center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
                        center.x, center.y, center.z, 8, 0.4, 0.4, 0.4, 0.1);
            }
        }
        // Durability drops by 1 per strike however many targets were hit, and only when at least
        // one hit landed.
        if (hits > 0) player.getMainHandItem().hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        return hits;
    }

    /**
     * level indexes CHARGE_MULT, so it must be 0 to 3, which chargeLevel guarantees. A tier-3 blow
     * deals 3.6 times base damage with knockback 2.4, and fiery swords ignite targets from tier 2.
     */
    private static void chargedStrike(ServerPlayer player, int level) {
        ServerLevel sl = player.serverLevel();
        boolean fire = sword(player).isFiery();
        strikeArc(player, CHARGE_MULT[level], 4.4, 80.0F, 1.2F + 0.4F * level, fire && level >= 2);
        // impact effects in front of the player, scaled by the charge tier,
        // plus a screen shake for nearby players
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        // Effects centre 1.8 blocks ahead of the feet. The block half a block below that point
        // picks the dust particles, which are skipped over air.
        Vec3 point = player.position().add(look.scale(1.8));
        net.minecraft.core.BlockPos under = net.minecraft.core.BlockPos.containing(point.x, point.y - 0.5, point.z);
        net.minecraft.world.level.block.state.BlockState ground = sl.getBlockState(under);
        if (!ground.isAir()) {
            sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            net.minecraft.core.particles.ParticleTypes.BLOCK, ground),
                    point.x, point.y + 0.1, point.z, 18 + 14 * level, 0.9, 0.2, 0.9, 0.15);
        }
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                point.x, point.y + 0.6, point.z, 2 + level, 1.0, 0.2, 1.0, 0.0);
        if (fire) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                    point.x, point.y + 0.4, point.z, 10 + 12 * level, 1.2, 0.3, 1.2, 0.04);
        }
        if (level >= 3) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.EXPLOSION,
                    point.x, point.y + 0.5, point.z, 1, 0, 0, 0, 0);
            sl.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        sl.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_PLACE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5F + 0.15F * level, 0.55F);
        // shake strength and duration scale with charge
        float shakeRadius = 24.0F;
        // With no excluded player, the striker also receives the shake. Both scaled values grow
        // with the tier: 0.25 and 8 at tier 0, 0.85 and 17 at tier 3.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersNear(sl, null,
                player.getX(), player.getY(), player.getZ(), shakeRadius,
                new com.zenvoza.wildhunt.network.ScreenShakePayload(player.getX(), player.getY(),
                        player.getZ(), 0.25F + 0.2F * level, 8 + 3 * level, shakeRadius));
    }

    // -- plumbing -----------------------------------------------------------

    /** Charging is heavy: slows you by 60% (transient, removed on release/drop). */
    private static void setChargeSlow(ServerPlayer player, boolean on) {
        // ADD_MULTIPLIED_TOTAL with -0.6 multiplies the final speed by 0.4. A player without the
        // attribute is left unchanged.
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(CHARGE_SLOW_ID);
        if (on) {
            speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    CHARGE_SLOW_ID, -0.6,
                    net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Sends the step to the player and to every client tracking them, so others see the same
     * animation state.
     */
    private static void sync(ServerPlayer player, WeaponState ws) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player, com.zenvoza.wildhunt.network.WeaponStatePayload.of(player.getId(), ws));
    }

    /**
     * Clears every field and the slow but keeps the map entry. Only forget removes it.
     */
    public static void onDeath(ServerPlayer player) {
        WeaponState ws = STATES.get(player.getUUID());
        if (ws != null) {
            setChargeSlow(player, false);
            ws.reset();
            ws.gauge = 0;
            ws.specialHeld = 0;
            ws.releaseQueued = false;
        }
    }
}
