/*
 * Runs the dual-blade weapon on the server. Each player has a WeaponState in a UUID-keyed map that
 * the key events change and that tick() advances once per game tick. Attack presses start or
 * advance a three-step chain. tick() counts stepTick, lands strikes at fixed ticks, drains the
 * Demon Mode gauge, and turns a long special-key hold into the Blade Dance (step 4). Strikes
 * collect living entities in a box, filter them by reach and facing, and deal damage from
 * Elements.boost. Landed strikes refill the gauge. Most changes are then sent to the player and
 * its trackers through sync.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.network.WeaponStatePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Dual Blades combat — a three-step chain, Demon Mode (a quick tap of the
 * special key toggles it; it drains the gauge while active) and the Blade Dance
 * (holding the special key spends gauge on a rooted spin). All state here is
 * server-side.
 */
public final class DualBladesCombat {

    private DualBladesCombat() {
    }

    /**
     * Entries are created lazily by state() and removed only by forget(). tick() and onDeath read
     * with get, so they never create one for a player who has not used the blades.
     */
    private static final Map<UUID, WeaponState> STATES = new HashMap<>();

    /**
     * Both adding and removing the speed modifier use one fixed id, so
     * addOrUpdateTransientModifier replaces the bonus instead of stacking it, and removeModifier
     * can find it.
     */
    private static final ResourceLocation DEMON_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "demon_mode_speed");

    /** Maximum / cost for the Demon Mode gauge. */
    public static final int GAUGE_MAX = 100;
    public static final int BLADE_DANCE_COST = 60;
    /**
     * Added once per strike that lands on at least one target, scaled by the skill multiplier and
     * rounded. For example, a multiplier of 1.5 gives 13.5, which Math.round makes 14.
     */
    private static final int GAUGE_PER_HIT = 9;
    /**
     * Base interval passed to HunterSkills.gaugeDrainInterval. One gauge point drains whenever
     * tickCount is a multiple of the result, so at 3 a full gauge of 100 lasts 300 ticks.
     */
    private static final int GAUGE_DRAIN_EVERY = 3;
    /**
     * A press sets specialHeld to 1 and each tick adds one, so the hold reaches 8 after 7 ticks.
     * Any release while it is 1 to 7 counts as a tap.
     */
    private static final int BLADE_DANCE_HOLD = 8;
    /** Spinning blade dance runs the full attack timeline (~1.6s). */
    private static final int BLADE_DANCE_LENGTH = 32;
    /**
     * Used both to widen the search box and as the largest allowed distance from the eye to the
     * target's bounding box.
     */
    private static final double REACH = 3.4;
    /**
     * The smallest cosine allowed between the facing direction and the flat direction to a target,
     * roughly 65 degrees either side. Passing -1.0 instead accepts every direction.
     */
    private static final double ARC_COS = 0.42;

    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
    }

    public static void forget(UUID id) {
        STATES.remove(id);
    }

    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof DualBladesItem;
    }

    /**
     * Casts without checking, so callers must already know holding() is true. strike and
     * strikeAround only run from tick() after that check.
     */
    private static DualBladesItem blades(ServerPlayer player) {
        return (DualBladesItem) player.getMainHandItem().getItem();
    }

    // ── events ──────────────────────────────────────────────────────

    /** Basic attack — starts or advances the combo chain. */
    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) {
            return;
        }
        WeaponState weapon = state(player);
        // Attack presses are ignored while the Blade Dance plays.
        if (weapon.isBladeDance()) {
            return;
        }
        // A follow-up counts only when stepTick is between 5 and the window, inclusive. For
        // example, step 1 at stepTick 7 moves to step 2, while at stepTick 16 the press is
        // ignored. Demon Mode narrows the window from 15 to 12.
        int window = weapon.demonMode ? 12 : 15;
        if (weapon.step == 0) {
            weapon.begin(1);
        } else if (weapon.step < 3 && weapon.stepTick >= 5 && weapon.stepTick <= window) {
            weapon.begin(weapon.step + 1);
        } else if (weapon.step == 3 && weapon.stepTick >= 12) {
            weapon.begin(1); // chain finished — start a fresh one
        } else {
            return;
        }
        // Pitch depends on the new step: 0.8 for the finisher, otherwise 1.4 in Demon Mode, 1.25
        // for step 2 and 1.1 for step 1.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.9F, weapon.step == 3 ? 0.8F
                        : (weapon.demonMode ? 1.4F : (weapon.step == 2 ? 1.25F : 1.1F)));
        sync(player, weapon);
    }

    /** Special key pressed — starts the hold timer. */
    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) {
            return;
        }
        WeaponState weapon = state(player);
        // Starts the hold counter that tick() increments. No sync is sent here.
        weapon.specialHeld = 1;
    }

    /** Special key released — a quick tap toggles Demon Mode on or off. */
    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) {
            // When the blades are not held, the counter is cleared without creating a state.
            WeaponState away = STATES.get(player.getUUID());
            if (away != null) {
                away.specialHeld = 0;
            }
            return;
        }
        WeaponState weapon = state(player);
        // A tap toggles Demon Mode, but not during the Blade Dance. Turning it on can still be
        // refused by setDemonMode when the gauge is under 10.
        if (weapon.specialHeld > 0 && weapon.specialHeld < BLADE_DANCE_HOLD && !weapon.isBladeDance()) {
            setDemonMode(player, weapon, !weapon.demonMode);
        }
        // Always cleared, so tick() stops counting the hold.
        weapon.specialHeld = 0;
        sync(player, weapon);
    }

    // ── tick ────────────────────────────────────────────────────────

    public static void tick(ServerPlayer player) {
        WeaponState weapon = STATES.get(player.getUUID());
        if (weapon == null) {
            return;
        }
        if (!holding(player)) {
            // Switching weapons ends Demon Mode and cancels any chain but keeps the gauge.
            if (weapon.demonMode || weapon.isAttacking()) {
                setDemonMode(player, weapon, false);
                weapon.reset();
                sync(player, weapon);
            }
            return;
        }
        boolean changed = false;

        // blade-dance charge tick
        if (weapon.specialHeld > 0) {
            weapon.specialHeld++;
            // The exact equality makes the trigger fire once per hold. If the gauge is under 60 at
            // that tick, holding longer never starts the dance.
            if (weapon.specialHeld == BLADE_DANCE_HOLD && weapon.gauge >= BLADE_DANCE_COST
                    && !weapon.isBladeDance()) {
                // Demon Mode is switched on before the cost is paid. Paying first could leave the
                // gauge below 10, and setDemonMode would then refuse.
                if (!weapon.demonMode) {
                    setDemonMode(player, weapon, true);
                }
                weapon.begin(4);
                weapon.gauge -= BLADE_DANCE_COST;
                player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                        SoundSource.PLAYERS, 1.2F, 0.7F);
                changed = true;
            }
        }

        // Demon gauge drain
        if (weapon.demonMode && player.tickCount % HunterSkills.gaugeDrainInterval(player, GAUGE_DRAIN_EVERY) == 0
                && !weapon.isBladeDance()) {
            weapon.gauge = Math.max(0, weapon.gauge - 1);
            if (weapon.gauge == 0) {
                setDemonMode(player, weapon, false);
            }
            changed = true;
        }

        // attack timeline
        if (weapon.isAttacking()) {
            weapon.stepTick++;
            changed = true;
            DualBladesItem item = blades(player);
            // Demon Mode multiplies damage by 1.15, so a base of 6 becomes 6.9.
            float dmg = item.getBaseDamage() * (weapon.demonMode ? 1.15F : 1.0F);
            switch (weapon.step) {
                case 1:
                case 2:
                    // Steps 1 and 2 each hit twice, at ticks 3 and 6. The done flags keep each hit
                    // to one firing. The second hit is 0.9× on step 1 and 1.1× on step 2.
                    if (!weapon.hitDone && weapon.stepTick >= 3) {
                        weapon.hitDone = true;
                        strike(player, weapon, dmg, 0.3, ARC_COS);
                    }
                    if (!weapon.secondHitDone && weapon.stepTick >= 6) {
                        weapon.secondHitDone = true;
                        strike(player, weapon, dmg * (weapon.step == 2 ? 1.1F : 0.9F), 0.3, ARC_COS);
                    }
                    // The step ends after tick 17, or after tick 14 in Demon Mode. Either way this
                    // is after the follow-up window closes.
                    if (weapon.stepTick > (weapon.demonMode ? 14 : 17)) {
                        weapon.reset();
                    }
                    break;
                case 3:
                    if (!weapon.hitDone && weapon.stepTick >= 4) {
                        weapon.hitDone = true;
                        strike(player, weapon, dmg * 1.2F, 0.5, ARC_COS);
                    }
                    if (!weapon.secondHitDone && weapon.stepTick >= 8) {
                        weapon.secondHitDone = true;
                        // An arc of -1.0 means any target within reach is hit, since a dot product
                        // of unit vectors is never below -1.
                        strike(player, weapon, dmg * 1.3F, 0.7, -1.0);
                        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                                SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                    if (weapon.stepTick > 20) {
                        weapon.reset();
                    }
                    break;
                case 4:
                    // rooted spin on the spot; repeated whirls then a final slam
                    player.setDeltaMovement(player.getDeltaMovement().multiply(0.2, 1.0, 0.2));
                    player.hurtMarked = true;
                    // Whirl pulses fall at ticks 4, 8, 12, 16, 20 and 24, six pulses at 0.7×
                    // damage.
                    if (weapon.stepTick % 4 == 0 && weapon.stepTick <= 24) {
                        strikeAround(player, dmg * 0.7F);
                    }
                    if (!weapon.hitDone && weapon.stepTick >= 29) {
                        weapon.hitDone = true;
                        strike(player, weapon, dmg * 1.8F, 0.9, ARC_COS);
                        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                                SoundSource.PLAYERS, 1.2F, 0.8F);
                    }
                    // The spin ends at tick 32 with a short Slowness II lasting 15 ticks.
                    if (weapon.stepTick >= BLADE_DANCE_LENGTH) {
                        weapon.reset();
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 1, false, false, false));
                    }
                    break;
                default:
                    // Any unexpected step value just resets the state.
                    weapon.reset();
            }
        }

        if (changed) {
            sync(player, weapon);
        }
    }

    // ── strike ──────────────────────────────────────────────────────

    private static void strike(ServerPlayer player, WeaponState weapon, float damage, double knockback,
            double arcCos) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        // The facing is built from yaw alone, so the arc test is purely horizontal.
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot()).normalize();
        AABB box = player.getBoundingBox().inflate(REACH, 1.5, REACH);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player));
        boolean landed = false;
        for (LivingEntity target : targets) {
            Vec3 to = target.getBoundingBox().getCenter().subtract(eye);
            Vec3 flat = new Vec3(to.x, 0.0, to.z);
            double dist = Math.sqrt(target.getBoundingBox().distanceToSqr(eye));
            // Targets beyond reach from the eye, or outside the arc, are skipped. Targets within
            // 0.5 blocks horizontally (lengthSqr ≤ 0.25) skip the arc test, because their
            // direction is unreliable.
            if (dist > REACH || (flat.lengthSqr() > 0.25 && look.dot(flat.normalize()) < arcCos)) {
                continue;
            }
            // Elements.boost adds sigil scaling, a possible crit and the element bonus before the
            // hit.
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, damage))) {
                landed = true;
                // several same-tick blade slashes must all register — beat vanilla i-frames
                target.invulnerableTime = 0;
                Vec3 push = target.position().subtract(player.position()).normalize();
                // Vanilla knockback takes a direction pointing toward the attacker, so the push
                // vector is negated to drive the target away from the player.
                target.knockback(knockback, -push.x, -push.z);
                Vec3 hit = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, hit.x, hit.y, hit.z, 1, 0.0, 0.0, 0.0, 0.0);
                // Thunder is checked before drain, so a blade reporting both only shocks. Plain
                // blades show flames only in Demon Mode.
                boolean thunder = blades(player).isThunder();
                if (thunder) {
                    shock(level, target, hit, weapon.demonMode ? 14 : 8);
                } else if (blades(player).isDrain()) {
                    drain(level, player, target, hit, weapon.demonMode ? 1.0F : 0.5F);
                } else if (weapon.demonMode) {
                    level.sendParticles(ParticleTypes.FLAME, hit.x, hit.y, hit.z, 4, 0.3, 0.3, 0.3, 0.02);
                }
            }
        }
        if (landed) {
            // The gauge gain is applied once per strike no matter how many targets were hit,
            // capped at GAUGE_MAX.
            weapon.gauge = Math.min(GAUGE_MAX, weapon.gauge + Math.round(GAUGE_PER_HIT * HunterSkills.gaugeGainMultiplier(player)));
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                    SoundSource.PLAYERS, 0.5F, 1.6F);
        }
    }

    /** Drain blade — heal the wielder, streaming blood from the wound to the hand. */
    private static void drain(ServerLevel level, ServerPlayer player, LivingEntity target, Vec3 hit, float heal) {
        // Healing happens only below max health and is scaled by the skill multiplier. The
        // particle trail is shown either way.
        if (player.getHealth() < player.getMaxHealth()) {
            player.heal(heal * HunterSkills.drainMultiplier(player));
        }
        Vec3 hand = player.getEyePosition().add(0.0, -0.4, 0.0);
        DustParticleOptions blood = new DustParticleOptions(new Vector3f(0.9F, 0.15F, 0.12F), 0.9F);
        // a line of red dust from the wound toward the wielder
        for (int i = 0; i < 6; i++) {
            // i/6 runs from 0 to 5/6, so the trail starts at the wound and stops short of the
            // hand.
            Vec3 p = hit.add(hand.subtract(hit).scale(i / 6.0));
            level.sendParticles(blood, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
        }
        if (level.random.nextInt(3) == 0) {
            level.playSound(null, hit.x, hit.y, hit.z, SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 0.5F, 0.6F);
        }
    }

    /** Thunder blade — crack the foe with a spark fizzle and chip its footing. */
    private static void shock(ServerLevel level, LivingEntity target, Vec3 hit, int ticks) {
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, hit.x, hit.y, hit.z, 10, 0.35, 0.4, 0.35, 0.12);
        // Slowness II for the given ticks: 8 normally, 14 in Demon Mode and 16 from the spin.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 1, false, false, true));
        if (level.random.nextInt(4) == 0) {
            level.playSound(null, hit.x, hit.y, hit.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.4F, 1.7F);
        }
    }

    /** Damages every living thing around the wielder during the spin. */
    private static void strikeAround(ServerPlayer player, float damage) {
        ServerLevel level = player.serverLevel();
        // There is no arc test here, and the vertical reach is 1.0 instead of strike's 1.5. These
        // hits do not add gauge.
        AABB box = player.getBoundingBox().inflate(REACH, 1.0, REACH);
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player));
        for (LivingEntity target : targets) {
            if (Math.sqrt(target.getBoundingBox().distanceToSqr(player.getEyePosition())) > REACH) {
                continue;
            }
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, damage))) {
                target.invulnerableTime = 0; // keep the whirl dealing every pulse
                Elements.spark(level, player, target);
                Vec3 hit = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, hit.x, hit.y, hit.z, 1, 0.0, 0.0, 0.0, 0.0);
                if (blades(player).isThunder()) {
                    shock(level, target, hit, 16);
                } else if (blades(player).isDrain()) {
                    drain(level, player, target, hit, 1.0F);
                } else {
                    // Blades without thunder or drain always show flames here, since the dance
                    // forces Demon Mode on.
                    level.sendParticles(ParticleTypes.FLAME, hit.x, hit.y, hit.z, 6, 0.4, 0.4, 0.4, 0.03);
                }
            }
        }
        // The spin particles and sound play even when nothing was hit.
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 1.0, player.getZ(),
                3, 1.2, 0.3, 1.2, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    // ── demon mode ──────────────────────────────────────────────────

    private static void setDemonMode(ServerPlayer player, WeaponState weapon, boolean on) {
        if (weapon.demonMode == on) {
            return;
        }
        // Switching on needs at least 10 gauge. Switching off always succeeds.
        if (on && weapon.gauge < 10) {
            return;
        }
        weapon.demonMode = on;
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            if (on) {
                // Adds +15% to total movement speed while Demon Mode lasts.
                speed.addOrUpdateTransientModifier(new AttributeModifier(DEMON_SPEED_ID, 0.15,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                speed.removeModifier(DEMON_SPEED_ID);
            }
        }
        player.level().playSound(null, player.blockPosition(), on ? SoundEvents.BLAZE_SHOOT : SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.8F, on ? 0.7F : 1.2F);
        if (on) {
            player.serverLevel().sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 1.0,
                    player.getZ(), 20, 0.4, 0.6, 0.4, 0.05);
        }
    }

    private static void sync(ServerPlayer player, WeaponState weapon) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, WeaponStatePayload.of(player.getId(), weapon));
    }

    public static void onDeath(ServerPlayer player) {
        // Death also empties the gauge. No sync is sent from here.
        WeaponState weapon = STATES.get(player.getUUID());
        if (weapon != null) {
            setDemonMode(player, weapon, false);
            weapon.reset();
            weapon.gauge = 0;
        }
    }
}
