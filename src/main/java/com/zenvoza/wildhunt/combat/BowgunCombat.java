/*
 * Runs the server side of the bowgun with one state per player, kept in a map by UUID and moved
 * between idle, fire, reload and switch steps by input handlers and a per-tick advance. onAttack
 * either fires a round from the clip or starts a reload. onSpecialPress and onSpecialRelease count
 * how long the special key is held, so a short tap cycles ammo kind and a hold of AIM_HOLD ticks
 * turns on aiming with a movement slow. tick advances that counter and the current step's timer,
 * finishes reloads by taking rounds from the inventory, and drops to idle when the gun leaves the
 * main hand. Changes of step, clip or aiming end with sync, which sends the state to the player
 * and to those tracking them.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.entity.projectile.ClusterShellEntity;
import com.zenvoza.wildhunt.entity.projectile.StickyShellEntity;
import com.zenvoza.wildhunt.item.BowgunItem;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.network.WeaponStatePayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Bowgun state machine: ammo kinds with a shared magazine. The gauge
 * word encodes the ammo kind and the rounds loaded.
 *
 * <p>Input:
 * <ul>
 *   <li>Attack — fire one round of the current kind, or begin a reload
 *       when the magazine is empty.</li>
 *   <li>Special tap — cycle to the next ammo kind in stock, begins a switch.</li>
 *   <li>Special hold ({@code AIM_HOLD} ticks) — aim mode: tighter spread,
 *       movement penalty.</li>
 * </ul>
 *
 * <p>Rounds: Normal and Spread are hitscan pellets (Spread scatters
 * wider); Cluster and Sticky are fired as projectiles.
 */
public final class BowgunCombat {
    private BowgunCombat() {}

    /**
     * Keyed by player UUID. Entries are created lazily by state() and removed here only by forget,
     * so a player who never used the gun has no entry and tick skips them.
     */
    private static final Map<UUID, WeaponState> STATES = new HashMap<>();
    /**
     * Fixed id of the aim slow, so setAiming can remove the same modifier it added earlier before
     * adding it again.
     */
    private static final ResourceLocation AIM_SLOW_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "bowgun_aim");

    /**
     * Values of WeaponState.step; IDLE runs no timer, while the other three count stepTick up in
     * tick until their length is reached.
     */
    public static final int IDLE = 0, FIRE = 1, RELOAD = 2, SWITCH = 3;
    /**
     * Reload length in ticks; tick plays the mid-reload sound at half of it, tick 16.
     */
    public static final int RELOAD_TICKS = 32;
    public static final int SWITCH_TICKS = 10;
    /**
     * Press sets the hold counter to 1 and tick adds one per tick, so aiming turns on four ticks
     * after the press; a release before that counts as a tap.
     */
    public static final int AIM_HOLD = 5;
    public static final int LIGHT_RELOAD_TICKS = 32;
    public static final double RANGE = 48.0; // hitscan reach

    /**
     * Creates the entry on first use, so input handlers always get a non-null state.
     */
    public static WeaponState state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new WeaponState());
    }

    public static void forget(UUID id) { STATES.remove(id); }

    /**
     * Only the main hand is checked; a bowgun in the offhand counts as not held.
     */
    private static boolean holding(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof BowgunItem;
    }

    /**
     * Reached only after the caller has checked holding, so the cast does not fail.
     */
    private static BowgunItem gun(ServerPlayer player) {
        return (BowgunItem) player.getMainHandItem().getItem();
    }

    private static boolean light(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof BowgunItem b && b.isLight();
    }

    private static int reloadTicks(ServerPlayer player) {
        return light(player) ? LIGHT_RELOAD_TICKS : RELOAD_TICKS;
    }

    /** Minimum ticks between shots for this gun/round. */
    private static int fireCycle(ServerPlayer player, AmmoType ammo) {
        // Light guns fire at two thirds of the round's fireTicks with a floor of 5; others use
        // fireTicks with a floor of 8. With fireTicks 12 that gives 8 and 12 ticks; with fireTicks
        // 6 both floors apply, giving 5 and 8.
        return light(player)
                ? Math.max(ammo.fireTicks * 2 / 3, 5)
                : Math.max(ammo.fireTicks, 8);
    }

    /**
     * The gauge packs kind and clip as kind*32 + clip; gauge 69 reads back as kind index 2 with 5
     * rounds.
     */
    public static AmmoType ammoOf(int gauge) {
        return AmmoType.byIndex(gauge / 32); // 32 clip values per kind
    }

    public static int clipOf(int gauge) {
        return gauge % 32;
    }

    private static int encode(AmmoType ammo, int clip) {
        // The clip is clamped to 0..31 so it never spills into the next kind's range; kind 2 with
        // 40 rounds encodes as 95 and reads back as 31.
        return ammo.ordinal() * 32 + Math.max(0, Math.min(31, clip));
    }

    /**
     * Counts matching items across every inventory slot; creative players report 999, so reloads
     * and ammo cycling never run dry for them.
     */
    private static int reserve(ServerPlayer player, AmmoType ammo) {
        if (player.isCreative()) return 999;
        Inventory inv = player.getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ammo.item())) n += s.getCount();
        }
        return n;
    }

    private static void consume(ServerPlayer player, AmmoType ammo, int count) {
        if (player.isCreative()) return;
        Inventory inv = player.getInventory();
        // Takes from slots in inventory order until count is met; if fewer items exist, the loop
        // ends at the last slot having taken what there was.
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ammo.item())) {
                int take = Math.min(count, s.getCount());
                s.shrink(take);
                count -= take;
            }
        }
    }

    public static void onAttack(ServerPlayer player) {
        if (!holding(player)) return;
        WeaponState s = state(player);
        if (s.step == RELOAD || s.step == SWITCH) return; // busy: queue nothing
        AmmoType ammo = ammoOf(s.gauge);
        int clip = clipOf(s.gauge);
        // An empty clip turns the attack into a reload start. Otherwise a shot goes out when the
        // step is not FIRE or the fire cycle has already elapsed, which covers an attack arriving
        // before tick has reset the FIRE step.
        if (clip <= 0) startReload(player, s, ammo);
        else if (s.step != FIRE || s.stepTick >= fireCycle(player, ammo)) fire(player, s, ammo, clip);
    }

    public static void onSpecialPress(ServerPlayer player) {
        if (!holding(player)) return;
        // Tick grows this counter and release reads it to tell a tap from a hold.
        state(player).specialHeld = 1;
    }

    public static void onSpecialRelease(ServerPlayer player) {
        if (!holding(player)) {
            // Still clear the hold counter so a later swap back does not start aiming.
            WeaponState away = STATES.get(player.getUUID());
            if (away != null) away.specialHeld = 0;
            return;
        }
        WeaponState s = state(player);
        // A counter of 1 to 4 is a tap and cycles ammo unless a reload is running; 0 (no press
        // seen) or AIM_HOLD and above cycles nothing. Aiming is cleared on every release.
        if (s.specialHeld > 0 && s.specialHeld < AIM_HOLD && s.step != RELOAD) cycleAmmo(player, s);
        s.specialHeld = 0;
        setAiming(player, s, false);
    }

    /** Once-per-server-tick state advance. */
    public static void tick(ServerPlayer player) {
        // Uses get rather than state(), so ticking never creates entries.
        WeaponState s = STATES.get(player.getUUID());
        if (s == null) return;
        if (!holding(player)) {
            if (s.demonMode || s.isAttacking()) { // gun was swapped away mid-animation
                // setAiming runs before reset so it still sees demonMode set and removes the
                // movement slow.
                setAiming(player, s, false);
                s.reset();
                sync(player, s);
            }
            return;
        }

        // The equality check turns aiming on once, at AIM_HOLD, and later ticks leave it on until
        // release. This runs before the IDLE return, so aiming works while idle.
        if (s.specialHeld > 0) {
            s.specialHeld++;
            if (s.specialHeld == AIM_HOLD) setAiming(player, s, true);
        }

        if (s.step == IDLE) return;
        s.stepTick++;
        switch (s.step) {
            case FIRE -> {
                if (s.stepTick >= fireCycle(player, ammoOf(s.gauge))) {
                    s.reset();
                    sync(player, s);
                }
            }
            case RELOAD -> {
                if (s.stepTick == reloadTicks(player) / 2) {
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.CROSSBOW_LOADING_MIDDLE.value(), SoundSource.PLAYERS, 0.9f, 0.7f);
                }
                if (s.stepTick >= reloadTicks(player)) {
                    AmmoType ammo = ammoOf(s.gauge);
                    // Loads at most clipSize, fewer when the reserve is short. Items are taken
                    // only at this final tick, so a reload cut short before it takes none.
                    int loaded = Math.min(ammo.clipSize, reserve(player, ammo));
                    consume(player, ammo, loaded);
                    s.gauge = encode(ammo, loaded);
                    s.reset();
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
                    sync(player, s);
                }
            }
            case SWITCH -> {
                if (s.stepTick >= SWITCH_TICKS) {
                    s.reset();
                    sync(player, s);
                }
            }
            // Any other step value falls back to idle.
            default -> {
                s.reset();
                sync(player, s);
            }
        }
    }

    private static void startReload(ServerPlayer player, WeaponState s, AmmoType ammo) {
        // With no reserve the reload never starts: a red action-bar message and a fail sound play,
        // and the state is left as it was.
        if (reserve(player, ammo) <= 0) {
            player.displayClientMessage(Component.translatable(
                    "bowgun.wildhunt.no_ammo", Component.translatable(ammo.nameKey()))
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.8f, 1.2f);
            return;
        }
        s.begin(RELOAD);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.CROSSBOW_LOADING_START.value(), SoundSource.PLAYERS, 1.0f, 0.6f);
        sync(player, s);
    }

    private static void cycleAmmo(ServerPlayer player, WeaponState s) {
        AmmoType current = ammoOf(s.gauge);
        // Advance to the next kind with any reserve (or back to current).
        AmmoType next = current;
        // Tries each offset from 1 up to the number of kinds and takes the first candidate with
        // reserve; a candidate equal to current also ends the search, leaving next unchanged.
        for (int i = 1; i <= AmmoType.values().length; i++) {
            AmmoType candidate = AmmoType.byIndex(current.ordinal() + i);
            if (reserve(player, candidate) > 0 || candidate == current) {
                next = candidate;
                break;
            }
        }
        // No other kind is in stock, so there is no switch and the clip is kept.
        if (next == current) {
            player.displayClientMessage(Component.translatable(
                    "bowgun.wildhunt.only_ammo", Component.translatable(current.nameKey()))
                    .withStyle(net.minecraft.ChatFormatting.GRAY), true);
            return;
        }
        // The new kind starts with an empty clip, so the first attack after the switch begins a
        // reload; rounds left in the old clip are not returned to the inventory.
        s.gauge = encode(next, 0);
        s.begin(SWITCH);
        player.displayClientMessage(Component.translatable(
                "bowgun.wildhunt.switched", Component.translatable(next.nameKey()))
                .withStyle(net.minecraft.ChatFormatting.GOLD), true);
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.PLAYERS, 0.6f, 1.4f);
        sync(player, s);
    }

    private static void setAiming(ServerPlayer player, WeaponState s, boolean on) {
        // Returns early when the flag already matches, so repeated calls neither touch attributes
        // nor sync.
        if (s.demonMode == on) return;
        s.demonMode = on;
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Removing by id first keeps at most one copy of the slow; -0.55 with
            // ADD_MULTIPLIED_TOTAL multiplies final speed by 0.45.
            speed.removeModifier(AIM_SLOW_ID);
            if (on) speed.addTransientModifier(new AttributeModifier(
                    AIM_SLOW_ID, -0.55, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        sync(player, s);
    }

    // ---------------------------------------------------------------------
    // Firing
    // ---------------------------------------------------------------------

    private static void fire(ServerPlayer player, WeaponState s, AmmoType ammo, int clip) {
        ServerLevel level = player.serverLevel();
        BowgunItem gun = gun(player);
        boolean fiery = gun.isFiery();
        // Gun base damage times the round's multiplier, plus 10% on a fiery gun; base 10,
        // multiplier 1.5 and fiery give 16.5.
        float base = gun.getBaseDamage() * ammo.damageMult * (fiery ? 1.1f : 1);

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The muzzle sits 1.3 blocks along the look vector and slightly below the eye; projectiles
        // and particles start here, but hitscan rays start at the eye.
        Vec3 muzzle = eye.add(look.scale(1.3)).add(0, -0.15, 0);

        // Projectile rounds carry their own damage; only the remaining
        // kinds take the hitscan path.
        if (ammo == AmmoType.CLUSTER) {
            // -- arcing, detonating bag -----------------------------------
            ClusterShellEntity shell = new ClusterShellEntity(level, player, base, fiery);
            shell.setPos(muzzle.x, muzzle.y, muzzle.z);
            // The last two arguments are speed and inaccuracy; aiming cuts the inaccuracy from 2.0
            // to 0.5.
            shell.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f,
                    1.6f, s.demonMode ? 0.5f : 2.0f);
            level.addFreshEntity(shell);
        } else if (ammo == AmmoType.STICKY) {
            // -- sticky round ---------------------------------------------
            StickyShellEntity shell = new StickyShellEntity(level, player, base, fiery);
            shell.setPos(muzzle.x, muzzle.y, muzzle.z);
            shell.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f,
                    2.2f, s.demonMode ? 0.4f : 1.5f);
            level.addFreshEntity(shell);
        } else {
            // -- hitscan rounds -------------------------------------------
            // 3.5deg spread from the hip, 0.6deg while aiming; Spread adds 6deg.
            float spreadDeg = (s.demonMode ? 0.6f : 3.5f) + (ammo == AmmoType.SPREAD ? 6f : 0f);
            // Each pellet gets its own random direction and ray, so a multi-pellet round can
            // strike one target several times.
            for (int p = 0; p < ammo.pellets; p++) {
                Vec3 dir = scatter(look, spreadDeg, player);
                hitscan(player, level, eye, dir, base, ammo, fiery);
            }
        }

        level.sendParticles(fiery ? ParticleTypes.FLAME : ParticleTypes.CRIT,
                muzzle.x, muzzle.y, muzzle.z, 8, 0.1, 0.1, 0.1, 0.08);
        level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 6, 0.15, 0.15, 0.15, 0.02);
        // Recoil — heavier rounds kick the shooter harder.
        float kick = ammo == AmmoType.CLUSTER ? 0.18f : ammo == AmmoType.SPREAD ? 0.14f : 0.08f;
        // Pushes the shooter against the horizontal look direction only; hurtMarked makes the
        // server send the new velocity to the client.
        player.push(-look.x * kick, 0, -look.z * kick);
        player.hurtMarked = true;
        // Muzzle shake feedback
        PacketDistributor.sendToPlayer(
                player,
                new ScreenShakePayload(
                        player.getX(),
                        player.getY(),
                        player.getZ(),
                        ammo == AmmoType.CLUSTER ? 0.4f : ammo == AmmoType.SPREAD ? 0.32f : 0.2f,
                        5,
                        4.0f
                )
        );

        level.playSound(null, player.blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                ammo == AmmoType.CLUSTER ? 0.6f : 0.35f, ammo == AmmoType.NORMAL ? 1.9f : 1.5f);
        level.playSound(null, player.blockPosition(),
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.6f, fiery ? 0.9f : 1.3f);

        player.getMainHandItem().hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        // clip is at least 1 here, since onAttack fires only on a positive clip.
        s.gauge = encode(ammo, clip - 1);
        s.begin(FIRE);
        sync(player, s);
    }

    /** Rotate {@code dir} by up to {@code degrees} in a random direction. */
    private static Vec3 scatter(Vec3 dir, float degrees, ServerPlayer player) {
        // Angle a is drawn uniformly from 0 up to degrees, and b picks the direction around the
        // ray; with 3.5 the result lies at most 3.5 degrees off dir.
        if (degrees <= 0) return dir;
        double a = Math.toRadians(degrees) * player.getRandom().nextDouble();
        double b = player.getRandom().nextDouble() * Math.PI * 2;
        // Build an arbitrary perpendicular basis.
        Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = dir.cross(up).normalize();
        Vec3 upv = right.cross(dir).normalize();
        return dir.scale(Math.cos(a)).add(right.scale(Math.sin(a) * Math.cos(b)))
                .add(upv.scale(Math.sin(a) * Math.sin(b))).normalize();
    }

    /**
     * One hitscan ray: clips terrain, then walks entities the ray
     * crosses (up to the round's pierce count), drawing a tracer trail
     * and smoke where it hits a block.
     */
    private static void hitscan(ServerPlayer player, ServerLevel level, Vec3 from, Vec3 dir,
                                float damage, AmmoType ammo, boolean fiery) {
        Vec3 to = from.add(dir.scale(RANGE));
        BlockHitResult block = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The ray stops at the first solid block, so entities behind it are not hit.
        double maxDist = block.getType() == HitResult.Type.MISS
                ? RANGE : block.getLocation().distanceTo(from);
        Vec3 end = from.add(dir.scale(maxDist));

        // A box around the ray, padded by one block, narrows the entity query; each candidate's
        // box, padded by 0.25, is then clipped against the exact segment.
        AABB sweep = new AABB(from, end).inflate(1.0);
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != player && e.isAlive() && e.isAttackable() && !e.isAlliedTo(player))) {
            Optional<Vec3> clip = target.getBoundingBox().inflate(0.25).clip(from, end);
            if (clip.isPresent()) hits.add(target);
        }
        // Nearest first, so piercing spends its count on the closest targets.
        hits.sort(Comparator.comparingDouble(e -> e.distanceToSqr(from)));

        Vec3 tracerEnd = end;
        int pierced = 0;
        for (LivingEntity target : hits) {
            if (pierced >= ammo.pierceCount) break;
            double dist = Math.sqrt(target.distanceToSqr(from));
            // Distance falloff: 0.7x under 5m, full to 22m, then easing
            // down to a 0.45x floor.
            // Pierce rounds lose a fifth on each target after the first.
            float sweetSpot = dist < 5 ? 0.7f : dist <= 22 ? 1.0f : Math.max(0.45f, 1.0f - (float) (dist - 22) / 26f);
            float pierceFalloff = pierced == 0 ? 1.0f : 0.8f;
            if (target.hurt(player.damageSources().playerAttack(player), Elements.boost(player, target, damage * sweetSpot * pierceFalloff))) {
                target.invulnerableTime = 0; // multi-pellet builds re-hit
                Elements.spark(level, player, target);
                if (fiery) target.igniteForSeconds(2);
                Vec3 c = target.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.CRIT, c.x, c.y, c.z, 6, 0.3, 0.3, 0.3, 0.1);
                if (sweetSpot >= 1.0f) // full-damage range hits get extra feedback
                    level.sendParticles(ParticleTypes.ENCHANTED_HIT, c.x, c.y, c.z, 4, 0.2, 0.2, 0.2, 0.1);
            }
            // Counts every target in the list even when hurt returned false, so a refused hit
            // still uses a pierce.
            pierced++;
            // Once the last pierce is spent the tracer stops at that target; otherwise it runs to
            // the block hit or full range.
            if (pierced >= ammo.pierceCount) tracerEnd = target.getBoundingBox().getCenter();
        }
        // Tracer trail.
        double len = tracerEnd.distanceTo(from);
        // One particle every 1.5 blocks, starting 1.5 out; a tracer shorter than that draws none.
        for (double d = 1.5; d < len; d += 1.5) {
            Vec3 p = from.add(dir.scale(d));
            level.sendParticles(fiery ? ParticleTypes.SMALL_FLAME : ParticleTypes.CRIT,
                    p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        // Smoke marks the block only when no entity lay in the ray's path.
        if (block.getType() != HitResult.Type.MISS && hits.isEmpty())
            level.sendParticles(ParticleTypes.SMOKE, block.getLocation().x,
                    block.getLocation().y, block.getLocation().z, 4, 0.1, 0.1, 0.1, 0.02);
    }

    public static boolean isAiming(WeaponState s) { return s.demonMode; }

    /**
     * Sends to players tracking this one and to the player, so others see the change too.
     */
    private static void sync(ServerPlayer player, WeaponState s) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                WeaponStatePayload.of(player.getId(), s));
    }

    /**
     * Aiming is cleared before reset so the slow is removed; the entry stays in the map until
     * forget.
     */
    public static void onDeath(ServerPlayer player) {
        WeaponState s = STATES.get(player.getUUID());
        if (s != null) {
            setAiming(player, s, false);
            s.reset();
            s.specialHeld = 0;
        }
    }
}
