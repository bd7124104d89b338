package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.entity.projectile.KinsectEntity;
import com.zenvoza.wildhunt.item.InsectGlaiveItem;
import com.zenvoza.wildhunt.network.WeaponStatePayload;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authoritative logic for the Insect Glaive:
 *
 * <ul>
 *   <li>A three-hit ground string ({@link #RISING} -> {@link #SWEEP} -> {@link #TORNADO})
 *       that chains by attacking inside each swing's chain window.</li>
 *   <li>A vault leap followed by up to {@link #MAX_AERIALS} aerial attacks; landing resets them.</li>
 *   <li>A Kinsect throw (hold special) that enters demon mode until the Kinsect returns.</li>
 *   <li>Kinsect Extracts (Red / White / Orange) -- timed buffs, with a "Triple" state
 *       when all three are active.</li>
 * </ul>
 *
 * <p>Per-player state lives in memory. The client only sends <em>requests</em>
 * (attack, special press/release); validity and effects are decided here.
 */
public final class InsectGlaiveCombat {
    private InsectGlaiveCombat() {}

    private static final Map<UUID, WeaponState> STATES = new HashMap<>();

    /**
     * Creates the entry on first use. It stays until forget() is called.
     */
    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
    }

    public static void forget(UUID id) {
        STATES.remove(id);
    }

    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof InsectGlaiveItem;
    }

    private static InsectGlaiveItem glaive(ServerPlayer player) {
        return (InsectGlaiveItem) player.getMainHandItem().getItem();
    }

    // ============================================================
    //  Timings (ticks). An action is a fixed animation; these are
    //  its hit frames, end frames and input windows.
    // ============================================================
    public static final int IDLE = 0;
    public static final int RISING = 1;   // first step of the ground string
    public static final int SWEEP = 2;    // wide slash
    public static final int TORNADO = 3;  // spin
    public static final int VAULT = 4;    // vault leap
    public static final int AERIAL = 5;   // mid-air attack
    public static final int KINSECT = 6;  // Kinsect throw

    public static final int RISING_HIT = 6;
    public static final int RISING_HIT2 = 11;        // second hit (Red Extract only)
    public static final int RISING_END = 18;
    public static final int RISING_CHAIN = 8;        // attack>= this chains -> SWEEP

    public static final int SWEEP_HIT = 7;
    public static final int SWEEP_END = 20;
    public static final int SWEEP_CHAIN = 9;         // attack>= this chains -> TORNADO

    public static final int TORNADO_HIT1 = 6;
    public static final int TORNADO_HIT2 = 12;
    public static final int TORNADO_END = 26;
    public static final int TORNADO_CHAIN = 16;      // attack>= this chains -> RISING

    public static final int AERIAL_HIT = 4;
    public static final int AERIAL_END = 14;
    public static final int AERIAL_CHAIN = 6;        // attack>= this chains -> extra AERIAL

    public static final int KINSECT_END = 10;        // throw animation back to idle
    public static final int MAX_AERIALS = 3;         // aerials per vault

    public static final int VAULT_TAP_TICKS = 7;     // hold shorter than this = vault; at/over = throw
    public static final int VAULT_MAX_TICKS = 120;   // failsafe: force a landing after ~6s airborne

    // ---- Extract effects ----
    private static final ResourceLocation WHITE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "glaive_white");
    private static final ResourceLocation ORANGE_KB_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "glaive_orange");
    private static final org.joml.Vector3f RED_COL = new org.joml.Vector3f(1f, 0.2f, 0.15f);
    private static final org.joml.Vector3f WHITE_COL = new org.joml.Vector3f(0.95f, 0.95f, 0.9f);
    private static final org.joml.Vector3f ORANGE_COL = new org.joml.Vector3f(1f, 0.6f, 0.15f);
    private static final net.minecraft.core.particles.DustParticleOptions RED_DUST = new net.minecraft.core.particles.DustParticleOptions(RED_COL, 1f);
    private static final net.minecraft.core.particles.DustParticleOptions WHITE_DUST = new net.minecraft.core.particles.DustParticleOptions(WHITE_COL, 1f);
    private static final net.minecraft.core.particles.DustParticleOptions ORANGE_DUST = new net.minecraft.core.particles.DustParticleOptions(ORANGE_COL, 1f);

    /**
     * Each colour is its own bit, so extracts() can OR them into one mask. Triple is the mask 7.
     */
    public static final int RED = 1;
    public static final int WHITE = 2;
    public static final int ORANGE = 4;

    public static final int RED_TICKS = 20 * 90;   // 90s
    public static final int WHITE_TICKS = 20 * 120;  // 120s
    public static final int ORANGE_TICKS = 20 * 150; // 150s
    public static final double REACH = 4.2D;

    // ---- Helpers ----

    public static boolean isAirborne(WeaponState s) {
        return s.step == VAULT || s.step == AERIAL;
    }

    /** Super Armor while an Orange Extract is active. */
    public static boolean hasSuperArmor(ServerPlayer player) {
        // Uses get instead of state(), so checking super armor never creates an entry.
        WeaponState s = STATES.get(player.getUUID());
        return s != null && holding(player) && s.orange > 0;
    }

    public static int extracts(WeaponState s) {
        return (s.red > 0 ? RED : 0) | (s.white > 0 ? WHITE : 0) | (s.orange > 0 ? ORANGE : 0);
    }

    public static boolean triple(WeaponState s) {
        return extracts(s) == (RED | WHITE | ORANGE);
    }

    /** Packs remaining seconds (0-255) into one synced int for the HUD. */
    private static int encodeGauge(WeaponState s) {
        // Rounds ticks up to whole seconds, so a timer shows 1 until its last tick: 1 tick -> 1,
        // 20 -> 1, 21 -> 2. The cap at 255 keeps each colour in its own byte even when the skill
        // multiplier stretches a timer. Example: red 1800, white 0 and orange 41 pack as 90 | 0 |
        // 3 << 16 = 196698.
        int r = Math.min(255, (s.red + 19) / 20);
        int w = Math.min(255, (s.white + 19) / 20);
        int o = Math.min(255, (s.orange + 19) / 20);
        return r | (w << 8) | (o << 16);
    }

    public static int redSeconds(int gauge) { return gauge & 0xFF; }
    public static int whiteSeconds(int gauge) { return (gauge >> 8) & 0xFF; }
    public static int orangeSeconds(int gauge) { return (gauge >> 16) & 0xFF; }

    /** Damage multiplier from active extracts (Red and Triple raise damage). */
    private static float damageMult(WeaponState s) {
        float m = 1f;
        // Triple always includes Red, so with all three active the factors stack: 1.25 * 1.15 =
        // 1.4375.
        if (s.red > 0) m *= 1.25f;
        if (triple(s)) m *= 1.15f;
        return m;
    }

    // =====================================================
    //  Extract application
    // =====================================================

    /** Applies an extract colour, setting its timer to full duration (scaled by hunter
     *  skills). Triple if all three are active. */
    public static void giveExtract(ServerPlayer player, int color) {
        WeaponState s = state(player);
        String key;
        net.minecraft.core.particles.DustParticleOptions dust;
        switch (color) {
            // The timer is overwritten, not added to, so reapplying refreshes it to full length.
            // RED_TICKS 1800 at multiplier 1.5 gives 2700 ticks.
            case RED -> { s.red = Math.round(RED_TICKS * HunterSkills.extractMultiplier(player)); key = "hud.wildhunt.glaive.red"; dust = RED_DUST; }
            case WHITE -> { s.white = Math.round(WHITE_TICKS * HunterSkills.extractMultiplier(player)); key = "hud.wildhunt.glaive.white"; dust = WHITE_DUST; }
            // Any colour other than RED or WHITE gives Orange.
            default -> { s.orange = Math.round(ORANGE_TICKS * HunterSkills.extractMultiplier(player)); key = "hud.wildhunt.glaive.orange"; dust = ORANGE_DUST; }
        }
        // The timer is set first so applyBuffs sees the new extract and any Triple speed bonus.
        applyBuffs(player, s);
        var level = player.serverLevel();
        level.sendParticles(dust, player.getX(), player.getY() + 1.2, player.getZ(),
                24, 0.5, 0.6, 0.5, 0.05);
        level.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.EXPERIENCE_ORB_PICKUP,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F,
                color == RED ? 0.8F : color == WHITE ? 1.3F : 1.0F);
        player.displayClientMessage(Component.translatable(
                triple(s) ? "hud.wildhunt.glaive.triple" : key), true);
        s.gauge = encodeGauge(s);
        sync(player, s);
    }

    /** Reflects extract buffs onto the player's attributes. Recomputed whenever extracts
     *  change. Red is applied as damage in combat; White adds movement speed;
     *  Orange grants knockback resistance. */
    private static void applyBuffs(ServerPlayer player, WeaponState s) {
        var speed = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removed before being re-added: adding a transient modifier whose id is already
            // present throws, and the Triple bonus may differ from the one applied last.
            speed.removeModifier(WHITE_SPEED_ID);
            if (s.white > 0) {
                // Triple raises the speed bonus.
                double bonus = triple(s) ? 0.30D : 0.20D;
                // ADD_MULTIPLIED_TOTAL scales the final speed: 0.20 gives x1.2 and 0.30 gives
                // x1.3.
                speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        WHITE_SPEED_ID, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        var kb = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
        if (kb != null) {
            kb.removeModifier(ORANGE_KB_ID);
            if (s.orange > 0) {
                // Adds a full 1.0 of knockback resistance, the attribute's usual cap.
                kb.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        ORANGE_KB_ID, 1.0D, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
            }
        }
    }

    private static void clearBuffs(ServerPlayer player, WeaponState s) {
        s.orange = 0;
        s.white = 0;
        s.red = 0;
        applyBuffs(player, s);
    }

    // =====================================================
    //  Inputs
    // =====================================================

    /**
     * Basic attack: advances the ground string when pressed inside a chain window, or
     * starts an aerial while airborne, up to {@link #MAX_AERIALS} per vault.
     */
    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        // Holds the player's yaw. Only the horizontal heading is used.
        float pitch = player.getYRot();

        // Airborne input is handled first and always returns, so an aerial press never starts the
        // ground string.
        if (isAirborne(s)) {
            // An aerial can start from the vault, or chain from a previous aerial once
            // its chain window opens.
            boolean canJuggle = s.step == VAULT || (s.step == AERIAL && s.stepTick >= AERIAL_CHAIN);
            // Each aerial uses one of MAX_AERIALS. This class sets the count back to 0 only in
            // vault(), land() and onDeath().
            if (canJuggle && s.aerials < MAX_AERIALS) {
                s.aerials++;
                s.begin(AERIAL);
                Vec3 look = Vec3.directionFromRotation(0, pitch);
                double launch = 0.26D + (s.white > 0 ? 0.08D : 0);
                // Replaces the velocity instead of adding to it, so every aerial gives the same
                // lift. hurtMarked makes the server send the new velocity to the client.
                player.setDeltaMovement(look.x * 0.32D, launch, look.z * 0.32D);
                player.hurtMarked = true;
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.1F);
                sync(player, s);
            }
            return;
        }

        // Chain windows include both ends. The tornado test has no upper bound because that step
        // ends at TORNADO_END. A throw's recovery (KINSECT) can be cut short by attacking.
        if (s.step == IDLE || s.step == KINSECT) {
            s.begin(RISING);
        } else if (s.step == RISING && s.stepTick >= RISING_CHAIN && s.stepTick <= RISING_END) {
            s.begin(SWEEP);
        } else if (s.step == SWEEP && s.stepTick >= SWEEP_CHAIN && s.stepTick <= SWEEP_END) {
            s.begin(TORNADO);
        } else if (s.step == TORNADO && s.stepTick >= TORNADO_CHAIN) {
            s.begin(RISING);  // the final spin loops back to the start of the string
        } else {
            return; // mid-swing, outside a chain window; ignore
        }

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_STRONG, SoundSource.PLAYERS, 0.9F,
                s.step == TORNADO ? 0.7F : s.step == SWEEP ? 0.9F : 1.0F);
        sync(player, s);
    }

    /** Special pressed: start counting how long it is held. */
    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) return;
        // The counter starts at 1 and tick() adds one each tick, so a release after n ticks sees n
        // + 1. Releases with a count below VAULT_TAP_TICKS vault.
        state(player).specialHeld = 1;
    }

    /** Special released: vault if tapped, throw the Kinsect if held. */
    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        int held = s.specialHeld;
        s.specialHeld = 0;
        // A release with no matching press leaves the counter at 0 and does nothing.
        if (held <= 0) return;

        if (held < VAULT_TAP_TICKS) {
            vault(player, s);
        } else {
            fireKinsect(player, s);
        }
    }

    /** Vault: leap up and forward from the ground. */
    private static void vault(ServerPlayer player, WeaponState s) {
        // Only from the ground and never mid-air, so each vault grants one set of aerials.
        if (isAirborne(s) || !player.onGround()) return;
        // A vault can cancel a ground swing from its chain window on. The tornado allows it from
        // tick 14, two ticks before its attack chain window opens.
        boolean canCancel = s.step == IDLE || s.step == KINSECT
                || (s.step == RISING && s.stepTick >= RISING_CHAIN)
                || (s.step == SWEEP && s.stepTick >= SWEEP_CHAIN)
                || (s.step == TORNADO && s.stepTick >= 14);
        if (!canCancel) return;

        s.begin(VAULT);
        s.aerials = 0;
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        // White Extract raises the leap.
        double up = 0.74D + (s.white > 0 ? 0.14D : 0);
        player.setDeltaMovement(look.x * 0.42D, up, look.z * 0.42D);
        player.hurtMarked = true;
        player.fallDistance = 0f;
        var level = player.serverLevel();
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_KNOCKBACK,
                SoundSource.PLAYERS, 0.9F, 1.3F);
        level.playSound(null, player.blockPosition(), SoundEvents.CHAIN_STEP,
                SoundSource.PLAYERS, 0.8F, 0.7F);
        level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.1, player.getZ(),
                10, 0.4, 0.1, 0.4, 0.03);
        sync(player, s);
    }

    /** Throw the Kinsect toward the crosshair, locking on to the nearest mob along the way,
     *  and enter demon mode until it returns. */
    private static void fireKinsect(ServerPlayer player, WeaponState s) {
        // Only one Kinsect can be out at a time. demonMode clears only in onKinsectReturned or
        // when state is dropped.
        if (s.demonMode) return;
        // Unlike the vault, a throw is also allowed while airborne.
        boolean canCancel = s.step == IDLE || s.step == KINSECT || s.step == VAULT
                || (s.step == RISING && s.stepTick >= RISING_CHAIN)
                || (s.step == SWEEP && s.stepTick >= SWEEP_CHAIN)
                || (s.step == TORNADO && s.stepTick >= 14)
                || (s.step == AERIAL && s.stepTick >= AERIAL_CHAIN);
        if (!canCancel) return;

        // Ray along the look direction, cut short by blocks; the nearest mob whose
        // slightly inflated box crosses the ray is the target.
        var level = player.serverLevel();
        // The throw starts 0.35 blocks to the side of the eyes, at eye height.
        Vec3 origin = player.getEyePosition()
                .add(Vec3.directionFromRotation(0, player.getYRot() + 90f).scale(0.35D));
        Vec3 look = player.getLookAngle();
        double range = 26.0D;
        Vec3 end = origin.add(look.scale(range));
        net.minecraft.world.phys.BlockHitResult block = level.clip(new net.minecraft.world.level.ClipContext(
                origin, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        // A block in the way shortens the ray, so mobs behind walls are never chosen.
        double maxDist = block.getType() == net.minecraft.world.phys.HitResult.Type.MISS
                ? range : block.getLocation().distanceTo(origin);
        end = origin.add(look.scale(maxDist));

        Entity target = null;
        double best = Double.MAX_VALUE;
        // The box around the ray, grown by 2, is only a coarse filter. The exact test checks each
        // mob's box, grown by 1.2, against the ray segment.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(origin, end).inflate(2.0),
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
            if (e.getBoundingBox().inflate(1.2D).clip(origin, end).isPresent()) {
                double d = e.distanceToSqr(origin);
                // Nearest means smallest squared distance to the throw origin. With no mob on the
                // ray, target stays null and the Kinsect gets only the end point.
                if (d < best) { best = d; target = e; }
            }
        }

        var kinsect = new KinsectEntity(ModEntities.KINSECT.get(), level);
        kinsect.launch(player, origin, target, end);
        level.addFreshEntity(kinsect);
        s.demonMode = true;
        // Airborne steps are kept, so the vault or aerial carries on and landing still ends it.
        if (!isAirborne(s)) s.begin(KINSECT);
        level.playSound(null, player.blockPosition(), SoundEvents.BEE_LOOP_AGGRESSIVE,
                SoundSource.PLAYERS, 0.9F, 1.4F);
        sync(player, s);
    }

    /** The Kinsect has returned — leave demon mode. */
    public static void onKinsectReturned(ServerPlayer player) {
        WeaponState s = state(player);
        if (s.demonMode) {
            s.demonMode = false;
            sync(player, s);
        }
    }

    // =====================================================
    //  Ticking
    // =====================================================

    public static void tick(ServerPlayer player) {
        // Uses get rather than state(), so players with no entry are skipped.
        WeaponState s = STATES.get(player.getUUID());
        if (s == null) return;

        if (!holding(player)) {
            // Acts only when something is left to clear, so the clear and sync happen once after
            // the glaive leaves the hand, not every tick.
            if (s.isAttacking() || extracts(s) != 0 || s.demonMode) {
                s.reset();
                s.demonMode = false;
                clearBuffs(player, s);
                s.gauge = 0;
                sync(player, s);
            }
            return;
        }

        // Special hold counter; a cue sound plays once the hold is long enough to throw.
        if (s.specialHeld > 0) {
            s.specialHeld++;
            // Plays once, on the tick the hold reaches the throw threshold used on release. There
            // is no cue while the Kinsect is out, because the throw would be refused.
            if (s.specialHeld == VAULT_TAP_TICKS && !s.demonMode
                    && player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.playSound(null, player.blockPosition(), SoundEvents.BEE_POLLINATE,
                        SoundSource.PLAYERS, 0.6F, 1.5F);
            }
        }

        // Extract timers run on every tick the glaive is held, even while idle.
        tickExtracts(player, s);

        if (s.step == IDLE) {
            return;
        }

        s.stepTick++;
        switch (s.step) {
            case RISING -> {
                // First hit frame.
                if (s.stepTick == RISING_HIT && !s.hitDone) {
                    s.hitDone = true;
                    strikeArc(player, s, 1.0F, REACH, 60f, 0.6F);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                // Red Extract adds a second, weaker hit.
                if (s.stepTick == RISING_HIT2 && !s.secondHitDone && s.red > 0) {
                    s.secondHitDone = true;
                    strikeArc(player, s, 0.5F, REACH, 60f, 0.3F);
                }
                if (s.stepTick >= RISING_END) {
                    endStep(player, s);
                }
            }
            case SWEEP -> {
                if (s.stepTick == SWEEP_HIT && !s.hitDone) {
                    s.hitDone = true;
                    strikeArc(player, s, 1.1F, REACH + 0.4D, 110f, 0.9F);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.85F);
                }
                if (s.stepTick >= SWEEP_END) {
                    endStep(player, s);
                }
            }
            case TORNADO -> {
                if (s.stepTick == TORNADO_HIT1 && !s.hitDone) {
                    s.hitDone = true;
                    strikeArc(player, s, 0.9F, REACH, 180f, 0.7F);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.75F);
                }
                if (s.stepTick == TORNADO_HIT2 && !s.secondHitDone) {
                    s.secondHitDone = true;
                    strikeArc(player, s, 1.0F, REACH, 180f, 1.1F);
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 0.7F);
                }
                if (s.stepTick >= TORNADO_END) {
                    endStep(player, s);
                }
            }
            case VAULT -> {
                // No fall damage during the vault; landing, water or the failsafe ends it.
                player.fallDistance = 0f;
                // Ground contact is ignored for the first 4 ticks, because the player can still
                // count as on the ground on the tick the leap starts.
                if ((s.stepTick > 4 && player.onGround()) || s.stepTick > VAULT_MAX_TICKS
                        || player.isInWater()) {
                    land(player, s);
                }
            }
            case AERIAL -> {
                // Ground contact is checked only after tick 3, for the same takeoff reason as the
                // vault. Going back to VAULT restarts stepTick, so the VAULT_MAX_TICKS failsafe
                // counts from the end of the last aerial.
                player.fallDistance = 0f;
                if (s.stepTick == AERIAL_HIT && !s.hitDone) {
                    s.hitDone = true;
                    int hits = strikeArc(player, s, 1.2F, REACH + 0.6D, 90f, 0.5F);
                    // A small hop when the attack connects.
                    if (hits > 0 && player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                        player.setDeltaMovement(player.getDeltaMovement().add(0, 0.18D, 0));
                        player.hurtMarked = true;
                        sl.sendParticles(ParticleTypes.SWEEP_ATTACK, player.getX(), player.getY() + 0.8,
                                player.getZ(), 2, 0.6, 0.3, 0.6, 0);
                    }
                }
                // Touching the ground ends the aerial.
                if (s.stepTick > 3 && player.onGround()) {
                    land(player, s);
                } else if (s.stepTick >= AERIAL_END) {
                    // Aerial finished; return to the vault state so another aerial can follow.
                    s.begin(VAULT);
                    sync(player, s);
                }
            }
            case KINSECT -> {
                if (s.stepTick >= KINSECT_END) {
                    endStep(player, s);
                }
            }
            default -> endStep(player, s);
        }
    }

    /** Landing from an airborne action resets the combo and the aerial count. */
    private static void land(ServerPlayer player, WeaponState s) {
        // Clears the aerial count as well, so the next vault starts with all MAX_AERIALS.
        s.reset();
        s.aerials = 0;
        player.fallDistance = 0f;
        if (player.level() instanceof net.minecraft.server.level.ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.1,
                    player.getZ(), 8, 0.4, 0.1, 0.4, 0.03);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.CHAIN_FALL, SoundSource.PLAYERS, 0.5F, 1.2F);
        }
        sync(player, s);
    }

    /** Ticks down the extract timers; expiry revokes the buff and resyncs. */
    private static void tickExtracts(ServerPlayer player, WeaponState s) {
        boolean any = extracts(s) != 0;
        if (!any) return;
        boolean changed = false;
        // Each timer counts down only to 0. changed is set on the tick a timer reaches 0, and that
        // can also end Triple.
        if (s.red > 0 && --s.red == 0) changed = true;
        if (s.white > 0 && --s.white == 0) changed = true;
        if (s.orange > 0 && --s.orange == 0) changed = true;
        if (changed) {
            // All attributes are recomputed, because losing one extract can also drop the Triple
            // speed bonus.
            applyBuffs(player, s);
            player.level().playSound(null, player.blockPosition(), SoundEvents.BEE_HURT,
                    SoundSource.PLAYERS, 0.5F, 0.9F);
        }
        int gauge = encodeGauge(s);
        // The gauge changes only once per displayed second, so this resyncs about every 20 ticks,
        // not every tick.
        if (gauge != s.gauge || changed) {
            s.gauge = gauge;
            sync(player, s);
        }
    }

    private static void endStep(ServerPlayer player, WeaponState s) {
        s.reset();
        sync(player, s);
    }

    // =====================================================
    //  Striking
    // =====================================================

    /**
     * Hits every attackable living entity within reach inside a forward arc, with
     * extract damage bonuses applied. Returns the hit count.
     */
    private static int strikeArc(ServerPlayer player, WeaponState s, float mult, double reach,
                                 float halfAngleDeg, float knockback) {
        var level = player.serverLevel();
        // Callers reach this only after holding() passed; otherwise the cast throws.
        var glaive = glaive(player);
        float damage = glaive.getBaseDamage() * mult * damageMult(s);
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        double minCos = Math.cos(Math.toRadians(halfAngleDeg));
        int hits = 0;
        AABB box = player.getBoundingBox().inflate(reach, 2.0, reach);

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
            Vec3 centre = target.getBoundingBox().getCenter();
            // Reach is measured from the eyes to the nearest point of the target's box, so large
            // mobs can be hit from farther away than their centre would allow.
            double dist = Math.sqrt(target.getBoundingBox().distanceToSqr(player.getEyePosition()));
            if (dist > reach) continue;
            Vec3 to = new Vec3(centre.x - player.getX(), 0, centre.z - player.getZ());
            // The arc test is horizontal only, from the feet to the target's centre. Targets
            // within about 0.77 blocks (squared length 0.6) skip it and are always hit. A
            // half-angle of 180 gives minCos -1, a full circle; 60 gives 0.5, a 120-degree cone.
            if (to.lengthSqr() > 0.6 && to.normalize().dot(look) < minCos) continue;

            // If hurt returns false, there is no knockback, heal, particles or hit count for that
            // target.
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, damage))) {
                hits++;
                // Clear invulnerability frames so every hit of a string lands on the same target.
                target.invulnerableTime = 0;
                Elements.spark(level, player, target);
                // 0.017453292 converts degrees to radians. knockback pushes away from the given
                // direction, so the target moves along the player's facing.
                target.knockback(knockback, Mth.sin(player.getYRot() * 0.017453292F),
                        -Mth.cos(player.getYRot() * 0.017453292F));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, centre.x, centre.y, centre.z,
                        1, 0, 0, 0, 0);
                level.sendParticles(ParticleTypes.CRIT, centre.x, centre.y, centre.z,
                        6, 0.4, 0.4, 0.4, 0.1);
                if (glaive.isDrain()) {
                    // Heals once per target hit, and only below max health. The leech stream is
                    // drawn either way.
                    if (player.getHealth() < player.getMaxHealth()) {
                        player.heal(0.5F * HunterSkills.drainMultiplier(player));
                    }
                    // Red leech stream drawn from the target to the hand.
                    Vec3 hand = player.getEyePosition().add(0, -0.4, 0);
                    for (int i = 0; i < 5; i++) {
                        Vec3 p = centre.add(hand.subtract(centre).scale(i / 5.0));
                        level.sendParticles(RED_DUST, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
                    }
                }
            }
        }
        // Durability drops by 1 per swing that hits anything, not per target.
        if (hits > 0) {
            player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
        return hits;
    }

    private static void sync(ServerPlayer player, WeaponState s) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                WeaponStatePayload.of(player.getId(), s));
    }

    /** Called when the player dies — drop any in-flight state and extracts. */
    public static void onDeath(ServerPlayer player) {
        // Clears timers and buffs but sends no sync and keeps the map entry.
        WeaponState s = STATES.get(player.getUUID());
        if (s != null) {
            s.reset();
            s.demonMode = false;
            s.specialHeld = 0;
            s.aerials = 0;
            clearBuffs(player, s);
            s.gauge = 0;
        }
    }
}
