package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.entity.projectile.IceArrowEntity;
import com.zenvoza.wildhunt.item.HunterBowItem;
import com.zenvoza.wildhunt.network.WeaponStatePayload;
import com.zenvoza.wildhunt.sigil.Loadout;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Hunter Bow's kit: arrows loosed from the player's eye line, driven by a draw gauge.
 *
 * <ul>
 *   <li><b>Special (hold)</b> — draw. The gauge climbs to charges 1–3 at the draw ticks in
 *       {@link #CHARGE_AT}. Releasing looses a rapid volley sized by the charge.</li>
 *   <li><b>Attack while drawing</b> — a wide power volley that raises the gauge by one; at full
 *       charge it starts the <b>Piercer</b> instead, one heavy arrow that passes through six targets.</li>
 *   <li><b>Sneak + release</b> — arc shot: a burst at the crosshair (or at range) that damages
 *       everything in its radius.</li>
 * </ul>
 */
public final class HunterBowCombat {
    /**
     * One entry per player UUID. tick and onDeath only read it, so a player who never presses
     * special never gets an entry; forget drops it.
     */
    private static final Map<UUID, WeaponState> STATES = new HashMap<>();

    /**
     * Step ids go to clients in WeaponStatePayload, and 0 means idle, so renumbering changes what
     * clients see.
     */
    public static final int DRAW = 1;
    public static final int RAPID = 2;
    public static final int POWER = 3;
    public static final int ARC = 4;
    public static final int PIERCER = 5;

    private HunterBowCombat() {}

    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
    }

    public static void forget(UUID id) {
        STATES.remove(id);
    }

    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof HunterBowItem;
    }

    /**
     * Unchecked cast; every caller reaches it only after holding() has passed.
     */
    private static HunterBowItem bow(ServerPlayer player) {
        return (HunterBowItem) player.getMainHandItem().getItem();
    }

    // ── State machine ───────────────────────────────────────────────────────────────────────

    /** Draw-ticks required for charges 1..3. */
    public static final int[] CHARGE_AT = {0, 8, 20, 34};
    /** Highest charge reachable. */
    public static final int MAX_CHARGE = 3;

    /** Charge level reached after {@code drawTicks} ticks of drawing. */
    public static int chargeFor(int drawTicks) {
        // Keeps the highest charge whose threshold is met, e.g. 19 ticks gives 1, 20 gives 2 and
        // 34 or more gives 3. CHARGE_AT[0] is never read here.
        int level = 0;
        for (int i = 1; i <= MAX_CHARGE; i++) {
            if (drawTicks >= CHARGE_AT[i]) level = i;
        }
        return level;
    }

    /**
     * VOLLEY and CHARGE_MULT are indexed by charge 0..MAX_CHARGE, so both need MAX_CHARGE + 1
     * entries.
     */
    private static final int[] VOLLEY = {1, 2, 3, 4};
    private static final float[] CHARGE_MULT = {0.55f, 0.8f, 1.0f, 1.15f};
    private static final float SPREAD_RAPID = 2.6f;
    private static final float SPREAD_POWER = 7.0f;
    private static final int PIERCER_TARGETS = 6;
    private static final int PIERCER_WINDUP = 12;

    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        // The held flag is set even when busy, but a draw only starts from idle.
        s.specialHeld = 1;
        if (s.step == 0) {
            s.begin(DRAW);
            s.gauge = 0;
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.CROSSBOW_LOADING_START.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
            sync(player, s);
        }
    }

    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        s.specialHeld = 0;
        if (s.step != DRAW) return;
        // The gauge is read before begin() and written back after it, so the new step carries the
        // charge the draw reached.
        int charge = s.gauge;
        if (player.isShiftKeyDown()) {
            // Sneak + release: arc shot at the charge the draw reached.
            s.begin(ARC);
            s.gauge = charge;
            arcShot(player, charge);
        } else {
            // Plain release: spend the gauge on a rapid volley.
            s.begin(RAPID);
            s.gauge = charge;
            // Charge 0 still looses one arrow at 0.55x; charge 3 looses four at 1.15x.
            volley(player, VOLLEY[charge], SPREAD_RAPID, CHARGE_MULT[charge], 1, false);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f + 0.12f * charge);
        }
        sync(player, s);
    }

    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        if (s.step != DRAW) return;
        int charge = s.gauge;
        // At full charge no arrow leaves yet; the Piercer fires from tick() once the windup has
        // passed.
        if (charge >= MAX_CHARGE) {
            s.begin(PIERCER);
            s.gauge = charge;
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
        } else {
            s.begin(POWER);
            // Two more arrows than the rapid volley at 0.85x its multiplier, e.g. charge 2 gives 5
            // arrows at 0.85x and the gauge becomes 3.
            s.gauge = Math.min(MAX_CHARGE, charge + 1);
            volley(player, VOLLEY[charge] + 2, SPREAD_POWER, CHARGE_MULT[charge] * 0.85f, 1, true);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.1f, 0.75f);
        }
        sync(player, s);
    }

    public static void tick(ServerPlayer player) {
        WeaponState s = STATES.get(player.getUUID());
        if (s == null) return;
        // Putting the bow away cancels any step and the held flag, and clients are synced only if
        // a step was running.
        if (!holding(player)) {
            if (s.isAttacking()) {
                s.reset();
                s.specialHeld = 0;
                sync(player, s);
            }
            return;
        }
        if (!s.isAttacking()) return;
        // Counted before the switch, so the first draw tick is 1 and the chimes fall on ticks 8,
        // 20 and 34.
        s.stepTick++;
        boolean changed = true;
        switch (s.step) {
            case DRAW -> {
                // Live charge read: chime and snowflakes each time a new charge level is reached.
                int level = chargeFor(s.stepTick);
                if (level != s.gauge) {
                    s.gauge = level;
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.5f, 0.9f + 0.25f * level);
                    if (player.level() instanceof ServerLevel server) {
                        Vec3 h = player.getEyePosition().add(player.getLookAngle().scale(0.9));
                        server.sendParticles(ParticleTypes.SNOWFLAKE, h.x, h.y, h.z, 8 * level, 0.25, 0.25, 0.25, 0.02);
                    }
                }
                // The draw holds until the release or the bow leaves the hand — there is no timeout.
                if (s.specialHeld <= 0) s.reset();
            }
            case RAPID, POWER -> {
                // Recovery lasts until stepTick passes 9.
                if (s.stepTick > 9) s.reset();
            }
            case ARC -> {
                // The arc shot lands at release; this step only holds the pose.
                if (s.stepTick > 14) s.reset();
            }
            case PIERCER -> {
                // hitDone keeps the shot to one per Piercer step; it fires at tick 12 and the step
                // ends after tick 26.
                if (!s.hitDone && s.stepTick >= PIERCER_WINDUP) {
                    s.hitDone = true;
                    piercer(player);
                }
                if (s.stepTick > PIERCER_WINDUP + 14) s.reset();
            }
            default -> s.reset();
        }
        if (changed) sync(player, s);
    }

    public static void onDeath(ServerPlayer player) {
        WeaponState s = STATES.get(player.getUUID());
        if (s != null) {
            s.reset();
            s.specialHeld = 0;
            sync(player, s);
        }
    }

    // ── Shots ───────────────────────────────────────────────────────────────────────────────

    /** Loose {@code arrows} in a cone of {@code spread} degrees, each at {@code mult} bow damage. */
    private static void volley(ServerPlayer player, int arrows, float spread, float mult, int pierce,
                               boolean wide) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        float damage = bow(player).getBaseDamage() * mult;
        for (int i = 0; i < arrows; i++) {
            // A lone arrow flies exactly along the look line; only volleys are scattered.
            Vec3 dir = arrows == 1 ? look : scatter(player, look, spread);
            loose(player, level, from, dir, damage, pierce, 3.4f);
        }
        // Only the wide power volley kicks the player back.
        if (wide) {
            player.push(-look.x * 0.18, 0.06, -look.z * 0.18);
            // Marks the player so the push is sent to the client as motion.
            player.hurtMarked = true;
        }
    }

    /** Full charge + Attack: one heavy, fast arrow that passes through six targets. */
    private static void piercer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        loose(player, level, from, look, bow(player).getBaseDamage() * 2.6f, PIERCER_TARGETS, 4.6f);
        Vec3 p = from.add(look.scale(2.0));
        level.sendParticles(ParticleTypes.SNOWFLAKE, p.x, p.y, p.z, 90, 0.4, 0.4, 0.4, 0.35);
        level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    // ── Arc shot ────────────────────────────────────────────────────────────────────────────

    /**
     * Bursts at the first block along the look line within 26 blocks (or at 26 blocks on a miss),
     * damaging every attackable, non-allied living entity in a radius that grows with the charge.
     */
    private static void arcShot(ServerPlayer player, int charge) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 to = from.add(look.scale(26.0));
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        Vec3 at = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        // E.g. charge 3 gives 1.15 × 0.75 = 0.8625x base damage over a 4.4 radius; charge 0 gives
        // 0.4125x over 3.2.
        float damage = bow(player).getBaseDamage() * CHARGE_MULT[charge] * 0.75f;
        double radius = 3.2 + 0.4 * charge;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius),
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, damage))) {
                // Clearing the hurt cooldown lets other hits land on the same target right after
                // this one.
                target.invulnerableTime = 0;
                Elements.spark(level, player, target);
            }
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y + 0.5, at.z, 60 + 20 * charge,
                radius * 0.5, 1.2, radius * 0.5, 0.04);
        level.playSound(null, BlockPos.containing(at), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    // ── Shot delivery ───────────────────────────────────────────────────────────────────────

    /** One arrow from the player's eye along {@code dir}, carrying the bow's attuned element (ice by default). */
    private static void loose(ServerPlayer player, ServerLevel level, Vec3 from, Vec3 dir,
                              float damage, int pierce, float velocity) {
        Elements.Attunement a = Elements.attunement(player.getMainHandItem());
        // With no attunement the arrow is ice with element power 0.
        Element element = a == null ? Element.ICE : a.element();
        Loadout sigils = Loadout.of(player);
        // Sigils adjust the damage before it is fixed on the arrow.
        damage = sigils.attack(damage);
        int power = a == null ? 0 : sigils.elementPower(a.power(), a.element());
        IceArrowEntity arrow = new IceArrowEntity(level, player, damage, element, power, pierce);
        arrow.setPos(from.x, from.y - 0.12, from.z);
        arrow.shoot(dir.x, dir.y, dir.z,
                velocity,
                0f);
        arrow.setCritArrow(false);
        level.addFreshEntity(arrow);
        level.sendParticles(ParticleTypes.SNOWFLAKE,
                from.x + dir.x, from.y + dir.y, from.z + dir.z, 4, 0.08, 0.08, 0.08, 0.01);
    }

    /** {@code dir} nudged to a random point in a cone of {@code degrees} degrees. */
    private static Vec3 scatter(ServerPlayer player, Vec3 dir, float degrees) {
        // The off-axis angle is uniform from 0 to degrees, so directions cluster near the centre
        // of the cone.
        double a = Math.toRadians(degrees) * player.getRandom().nextDouble();
        double b = player.getRandom().nextDouble() * Math.PI * 2.0;
        // A second axis near dir would make the cross product close to zero, so a near-vertical
        // look uses the x axis instead.
        Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = dir.cross(up).normalize();
        Vec3 upv = right.cross(dir).normalize();
        return dir.scale(Math.cos(a))
                .add(right.scale(Math.sin(a) * Math.cos(b)))
                .add(upv.scale(Math.sin(a) * Math.sin(b)))
                .normalize();
    }

    private static void sync(ServerPlayer player, WeaponState s) {
        // The boolean is true only during the draw step, and the player gets the same state as
        // anyone tracking them.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new WeaponStatePayload(
                player.getId(), s.step, s.stepTick, s.step == DRAW, s.gauge));
    }
}
