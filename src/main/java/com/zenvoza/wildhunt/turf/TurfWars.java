/*
 * Runs turf wars between loaded mobs that implement TurfFighter and have a turf profile. Join and
 * leave events keep a registry of those mobs, and the server tick drives everything else. Live
 * encounters tick every tick and departures every 20 ticks, and while the feature is enabled,
 * detection runs every 40 ticks and scheduled intruders every 100. Detection, intruders and the
 * force commands all go through start, which records both fighters in ACTIVE. finished then sets
 * cooldowns and sends intruders away, and depart and yieldTo put mobs into DEPARTING with an empty
 * target lock that onChangeTarget enforces. All state sits in static maps that are cleared when
 * the server stops.
 */
package com.zenvoza.wildhunt.turf;

import com.zenvoza.wildhunt.ServerConfig;
import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hall.GuildHallData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Turf wars between loaded turf fighters of different species: detection of
 * nearby pairs, intruders scheduled after hunts, and losers and intruders
 * leaving the field afterwards.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class TurfWars {

    /** Detection cadence, in ticks. */
    private static final int DETECT_EVERY = 40;
    /** Ticks before a fighter may fight again after a full encounter. */
    private static final int COOLDOWN = 6000;
    /** Ticks before the same pair may fight again after a full encounter. */
    private static final int PAIR_COOLDOWN = 12000;
    /** No war starts within this many blocks of a guild hall. */
    private static final double HALL_CLEARANCE = 96.0;
    /** Marks a spawned intruder, so it leaves again after its fight or on reload. */
    private static final String INTRUDER_TAG = "wildhunt_intruder";
    /** Ticks an intruder runs off before it vanishes. */
    private static final int DEPART_TICKS = 300;
    /** Ticks a yielding loser keeps away from the winner at most. */
    private static final int YIELD_TICKS = 400;
    /** Distance from the winner at which a yielding loser is clear. */
    private static final double YIELD_CLEAR = 44.0;

    /**
     * Loaded turf fighters by UUID, added on join and removed on leave; detection, intruders,
     * departures and the commands only ever look up mobs here.
     */
    private static final Map<UUID, Mob> FIGHTERS = new HashMap<>();
    /**
     * Both fighters of an encounter map to the same encounter; being a key here makes a mob
     * ineligible and is what inTurfWar reports.
     */
    private static final Map<UUID, TurfEncounter> ACTIVE = new HashMap<>();
    /**
     * Encounters still running; each is ticked every server tick and dropped once its tick returns
     * false.
     */
    private static final List<TurfEncounter> ENCOUNTERS = new ArrayList<>();
    /**
     * Game time from which a fighter may start another war; a missing entry reads as 0, so a new
     * fighter is free at once.
     */
    private static final Map<UUID, Long> FREE_AT = new HashMap<>();
    /**
     * Per-pair cooldowns under pairKey, so the two fighters stay apart longer than either alone.
     */
    private static final Map<String, Long> PAIR_FREE_AT = new HashMap<>();
    /** A locked mob may only target the given UUID; an empty optional allows no target. */
    private static final Map<UUID, Optional<UUID>> LOCKS = new HashMap<>();
    /** An intruder due at a game time, with the stars of the hunt. */
    private record Pending(long at, int stars) {}
    /**
     * Keyed by the hunted monster's UUID; a second hunt on the same monster replaces the earlier
     * schedule.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /** A mob running off until a game time, away from an entity; vanish removes it at the end. */
    private record Leaving(long until, @Nullable UUID from, boolean vanish) {
        /**
         * A null from means the mob runs from the nearest player within 48 blocks instead, as
         * departing intruders do.
         */
        @Nullable
        public UUID from() {
            return from;
        }
    }
    /**
     * Mobs currently running off; a departing mob is ineligible for new wars and is rechecked
     * every 20 ticks by tickDepartures.
     */
    private static final Map<UUID, Leaving> DEPARTING = new HashMap<>();

    private TurfWars() {}

    /**
     * Logs only while the debug option is on; the arguments fill the {} placeholders in the
     * message.
     */
    static void debug(String message, Object... args) {
        if (ServerConfig.TURF_DEBUG.get()) {
            WildHunt.LOGGER.info("[TURF] " + message, args);
        }
    }

    // ---- target locks: a locked fighter may only target its assigned enemy ----

    static void lock(UUID monster, @Nullable UUID allowed) {
        // A null allowed id is stored as an empty optional, which onChangeTarget reads as no
        // target at all; a later call replaces the earlier lock.
        LOCKS.put(monster, Optional.ofNullable(allowed));
    }

    static void unlock(UUID monster) { LOCKS.remove(monster); }

    /** Order-independent key for a pair of fighters. */
    private static String pairKey(UUID a, UUID b) {
        // The smaller UUID always comes first, so (a, b) and (b, a) give the same key.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** Frees both fighters after an encounter; a negative cooldown means the
     *  full cooldowns. Intruders leave afterwards. */
    static void finished(TurfEncounter e, int cooldown) {
        // Cooldowns count from the encounter level's game time, so they are compared with the same
        // clock in detect and eligible.
        long now = e.level.getGameTime();
        boolean full = cooldown < 0;
        for (int i = 0; i < 2; i++) {
            ACTIVE.remove(e.ids[i]);
            // With a cooldown of -1 each fighter is free at now + 6000 and the pair at now +
            // 12000; with 600, both fighters and the pair are free at now + 600.
            FREE_AT.put(e.ids[i], now + (full ? COOLDOWN : cooldown));
            // Only fighters flagged as intruders are sent off; a native fighter stays where it is.
            if (e.intruder[i]) depart(e.level, e.ids[i]);
        }
        PAIR_FREE_AT.put(pairKey(e.ids[0], e.ids[1]), now + (full ? PAIR_COOLDOWN : cooldown));
    }

    /** Distance to the target's near side, allowing for wide bodies. */
    public static double reach(Mob self, net.minecraft.world.entity.LivingEntity target) {
        // Example: a target 2.0 wide loses 1.0 - 0.3 = 0.7, so a distance of 3.0 gives 2.3; a
        // target 0.6 wide or narrower loses nothing, and the result never goes below zero.
        return Math.max(0.0, self.distanceTo(target) - Math.max(0.0, target.getBbWidth() * 0.5 - 0.3));
    }

    /** Sprints about 24 blocks in the given direction. */
    static void runFrom(Mob mob, net.minecraft.world.phys.Vec3 away) {
        // The direction is expected as a horizontal unit vector, so the destination lies about 24
        // blocks off.
        double x = mob.getX() + away.x * 24.0;
        double z = mob.getZ() + away.z * 24.0;
        double y = mob.level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.util.Mth.floor(x), net.minecraft.util.Mth.floor(z));
        // If the ground at the destination is more than 12 blocks above or below the mob, the
        // mob's own height is kept rather than aiming at a cliff top or pit.
        if (Math.abs(y - mob.getY()) > 12.0) y = mob.getY();
        mob.setSprinting(true);
        mob.getNavigation().moveTo(x, y, z, 1.3);
    }

    public static boolean inTurfWar(Entity entity) { return ACTIVE.containsKey(entity.getUUID()); }

    /** Whether a fighter is free to start a war; used by detection, intruders
     *  and the force commands. */
    private static boolean eligible(Mob mob, long now, boolean ignoreCooldown) {
        // Checks run cheapest first: alive, not removed, a TurfFighter, with a profile, not
        // already fighting or leaving and not busy.
        if (!mob.isAlive() || mob.isRemoved() || !(mob instanceof TurfFighter f)) return false;
        if (TurfProfiles.of(mob) == null) return false;
        if (ACTIVE.containsKey(mob.getUUID()) || DEPARTING.containsKey(mob.getUUID())
                || f.turfBusy()) return false;
        // Captive mobs never fight, forced or not.
        if (mob instanceof com.zenvoza.wildhunt.capture.Habitable h && h.isCaptive()) return false;
        // ignoreCooldown skips only the fighter's own cooldown; the pair cooldown is checked in
        // detect alone.
        return ignoreCooldown || FREE_AT.getOrDefault(mob.getUUID(), 0L) <= now;
    }

    /** No war starts near a guild hall. */
    private static boolean clearOfHalls(ServerLevel level, Mob mob) {
        // Only halls in the mob's dimension count; squared distances are compared, so the limit is
        // 96 * 96 = 9216.
        for (GuildHallData.Hall hall : GuildHallData.get(level.getServer()).halls()) {
            if (hall.dimension.equals(level.dimension())
                    && hall.anchor.distSqr(mob.blockPosition()) < HALL_CLEARANCE * HALL_CLEARANCE) return false;
        }
        return true;
    }

    @Nullable
    private static TurfEncounter start(ServerLevel level, Mob a, Mob b) {
        // No eligibility check happens here; callers filter first, and only a missing profile
        // makes this return null.
        var pa = TurfProfiles.of(a);
        var pb = TurfProfiles.of(b);
        if (pa == null || pb == null) return null;
        TurfEncounter e = new TurfEncounter(level, a, b, pa, pb);
        // spawned intruders carry the tag
        e.intruder[0] = a.getTags().contains(INTRUDER_TAG);
        e.intruder[1] = b.getTags().contains(INTRUDER_TAG);
        ACTIVE.put(a.getUUID(), e);
        ACTIVE.put(b.getUUID(), e);
        ENCOUNTERS.add(e);
        return e;
    }

    private static void detect(MinecraftServer server) {
        if (FIGHTERS.size() < 2) return;
        // Copying the values lets each unordered pair be visited once through the i < j loops.
        List<Mob> mobs = new ArrayList<>(FIGHTERS.values());
        int cap = ServerConfig.TURF_RADIUS_MAX.get();
        for (int i = 0; i < mobs.size(); i++) {
            Mob a = mobs.get(i);
            if (!(a.level() instanceof ServerLevel level)) continue;
            long now = level.getGameTime();
            if (!eligible(a, now, false)) continue;
            for (int j = i + 1; j < mobs.size(); j++) {
                Mob b = mobs.get(j);
                // Both mobs must share a level, and a species never fights its own.
                if (b.level() != level || b.getType() == a.getType()) continue;
                if (!eligible(b, now, false)) continue;
                var pa = TurfProfiles.of(a);
                var pb = TurfProfiles.of(b);
                // Example: profile radii 32 and 16 give 24, then TURF_RADIUS_MAX caps it.
                double radius = Math.min(cap, (pa.radius() + pb.radius()) / 2.0);
                if (a.distanceToSqr(b) > radius * radius) continue;
                if (PAIR_FREE_AT.getOrDefault(pairKey(a.getUUID(), b.getUUID()), 0L) > now) continue;
                // Line of sight is tested from a, and the hall clearance only at a's position.
                if (!a.hasLineOfSight(b) || !clearOfHalls(level, a)) continue;
                // Example: challenges 0.4 and 0.6 average 0.5; with either drawn to the other that
                // becomes 0.75, times 0.35 is a 26.25% chance per check, or 17.5% without the
                // pull.
                float chance = (pa.challenge() + pb.challenge()) / 2.0F
                        * (pa.drawnTo(pb) || pb.drawnTo(pa) ? 1.5F : 1.0F) * 0.35F;
                if (level.random.nextFloat() >= chance) continue;
                start(level, a, b);
                // a is now in ACTIVE, so it stops looking; a later outer pass finds b ineligible
                // as well.
                break;
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // live encounters always tick: stopping the feature must not freeze a battle
        if (!ENCOUNTERS.isEmpty()) ENCOUNTERS.removeIf(e -> !e.tick());
        int tick = server.getTickCount();
        // Departures run even while the feature is off, so mobs already leaving still finish.
        if (tick % 20 == 0) tickDepartures(server);
        if (!ServerConfig.TURF_ENABLED.get()) return;
        if (tick % DETECT_EVERY == 0) detect(server);
        // Scheduled intruders are checked every 100 ticks, only when some are pending.
        if (tick % 100 == 0 && !PENDING.isEmpty()) tickIntruders();
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Mob mob) || !(mob instanceof TurfFighter)) return;
        // Every turf fighter is registered, including ones without a profile; eligible filters
        // those out later.
        FIGHTERS.put(mob.getUUID(), mob);
        // an intruder loaded again outside a fight leaves again
        if (mob.getTags().contains(INTRUDER_TAG) && !ACTIVE.containsKey(mob.getUUID())
                && !DEPARTING.containsKey(mob.getUUID())
                && !(mob instanceof com.zenvoza.wildhunt.capture.Habitable h && h.isCaptive())) {
            // The departure is queued on the server thread and rechecks that the mob is still
            // alive and not in a fight when it runs.
            level.getServer().execute(() -> {
                if (mob.isAlive() && !ACTIVE.containsKey(mob.getUUID())) depart(level, mob.getUUID());
            });
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        UUID id = event.getEntity().getUUID();
        FIGHTERS.remove(id);
        TurfEncounter e = ACTIVE.get(id);
        // Unloading either fighter ends its encounter with a 600-tick cooldown instead of a full
        // one.
        if (e != null) e.end("a participant unloaded", 600);
        LOCKS.remove(id);
        // A monster killed or discarded for good drops its scheduled intruder.
        Entity.RemovalReason reason = event.getEntity().getRemovalReason();
        // A monster that is only unloaded keeps its scheduled intruder for when it loads again.
        if (reason != null && reason.shouldDestroy()) PENDING.remove(id);
        // Dropping the departure here means an intruder unloaded mid-exit is sent off again by
        // onJoin when it reloads.
        DEPARTING.remove(id);
    }

    /** Unlocked turf fighters may not target each other; a locked fighter may
     *  only target its allowed enemy, or nothing when none is set. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // A null result means the mob has no lock; an empty optional means it is locked with no
        // allowed target.
        Optional<UUID> allowed = LOCKS.get(event.getEntity().getUUID());
        var next = event.getNewAboutToBeSetTarget();
        if (allowed == null) {
            // Unlocked turf fighters cannot pick each other, so fighting between them only happens
            // through encounters.
            if (next instanceof TurfFighter && event.getEntity() instanceof TurfFighter)
                event.setCanceled(true);
            return;
        }
        // Clearing the target, with a null next, is always allowed even for a locked mob.
        if (next != null && (allowed.isEmpty() || !allowed.get().equals(next.getUUID())))
            event.setCanceled(true);
    }

    /** Passes damage taken by a fighter to its encounter. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // Returns early in the common case where no war is running.
        if (ACTIVE.isEmpty() || !(event.getEntity() instanceof Mob mob)) return;
        TurfEncounter e = ACTIVE.get(mob.getUUID());
        // The amount passed on is the damage after the event's reductions.
        if (e != null) e.onDamage(mob, event.getSource(), event.getNewDamage());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // All static state is wiped, so nothing carries over to the next server started in the
        // same process.
        FIGHTERS.clear();
        ACTIVE.clear();
        ENCOUNTERS.clear();
        FREE_AT.clear();
        PAIR_FREE_AT.clear();
        LOCKS.clear();
        PENDING.clear();
        DEPARTING.clear();
    }

    // ---------------------------------------------------- intruders

    /** Maybe schedules an intruder against a hunted monster, due some time
     *  later. */
    public static void onHuntMonster(ServerLevel level, Mob monster, int stars) {
        if (!ServerConfig.TURF_ENABLED.get() || !(monster instanceof TurfFighter)) return;
        if (TurfProfiles.of(monster) == null) return;
        // Example: with an intruder chance of 0.25, a roll of 0.25 or more schedules nothing.
        if (level.random.nextDouble() >= ServerConfig.TURF_INTRUDER_CHANCE.get()) return;
        PENDING.put(monster.getUUID(), new Pending(
                level.getGameTime() + 1800L + level.random.nextInt(2400), stars));
        debug("an intruder is due on the hunt for {}", monster.getName().getString());
    }

    private static void tickIntruders() {
        // Iterates over a copy because entries are removed inside the loop.
        for (var entry : new ArrayList<>(PENDING.entrySet())) {
            Mob target = FIGHTERS.get(entry.getKey());
            Pending p = entry.getValue();
            // A target that is not loaded stays pending until it loads or is destroyed.
            if (target == null || !(target.level() instanceof ServerLevel level)) continue;
            long now = level.getGameTime();
            // A schedule more than 24000 ticks overdue, or whose target died, is dropped.
            if (!target.isAlive() || now > p.at() + 24000L) {
                PENDING.remove(entry.getKey());
                continue;
            }
            // Waits until due, until the target is free (its own cooldown ignored), and until a
            // player is within 64 blocks to see the fight.
            if (now < p.at() || !eligible(target, now, true)
                    || level.getNearestPlayer(target, 64.0) == null) continue;
            // The entry is removed before spawning, so a failed placement is not retried.
            PENDING.remove(entry.getKey());
            Mob intruder = spawnIntruder(level, target, p.stars());
            if (intruder != null) start(level, intruder, target);
        }
    }

    @Nullable
    private static Mob spawnIntruder(ServerLevel level, Mob target, int stars) {
        List<EntityType<?>> options = new ArrayList<>();
        // Candidates are profiled species other than the target's whose intruderStars is between 1
        // and the hunt's stars; for 3 stars a species with 2 qualifies, one with 4 does not, and 0
        // never does.
        for (var e : TurfProfiles.all().entrySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(e.getKey()).orElse(null);
            if (type == null || type == target.getType()) continue;
            if (e.getValue().intruderStars() > 0 && e.getValue().intruderStars() <= stars) options.add(type);
        }
        if (options.isEmpty()) return null;
        EntityType<?> type = options.get(level.random.nextInt(options.size()));
        // Up to 16 tries at a random point on a 20-block circle around the target.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            BlockPos at = BlockPos.containing(target.getX() + Math.cos(angle) * 20,
                    target.getY(), target.getZ() + Math.sin(angle) * 20);
            // Points in unloaded chunks are skipped.
            if (!level.isLoaded(at)) continue;
            at = level.getHeightmapPos(
                    net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at);
            // The surface must be within 8 blocks of the target's height and not over fluid.
            if (Math.abs(at.getY() - target.getY()) > 8 || !level.getFluidState(at.below()).isEmpty()) continue;
            Entity e = type.spawn(level, at, MobSpawnType.EVENT);
            // A spawned entity that is not a turf-fighting mob is discarded, and no further
            // placement is tried.
            if (!(e instanceof Mob mob) || !(mob instanceof TurfFighter)) {
                if (e != null) e.discard();
                return null;
            }
            // Persistence keeps the intruder from despawning, and the tag marks it for leaving
            // after its fight or on reload.
            mob.setPersistenceRequired();
            mob.addTag(INTRUDER_TAG);
            level.sendParticles(ParticleTypes.CLOUD, at.getX() + 0.5, at.getY() + 1.0, at.getZ() + 0.5,
                    40, 2.0, 1.0, 2.0, 0.05);
            // Players within the mob's box inflated by 96 blocks get the red warning.
            for (var player : level.getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class,
                    mob.getBoundingBox().inflate(96.0))) {
                player.sendSystemMessage(Component.translatable("turf.wildhunt.intruder", mob.getDisplayName())
                        .withStyle(ChatFormatting.RED));
            }
            debug("INTRUDER {} at {}", mob.getName().getString(), at);
            return mob;
        }
        return null;
    }

    private static void depart(ServerLevel level, UUID id) {
        // The empty lock stops the intruder from targeting anything while it runs off for up to
        // 300 ticks before vanishing.
        lock(id, null);
        DEPARTING.put(id, new Leaving(level.getGameTime() + DEPART_TICKS, null, true));
        if (level.getEntity(id) instanceof Mob mob) mob.setTarget(null);
    }

    // ---------------------------------------------------- survivors

    /** The loser keeps away from the winner until it is clear or its time
     *  runs out. */
    static void yieldTo(ServerLevel level, UUID loser, UUID winner) {
        // The loser may target nothing for up to 400 ticks, or until it is 44 blocks clear of the
        // winner.
        lock(loser, null);
        DEPARTING.put(loser, new Leaving(level.getGameTime() + YIELD_TICKS, winner, false));
        if (level.getEntity(loser) instanceof Mob mob) mob.setTarget(null);
        debug("YIELD {} keeps clear", loser);
    }

    private static void tickDepartures(MinecraftServer server) {
        if (DEPARTING.isEmpty()) return;
        for (var entry : new ArrayList<>(DEPARTING.entrySet())) {
            Mob mob = FIGHTERS.get(entry.getKey());
            Leaving p = entry.getValue();
            // Mobs that are gone, dead or not on a server level are dropped, and their locks
            // removed with them.
            if (mob == null || !mob.isAlive() || !(mob.level() instanceof ServerLevel level)) {
                DEPARTING.remove(entry.getKey());
                LOCKS.remove(entry.getKey());
                continue;
            }
            // A yielding loser runs from its winner; a departing intruder runs from the nearest
            // player within 48 blocks, if any.
            Entity from = p.from() != null ? level.getEntity(p.from())
                    : level.getNearestPlayer(mob, 48.0);
            // Only yielding mobs can end early: the winner is missing or dead, or more than 44
            // blocks away (1936 squared); vanishing mobs always wait the full time.
            boolean clear = !p.vanish() && (from == null || !from.isAlive()
                    || mob.distanceToSqr(from) > YIELD_CLEAR * YIELD_CLEAR);
            if (level.getGameTime() >= p.until() || clear) {
                DEPARTING.remove(entry.getKey());
                LOCKS.remove(entry.getKey());
                mob.setSprinting(false);
                if (p.vanish()) {
                    level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 1.5, mob.getZ(),
                            80, 3.0, 1.5, 3.0, 0.05);
                    level.playSound(null, mob.blockPosition(),
                            net.minecraft.sounds.SoundEvents.ENDER_DRAGON_FLAP,
                            net.minecraft.sounds.SoundSource.HOSTILE, 2.0F, 0.6F);
                    // The intruder is removed for good once its time is up.
                    mob.discard();
                } else {
                    // A yielding loser stays in the world and simply stops running.
                    mob.getNavigation().stop();
                }
                continue;
            }
            // still leaving: keep running away unless downed
            if (mob instanceof TurfFighter f && !f.turfDown()) {
                // With no entity to flee, the mob keeps heading the way it faces.
                var away = from == null ? net.minecraft.world.phys.Vec3.directionFromRotation(0, mob.getYRot())
                        : mob.position().subtract(from.position());
                away = new net.minecraft.world.phys.Vec3(away.x, 0, away.z);
                // The direction is flattened and normalised; if it is near zero length because the
                // mobs overlap, +x is used.
                away = away.lengthSqr() > 1.0E-4 ? away.normalize() : new net.minecraft.world.phys.Vec3(1, 0, 0);
                // Repeated every 20 ticks, which refreshes the destination as positions change.
                runFrom(mob, away);
            }
        }
    }

    // ---------------------------------------------------------- force commands

    public static String forceStart(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        List<Mob> near = new ArrayList<>();
        for (Mob m : FIGHTERS.values()) {
            // Fighters within 64 blocks count even on cooldown; pair cooldowns, hall clearance and
            // chance are all skipped.
            if (m.level() == level && m.distanceToSqr(player) < 64 * 64 && eligible(m, now, true)) {
                near.add(m);
            }
        }
        if (near.size() < 2) {
            return "Need two free turf fighters within 64 blocks; found " + near.size() + ".";
        }
        // Nearest first: the war pairs the nearest fighter with the nearest one of another
        // species.
        near.sort((x, y) -> Double.compare(x.distanceToSqr(player), y.distanceToSqr(player)));
        Mob first = near.get(0);
        for (Mob other : near) {
            if (other.getType() != first.getType()) {
                start(level, first, other);
                return "Turf war: " + first.getName().getString() + " and "
                        + other.getName().getString() + ".";
            }
        }
        return "The fighters here are all one species; a species does not fight its own.";
    }

    public static int stopAll() {
        // The count is taken first; ending runs over a copy, and the list is cleared after so no
        // ended encounter ticks again.
        int n = ENCOUNTERS.size();
        for (TurfEncounter e : new ArrayList<>(ENCOUNTERS)) e.end("stopped by an operator", 200);
        ENCOUNTERS.clear();
        return n;
    }

    /** Spawns an intruder right away against the nearest free fighter within
     *  96 blocks. */
    public static String forceIntruder(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Mob best = null;
        for (Mob m : FIGHTERS.values()) {
            if (m.level() != level || !eligible(m, level.getGameTime(), true)) continue;
            // The nearest eligible fighter on the player's level is chosen first, and its distance
            // is checked after.
            if (best == null || m.distanceToSqr(player) < best.distanceToSqr(player)) best = m;
        }
        if (best == null || best.distanceToSqr(player) > 96 * 96) return "No free turf fighter within 96 blocks.";
        // Ten stars admits any species whose intruderStars is from 1 to 10.
        Mob intruder = spawnIntruder(level, best, 10);
        if (intruder == null) return "No intruder could be placed near " + best.getName().getString() + ".";
        start(level, intruder, best);
        return intruder.getName().getString() + " walks in on " + best.getName().getString() + ".";
    }
}
