/*
 * Runs the long sword's server-side combat. The input handlers onAttack, onSpecialPress and
 * onSpecialRelease only choose a move by calling WeaponState.begin. tick then advances that move's
 * stepTick, fires its hit once at a fixed tick, moves the player for the aerial moves and ends the
 * move once its length is reached. Hits go through targets and hit, and standard strikes add
 * Spirit to the packed gauge. A landed Soulreaver raises the Infusion Level, LEVEL_TIMER wears it
 * down, and every state change is pushed to the player and to those tracking them through sync.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.item.LongSwordItem;
import com.zenvoza.wildhunt.network.WeaponStatePayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative Long Sword combat.
 *
 * <p>{@link #onAttack} advances the slash chain (steps 1-3) or starts a Jumping
 * Slash in the air, {@link #onSpecialPress}/{@link #onSpecialRelease} drive the
 * spirit actions (Blade Dance 1-3, Soulreaver, Helm Breaker) with Spirit gauge
 * spending, and {@link #tick} resolves hit windows against living targets in a
 * forward arc. The per-player state is {@link WeaponState}, synced through
 * {@link WeaponStatePayload}.
 */
public final class LongSwordCombat {
    private LongSwordCombat() {}

    /**
     * Per-player move state keyed by UUID. state() creates an entry on first input, tick only
     * reads it, and forget removes it.
     */
    private static final Map<UUID, WeaponState> STATES = new HashMap<>();

    /**
     * Creates the state lazily, so a player who has never pressed an input has no entry and tick
     * skips them.
     */
    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
    }

    /**
     * Drops both the move state and the level timer. onDeath instead keeps the entry and only
     * zeroes it.
     */
    public static void forget(UUID id) {
        STATES.remove(id);
        LEVEL_TIMER.remove(id);
    }

    /**
     * Spirit runs from 0 to 100. Each strike that connects adds 8 and Blade Dance costs 25, so
     * from empty it takes four landed strikes (32) to afford one.
     */
    public static final int SPIRIT_MAX = 100;
    public static final int SPIRIT_BLADE_COST = 25;
    private static final int SPIRIT_PER_HIT = 8;

    // Spirit Infusion Level: a landed Soulreaver raises it (up to LEVEL_MAX),
    // Helm Breaker spends one, and it decays one Level when this timer runs out.
    private static final int LEVEL_DURATION = 40 * 20;
    /**
     * LEVEL_DURATION above works out to 800 ticks per Level, and Levels run from 0 to LEVEL_MAX.
     */
    public static final int LEVEL_MAX = 3;

    /** Aerial steps: forward Jumping Slash and downward Helm Breaker. */
    public static final int JUMPING_SLASH = 8;
    /**
     * During Helm Breaker the first HELM_RISE ticks push the player upward. By stepTick 45 (past
     * HELM_MAX) the impact fires even if the player never lands.
     */
    public static final int HELM_BREAKER = 9;
    private static final int HELM_RISE = 8;
    private static final int HELM_MAX = 44;

    /**
     * Targets count within this many blocks plus half their own width. DRAIN_HEAL is the health
     * returned for each hit that hurts a target while the sword drains.
     */
    private static final double REACH = 4.6;
    private static final double ARC_COS = 0.3;
    private static final float DRAIN_HEAL = 1.5f;
    /** Damage multiplier per Infusion Level. */
    private static final float[] LEVEL_MULT = { 1.0f, 1.05f, 1.12f, 1.22f };

    /**
     * Ticks left before the current Level drops by one. A missing entry counts as expired, because
     * merge then stores -1.
     */
    private static final Map<UUID, Integer> LEVEL_TIMER = new HashMap<>();

    // The gauge packs both values: gauge = level * 128 + spirit.
    public static int levelOf(int gauge) { return Math.min(LEVEL_MAX, Math.max(0, gauge / 128)); }
    /**
     * The spirit field is the remainder mod 128, capped at 100. For example, gauge 296 decodes to
     * level 296/128 = 2 and spirit 296%128 = 40.
     */
    public static int spiritOf(int gauge) { return Math.max(0, Math.min(SPIRIT_MAX, gauge % 128)); }
    /**
     * Clamps both fields before packing. Spirit is at most 100, below 128, so it can never spill
     * into the level field.
     */
    private static int encode(int level, int spirit) {
        return Math.max(0, Math.min(LEVEL_MAX, level)) * 128 + Math.max(0, Math.min(SPIRIT_MAX, spirit));
    }

    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof LongSwordItem;
    }

    /**
     * Casts without checking, so callers reach it only after holding() has passed.
     */
    private static LongSwordItem sword(ServerPlayer player) {
        return (LongSwordItem) player.getMainHandItem().getItem();
    }

    /**
     * Steps 4 to 7 are Blade Dance 1-3 and Soulreaver. Jumping Slash and Helm Breaker are
     * excluded.
     */
    private static boolean isSpiritStep(int step) {
        return step >= 4 && step <= 7;
    }

    /** Attack input: the 1-2-3 slash chain, or Jumping Slash in the air. */
    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        // Once a spirit action or Helm Breaker is playing, attack input is ignored until it ends.
        if (isSpiritStep(s.step) || s.step == HELM_BREAKER) return; // spirit chain commits

        // In the air, an idle player or a Jumping Slash at least 6 ticks old starts a fresh
        // Jumping Slash. The early return gives it its own sound pitch.
        if (!player.onGround() && (s.step == 0 || (s.step == JUMPING_SLASH && s.stepTick >= 6))) {
            s.begin(JUMPING_SLASH);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.8f);
            sync(player, s);
            return;
        } else if (s.step == JUMPING_SLASH && player.onGround()) {
            // Landing during a Jumping Slash turns the next attack into slash 1 at any stepTick.
            s.begin(1); // the slash chain restarts at step 1
        } else if (s.step == 0) {
            s.begin(1);
        } else if (s.step == 1 && s.stepTick >= 6 && s.stepTick <= 16) {
            s.begin(2);
        } else if (s.step == 2 && s.stepTick >= 6 && s.stepTick <= 16) {
            s.begin(3);
        } else if (s.step == 3 && s.stepTick >= 8 && s.stepTick <= 18) {
            s.begin(1);
        } else {
            return;
        }
        // The pitch is 1.2 for slash 2, 0.85 for slash 3 and 1.0 otherwise, including a restarted
        // slash 1.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS, 0.9f, s.step == 2 ? 1.2f : s.step == 3 ? 0.85f : 1.0f);
        sync(player, s);
    }

    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        // Marks the press. tick counts it up while it stays above zero, and release requires it to
        // be set.
        s.specialHeld = 1;
    }

    /** Blade Dance 1-3 progression, Soulreaver, or Helm Breaker (requires a Level). */
    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        // A release without a matching press is ignored, and zeroing the press here makes one
        // press yield at most one action.
        if (s.specialHeld <= 0) return; // no matching press
        s.specialHeld = 0;
        int spirit = spiritOf(s.gauge);
        int level = levelOf(s.gauge);
        // Helm Breaker needs at least one Level. It starts either from Soulreaver at stepTick 10
        // or later, after its hit at tick 9, or from the air outside the spirit chain, which also
        // covers an airborne Jumping Slash.
        if (level > 0 && s.step != HELM_BREAKER
                && ((s.step == 7 && s.stepTick >= 10) || (!player.onGround() && !isSpiritStep(s.step)))) {
            beginHelmBreaker(player, s); // aerial spirit action: requires Infusion Level
            return;
        }
        // Blade Dance 1 and 2 chain within stepTick 7-22, and Blade Dance 3 chains into Soulreaver
        // (step 7). Chaining costs no Spirit; only the opening Blade Dance is paid for.
        if (s.step >= 4 && s.step <= 6 && s.stepTick >= 7 && s.stepTick <= 22) {
            s.begin(s.step + 1); // advance to the next Blade Dance step / Soulreaver
        } else if (!isSpiritStep(s.step) && s.step != HELM_BREAKER) {
            // With under 25 Spirit a fail sound plays and the gauge and step stay unchanged.
            if (spirit < SPIRIT_BLADE_COST) {
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.7f, 1.3f);
                return;
            }
            // Spends the Spirit while keeping the current Level.
            s.gauge = encode(level, spirit - SPIRIT_BLADE_COST);
            s.begin(4); // Blade Dance 1
        } else {
            return; // mid spirit action outside the chaining window
        }
        // The pitch rises with the move: 0.9 for Blade Dance 1 up to 1.2 for Soulreaver.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                SoundSource.PLAYERS, 0.9f, 0.9f + 0.1f * (s.step - 4));
        sync(player, s);
    }

    /** Per-tick resolution: level decay, step timing, movement and hit windows. */
    public static void tick(ServerPlayer player) {
        // Uses get rather than state(), so ticking never creates an entry.
        WeaponState s = STATES.get(player.getUUID());
        if (s == null) return;
        // Switching away from the sword cancels any move. Returning here also skips the level
        // decay below, so the Level timer pauses while the sword is not held.
        if (!holding(player)) {
            if (s.isAttacking()) {
                s.reset();
                sync(player, s);
            }
            return;
        }
        boolean changed = false;
        // Counts how many ticks the special input has been held.
        if (s.specialHeld > 0) s.specialHeld++;

        // Spirit Level decay: each Level burns out on its own timer.
        int level = levelOf(s.gauge);
        if (level > 0) {
            // Decrements the timer once per tick. After raiseLevel sets 800, the Level drops from
            // 3 to 2 when the timer reaches 0 and the timer refills to 800. When the Level drops
            // from 1 to 0, the timer is set to 0 instead.
            int left = LEVEL_TIMER.merge(player.getUUID(), -1, Integer::sum);
            if (left <= 0) {
                s.gauge = encode(level - 1, spiritOf(s.gauge));
                LEVEL_TIMER.put(player.getUUID(), level - 1 > 0 ? LEVEL_DURATION : 0);
                player.level().playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f, 1.4f);
                changed = true;
            }
        }

        if (s.isAttacking()) {
            s.stepTick++;
            // An attacking player is synced every tick, which keeps the client's stepTick
            // corrected.
            changed = true;
            LongSwordItem item = sword(player);
            // The Level is clamped to 0-3, so the index is always in range. With base 10 at Level
            // 2, dmg is 11.2, and slash 3 then deals 11.2 × 1.15 = 12.88.
            float dmg = item.getBaseDamage() * LEVEL_MULT[levelOf(s.gauge)];
            switch (s.step) {
                case 1 -> { // slash 1
                    // hitDone limits each step to one hit. The last two arguments to strike are
                    // knockback and the minimum facing cosine: 0.3 allows about 72° either side,
                    // while slash 2's 0.72 allows about 44°.
                    if (!s.hitDone && s.stepTick >= 4) {
                        s.hitDone = true;
                        strike(player, dmg, 0.4, 0.3, true);
                    }
                    if (s.stepTick > 18) s.reset();
                }
                case 2 -> { // slash 2, narrower arc
                    if (!s.hitDone && s.stepTick >= 4) {
                        s.hitDone = true;
                        strike(player, dmg * 1.05f, 0.5, 0.72, true);
                    }
                    if (s.stepTick > 18) s.reset();
                }
                case 3 -> { // slash 3, chain finisher
                    if (!s.hitDone && s.stepTick >= 5) {
                        s.hitDone = true;
                        strike(player, dmg * 1.15f, 0.6, 0.3, true);
                    }
                    if (s.stepTick > 20) s.reset();
                }
                case 4, 5 -> { // Blade Dance 1-2
                    if (!s.hitDone && s.stepTick >= 5) {
                        s.hitDone = true;
                        // spiritHit adds no Spirit, so Blade Dance cannot pay for itself.
                        spiritHit(player, dmg * 1.2f, 0.5, 0.3);
                    }
                    if (s.stepTick > 24) s.reset();
                }
                case 6 -> { // Blade Dance 3
                    if (!s.hitDone && s.stepTick >= 6) {
                        s.hitDone = true;
                        spiritHit(player, dmg * 1.35f, 0.7, 0.3);
                    }
                    if (s.stepTick > 26) s.reset();
                }
                case 7 -> { // Soulreaver — slows horizontal movement, full-circle hit
                    // Keeps 30% of horizontal speed each tick. Setting hurtMarked flags the
                    // changed motion so it is sent to the client.
                    player.setDeltaMovement(player.getDeltaMovement().multiply(0.3, 1.0, 0.3));
                    player.hurtMarked = true;
                    if (!s.hitDone && s.stepTick >= 9) {
                        s.hitDone = true;
                        // A cosine of -1 hits everything in reach around the player. The Level
                        // rises only if at least one target was found.
                        boolean landed = spiritHit(player, dmg * 1.7f, 1.0, -1.0);
                        if (landed) raiseLevel(player, s); // a landed hit raises the level
                        player.level().playSound(null, player.blockPosition(),
                                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.1f, 0.8f);
                    }
                    if (s.stepTick > 30) s.reset();
                }
                case 8 -> { // Jumping Slash — ends on landing or after 20 ticks
                    // Clearing fall distance every tick means no fall damage builds up during the
                    // move.
                    player.fallDistance = 0;
                    if (!s.hitDone && s.stepTick >= 4) {
                        s.hitDone = true;
                        strike(player, dmg * 1.4f, 0.5, 0.2, true);
                    }
                    // A landing counts only after tick 6, so ground contact while taking off does
                    // not end the slash at once.
                    if (s.stepTick > 20 || (s.stepTick > 6 && player.onGround())) s.reset();
                }
                case 9 -> { // Helm Breaker — rise briefly, then plunge
                    player.fallDistance = 0;
                    // Rise phase, ticks 0-7: vertical speed is raised to 0.30 whenever it falls
                    // below 0.24.
                    if (s.stepTick < HELM_RISE) {
                        Vec3 v = player.getDeltaMovement();
                        if (v.y < 0.24) {
                            player.setDeltaMovement(v.x, 0.30, v.z);
                            player.hurtMarked = true;
                        }
                    } else { // plunge along the current facing
                        // The direction comes from yaw only, so looking down does not steepen the
                        // forward drift.
                        Vec3 look = Vec3.directionFromRotation(0, player.getYRot()).normalize();
                        player.setDeltaMovement(look.x * 0.18, -1.15, look.z * 0.18);
                        player.hurtMarked = true;
                        // From tick 9 on, every third tick lands a body-check with no knockback:
                        // ticks 9, 12, 15 and so on.
                        if (s.stepTick % 3 == 0) {
                            spiritHit(player, dmg * 0.55f, 0.0, -1.0); // body-check on the way down
                        }
                    }
                    // The impact needs ground contact after tick 10, so the launch from the ground
                    // cannot trigger it early. At tick 45 it fires regardless.
                    boolean impactWindow = s.stepTick > HELM_RISE + 2 && player.onGround();
                    if (impactWindow || s.stepTick > HELM_MAX) {
                        if (!s.secondHitDone) {
                            s.secondHitDone = true;
                            helmBreakerImpact(player, s, dmg);
                        }
                        s.reset();
                    }
                }
                default -> s.reset();
            }
        }
        if (changed) sync(player, s);
    }

    /** Helm Breaker: launches the player upward; the Infusion Level is spent on impact. */
    private static void beginHelmBreaker(ServerPlayer player, WeaponState s) {
        // Only launches the player; the Level stays until helmBreakerImpact spends it.
        s.begin(HELM_BREAKER);
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot()).normalize();
        player.setDeltaMovement(look.x * 0.22, 0.78, look.z * 0.22); // slight forward lean
        player.hurtMarked = true;
        player.fallDistance = 0;
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 0.7f);
        sync(player, s);
    }

    private static void helmBreakerImpact(ServerPlayer player, WeaponState s, float dmg) {
        // The Level is read after the slam, so the flame particles below use the Level as it was
        // before spending: FLAME at 2 or more, CRIT otherwise.
        spiritHit(player, dmg * 2.2f, 1.2, -1.0);
        int level = levelOf(s.gauge);
        if (level > 0) { // level is SPENT by the slam
            s.gauge = encode(level - 1, spiritOf(s.gauge));
            // Any Level left keeps a full 800-tick timer, and none leaves it at 0.
            LEVEL_TIMER.put(player.getUUID(), level - 1 > 0 ? LEVEL_DURATION : 0);
        }
        if (player.level() instanceof ServerLevel server) {
            Vec3 p = player.position();
            server.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y + 0.2, p.z, 10, 1.4, 0.2, 1.4, 0.0);
            server.sendParticles(level >= 2 ? ParticleTypes.FLAME : ParticleTypes.CRIT,
                    p.x, p.y + 0.2, p.z, 50, 1.6, 0.4, 1.6, 0.12);
        }
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    /** A clean Soulreaver hit charges the infusion Level (one step per strike). */
    private static void raiseLevel(ServerPlayer player, WeaponState s) {
        int level = levelOf(s.gauge);
        // At Level 3 the Level stays 3, but the timer still refills to full and the effects
        // replay.
        int next = Math.min(LEVEL_MAX, level + 1);
        s.gauge = encode(next, spiritOf(s.gauge));
        LEVEL_TIMER.put(player.getUUID(), LEVEL_DURATION);
        if (player.level() instanceof ServerLevel server) {
            Vec3 p = player.position().add(0, 1.0, 0);
            server.sendParticles(next >= 3 ? ParticleTypes.FLAME : ParticleTypes.CRIT,
                    p.x, p.y, p.z, 40, 0.8, 0.8, 0.8, 0.15);
        }
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.7f,
                next >= 3 ? 1.4f : next == 2 ? 1.2f : 1.0f);
        // The translation key ends in the new Level, 1 to 3.
        player.displayClientMessage(Component.translatable("long_sword.wildhunt.level." + next)
                .withStyle(next >= 3 ? ChatFormatting.RED : next == 2 ? ChatFormatting.YELLOW : ChatFormatting.WHITE), true);
    }

    /** Standard strike; optionally builds Spirit when anything is hit. */
    private static boolean strike(ServerPlayer player, float damage, double kb, double arc, boolean adds) {
        List<LivingEntity> hits = targets(player, arc);
        for (LivingEntity target : hits) hit(player, target, damage, kb);
        // Adds 8 Spirit once per strike however many targets were hit, capped at 100.
        if (adds && !hits.isEmpty()) {
            WeaponState s = state(player);
            int spirit = Math.min(SPIRIT_MAX, spiritOf(s.gauge) + SPIRIT_PER_HIT);
            s.gauge = encode(levelOf(s.gauge), spirit);
        }
        return !hits.isEmpty();
    }

    /** Spirit strike: hits targets and shows level-tinted particles; builds no Spirit. */
    private static boolean spiritHit(ServerPlayer player, float damage, double kb, double arc) {
        List<LivingEntity> hits = targets(player, arc);
        for (LivingEntity target : hits) hit(player, target, damage, kb);
        if (player.level() instanceof ServerLevel server) {
            Vec3 look = Vec3.directionFromRotation(0, player.getYRot()).normalize();
            // Particles appear two blocks ahead of the eyes, slightly lowered, tinted by the
            // current Level.
            Vec3 p = player.getEyePosition().add(look.scale(2.0)).add(0, -0.4, 0);
            int level = levelOf(state(player).gauge);
            server.sendParticles(level >= 3 ? ParticleTypes.FLAME
                            : level == 2 ? ParticleTypes.CRIT : ParticleTypes.SWEEP_ATTACK,
                    p.x, p.y, p.z, level >= 2 ? 12 : 4, 1.2, 0.5, 1.2, 0.02);
        }
        return !hits.isEmpty();
    }

    private static void hit(ServerPlayer player, LivingEntity target, float damage, double knockback) {
        // Damage goes through Elements.boost first. When the hurt is refused, no spark, knockback,
        // fire or drain follows.
        boolean hurt = target.hurt(player.damageSources().playerAttack(player),
                Elements.boost(player, target, damage));
        if (!hurt) return;
        // Clearing the hurt cooldown lets the next chain hit a few ticks later deal damage instead
        // of being absorbed.
        target.invulnerableTime = 0; // let rapid chain hits register
        Elements.spark(player.serverLevel(), player, target);
        Vec3 push = target.position().subtract(player.position()).normalize();
        // knockback pushes opposite to the given direction, so passing the negated vector pushes
        // the target away from the player.
        target.knockback(knockback, -push.x, -push.z);
        LongSwordItem item = sword(player);
        if (item.isFiery()) target.igniteForSeconds(3.0f);
        if (item.drains()) player.heal(DRAIN_HEAL);
    }

    /**
     * @param arcCos minimum cosine between facing and the target; {@code -1}
     *               or less means the full circle within reach.
     */
    private static List<LivingEntity> targets(ServerPlayer player, double arcCos) {
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot()).normalize();
        // The box only pre-filters candidates; the exact distance and arc tests follow in the
        // predicate.
        AABB box = player.getBoundingBox().inflate(REACH, 1.6, REACH);
        return player.serverLevel().getEntitiesOfClass(LivingEntity.class, box, e -> {
            if (e == player || !e.isAlive() || e.isSpectator()) return false;
            // Adding half the target's width lets large mobs at the edge of reach still count.
            if (e.distanceTo(player) > REACH + e.getBbWidth() * 0.5) return false;
            if (arcCos <= -1.0) return true;
            Vec3 to = new Vec3(e.getX() - player.getX(), 0, e.getZ() - player.getZ());
            // A target almost directly on the player, under 0.1 blocks away horizontally, has no
            // usable direction and passes any arc.
            if (to.lengthSqr() < 0.01) return true;
            // A target 60° off facing has a dot of 0.5, so slash 1 (0.3) hits it but slash 2
            // (0.72) misses.
            return look.dot(to.normalize()) >= arcCos;
        });
    }

    private static void sync(ServerPlayer player, WeaponState s) {
        // Sends the state to the player and to every client tracking them, keyed by entity id.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, WeaponStatePayload.of(player.getId(), s));
    }

    /**
     * Keeps the map entry but clears the move, zeroes Spirit and Level and drops the timer. A
     * player with no state is left untouched.
     */
    public static void onDeath(ServerPlayer player) {
        WeaponState s = STATES.get(player.getUUID());
        if (s == null) return;
        s.reset();
        s.gauge = 0;
        LEVEL_TIMER.remove(player.getUUID());
        sync(player, s);
    }
}
