package com.zenvoza.wildhunt.capture;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.combat.Element;
import com.zenvoza.wildhunt.combat.Elements;
import com.zenvoza.wildhunt.hall.GuildHallData;
import com.zenvoza.wildhunt.hall.GuildHallService;
import com.zenvoza.wildhunt.hall.HallPlot;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.network.OpenHabitatScreenPayload;
import com.zenvoza.wildhunt.network.OpenNotebookPayload;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The Guild's keeping of captured monsters.
 *
 * Captures are registered (see {@link CaptureData}) and placed in a pen of a hall's habitat
 * plot, or stored by the Guild when no pen can take them. Residents standing in a pen are
 * tended each second: they heal, are studied, are kept inside their section, and wander,
 * idle or sleep. Food keeps one content for a while, which speeds healing and study.
 *
 * The UI side lets the capturer (or an operator) move, store or release captures, and the
 * notebook shows what has been learned of each species. The pens themselves come from
 * {@link HabitatLayout}.
 */
@EventBusSubscriber(modid = "wildhunt")
public final class HabitatService {

    /** Catching one of a kind: how far toward understood the capture carries you. */
    private static final int RESEARCH_ON_CAPTURE = 35;
    /** Meeting one of a kind: enough that the notebook no longer reads "unknown". */
    private static final int RESEARCH_ON_SIGHT = 10;
    /** Research on a resident advances every this-many game ticks. */
    private static final int RESEARCH_TICKS = 2400;
    /** Healing ticks every this-many game ticks. */
    private static final int HEAL_TICKS = 200;
    /** Captured snapshot is re-recorded this often so the register stays close to truth. */
    private static final int SNAPSHOT_TICKS = 1200;
    /** A resident not standing is stood up again only after it has been unseen this long. */
    private static final int RESPAWN_GRACE = 200;
    /** How long one feeding keeps a resident content. */
    private static final int FED_TICKS = 24_000;

    /** Where released ones are set down, relative to the hall anchor before rotation. */
    private static final BlockPos RELEASE_OFFSET = new BlockPos(37, 0, 90);

    /** Per-resident mind: {busy-until, sleep-until}. */
    private static final Map<UUID, long[]> MINDS = new HashMap<>();

    private HabitatService() {}

    /**
     * Registers a captured monster and places it in a pen, or with the Guild when no pen
     * can take it.
     */
    public static void onCaptured(ServerLevel level, net.minecraft.world.entity.Entity monster,
                                  @Nullable ServerPlayer capturer) {
        if (!(monster instanceof Mob mob) || !(monster instanceof Habitable)) return;
        MinecraftServer server = level.getServer();
        CaptureData data = CaptureData.get(server);
        // A mob already in the register is not counted or registered twice.
        if (data.get(mob.getUUID()) != null) return; // already registered

        ResourceLocation species = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        CaptureData.Captured c = new CaptureData.Captured();
        c.id = mob.getUUID();
        c.species = species;
        c.name = mob.hasCustomName()
                ? Component.Serializer.toJson(mob.getCustomName(), level.registryAccess())
                : null;
        c.tier = SpeciesInfo.tier(species);
        c.health = mob.getHealth();
        c.maxHealth = mob.getMaxHealth();
        // Overworld game time is the common clock, whatever level the capture happened in.
        c.capturedAt = server.overworld().getGameTime();
        c.capturer = capturer == null ? null : capturer.getUUID();
        c.capturerName = capturer == null ? "" : capturer.getGameProfile().getName();
        c.nbt = snapshot(mob);

        CaptureData.Research r = data.research(species);
        // Read before the increment; true only for the species' first capture.
        boolean first = r.captures == 0;
        r.captures++;
        r.seen = true;
        // max() means a capture never lowers research already made.
        r.progress = Math.max(r.progress, RESEARCH_ON_CAPTURE);
        // Overwritten on every capture from the multipliers of this particular mob.
        r.weak = elements(mob, true);
        r.resist = elements(mob, false);

        GuildHallData.Hall home = capturer == null ? null : homeHall(server, capturer);
        String why = place(data, c, home);
        // place() marks the capture STORED on every failure, so status tells whether the home hall
        // took it.
        if (c.status == CaptureData.Status.STORED) {
            // No pen at home: try every other hall before the Guild stores it.
            for (GuildHallData.Hall hall : GuildHallData.get(server).halls()) {
                if (hall == home) continue;
                String again = place(data, c, hall);
                // If no other hall takes it either, the message keeps the home hall's reason for
                // storing it.
                if (c.status == CaptureData.Status.HABITAT) { why = again; break; }
            }
        }
        data.add(c);

        if (capturer != null) {
            capturer.sendSystemMessage(Component.translatable(
                    "capture.wildhunt.registered", mob.getDisplayName()).withStyle(ChatFormatting.GOLD));
            if (first) {
                capturer.sendSystemMessage(Component.translatable(
                        "capture.wildhunt.research_first", mob.getType().getDescription())
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
            capturer.sendSystemMessage(Component.translatable("capture.wildhunt." + why)
                    .withStyle(ChatFormatting.AQUA));
        }
        WildHunt.LOGGER.info("Captured {} {} registered ({})", species, c.id, why);
    }

    /**
     * A species of this mod has been seen alive: it is marked seen and given at least the
     * research a sighting is worth.
     */
    public static void onSeen(MinecraftServer server, EntityType<?> type) {
        ResourceLocation species = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (!"wildhunt".equals(species.getNamespace())) return;
        CaptureData data = CaptureData.get(server);
        CaptureData.Research r = data.research(species);
        // Returns early once the sighting is already counted, so repeated sightings do not mark
        // the data dirty.
        if (r.seen && r.progress >= RESEARCH_ON_SIGHT) return;
        r.seen = true;
        r.progress = Math.max(r.progress, RESEARCH_ON_SIGHT);
        data.setDirty();
    }

    /** Tags that say what a mob is doing rather than what it is; kept out of snapshots. */
    private static final Set<String> HUNT_TAGS =
            Set.of("wildhunt_intruder", "wildhunt_departing");

    /** The being as the register keeps it. */
    private static CompoundTag snapshot(Mob mob) {
        CompoundTag tag = new CompoundTag();
        mob.save(tag);
        // NBT type 9 is a list and 8 is a string. Only string entries of the Tags list are
        // filtered.
        if (tag.contains("Tags", 9)) tag.getList("Tags", 8).removeIf(t -> HUNT_TAGS.contains(t.getAsString()));
        return tag;
    }

    /**
     * Whether a resident's pen has its entities loaded. Anything not in a pen, or whose pen
     * cannot be found, counts as loaded.
     */
    private static boolean penLoaded(MinecraftServer server, CaptureData.Captured c) {
        // Stored captures and those whose pen cannot be found count as loaded, so actions on them
        // are never refused as "from afar".
        if (c.status != CaptureData.Status.HABITAT || c.hallDim == null) return true;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, c.hallDim));
        GuildHallData.Hall hall = level == null ? null
                : GuildHallData.get(server).find(level.dimension(), BlockPos.of(c.hallAnchor));
        Vec3 stand = hall == null ? null : HabitatLayout.stand(hall, c.slot);
        if (stand == null) return true; // no pen to check
        BlockPos at = BlockPos.containing(stand);
        return level.areEntitiesLoaded(ChunkPos.asLong(at));
    }

    /** Tells the player when the pen is not loaded. @return true if the action is refused. */
    private static boolean refuseFromAfar(ServerPlayer player, CaptureData.Captured c) {
        if (penLoaded(player.server, c)) return false;
        player.sendSystemMessage(Component.translatable("capture.wildhunt.pen_unloaded",
                nameOf(player, c)).withStyle(ChatFormatting.GRAY));
        return true;
    }

    /** The elements the mob is weak to (or resists), for the notebook. */
    private static String elements(LivingEntity mob, boolean weak) {
        StringBuilder out = new StringBuilder();
        for (Element e : Element.values()) {
            float k = Elements.multiplier(mob, e);
            // A multiplier of 1.2 or more counts as weak and 0.5 or less as resistant; values in
            // between appear in neither list. No matches gives "".
            if (weak ? k >= 1.2f : k <= 0.5f) {
                if (out.length() > 0) out.append(", ");
                String n = e.getName();
                // Capitalises only the first letter of the element name.
                out.append(Character.toUpperCase(n.charAt(0))).append(n.substring(1));
            }
        }
        return out.toString();
    }

    /** The hall at the capturer's hunt return point, if any. */
    @Nullable
    private static GuildHallData.Hall homeHall(MinecraftServer server, ServerPlayer player) {
        HuntState s = HuntService.state(player);
        // A return position of 0 is treated as no return point at all.
        if (s.getReturnDim() == null || s.getReturnPos() == 0L) return null;
        ResourceLocation dim = ResourceLocation.tryParse(s.getReturnDim());
        ServerLevel level = dim == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (level == null) return null;
        return GuildHallService.hallAt(level, BlockPos.of(s.getReturnPos()));
    }

    /** Puts a capture in a pen of the hall or in store, and returns the message key suffix saying which. */
    private static String place(CaptureData data, CaptureData.Captured c,
                                @Nullable GuildHallData.Hall hall) {
        if (hall == null) {
            c.status = CaptureData.Status.STORED;
            return "stored_no_hall";
        }
        int lv = hall.level(HallPlot.HABITAT);
        if (lv <= 0) {
            c.status = CaptureData.Status.STORED;
            return "stored_no_habitat";
        }
        if (c.tier > SpeciesInfo.maxTierFor(lv)) {
            c.status = CaptureData.Status.STORED;
            return "stored_tier";
        }
        int slot = freeSlot(data, hall);
        if (slot < 0) {
            c.status = CaptureData.Status.STORED;
            return "stored_full";
        }
        c.status = CaptureData.Status.HABITAT;
        c.hallDim = hall.dimension.location();
        c.hallAnchor = hall.anchor.asLong();
        c.slot = slot;
        // A zeroed lastSeen lets the resident be stood up without waiting out the grace period.
        c.lastSeen = 0;
        return "to_habitat";
    }

    /** First free pen at a hall, as the register has it, not as the world happens to show. */
    private static int freeSlot(CaptureData data, GuildHallData.Hall hall) {
        int capacity = HabitatLayout.capacity(hall.level(HallPlot.HABITAT));
        java.util.List<CaptureData.Captured> residents = data.residents(hall.dimension.location(),
                hall.anchor.asLong());
        // Returns the lowest slot index below capacity that no registered resident holds, or -1
        // when all are taken.
        for (int i = 0; i < capacity; i++) {
            boolean taken = false;
            for (CaptureData.Captured r : residents) {
                if (r.slot == i) { taken = true; break; }
            }
            if (!taken) return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------
    // Living in the pen
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server.getTickCount() % 20 != 0) return;
        tickDepartures(server);
        CaptureData data = CaptureData.get(server);
        boolean any = false;
        // Iterates a copy because data.remove below changes the register while the loop runs.
        for (CaptureData.Captured c : new java.util.ArrayList<>(data.captured())) {
            if (c.status != CaptureData.Status.HABITAT) continue;
            any = true;
            ServerLevel level = c.hallDim == null ? null
                    : server.getLevel(ResourceKey.create(Registries.DIMENSION, c.hallDim));
            GuildHallData.Hall hall = level == null ? null
                    : GuildHallData.get(server).find(level.dimension(), BlockPos.of(c.hallAnchor));
            BoundingBox section = hall == null ? null : HabitatLayout.section(hall, c.slot);
            Vec3 stand = hall == null ? null : HabitatLayout.stand(hall, c.slot);
            // The anchor is left as it was; a null hallDim and slot -1 are what mark it as no
            // longer in a pen.
            if (section == null || stand == null) {
                // No pen to stand in: the Guild stores it instead.
                detachLive(server, c);
                c.status = CaptureData.Status.STORED;
                c.hallDim = null;
                c.slot = -1;
                WildHunt.LOGGER.warn("Captured {} {} had no pen to stand in; the Guild holds it",
                        c.species, c.id);
                continue;
            }

            Entity e = level.getEntity(c.id);
            // Any entity found under this id that is not a live Habitable mob is struck off. Only
            // a missing entity leads to a stand-up attempt.
            if (!(e instanceof Mob mob) || !(e instanceof Habitable h) || !e.isAlive()) {
                if (e != null) {
                    // Present but dead: struck off the register.
                    data.remove(c.id);
                    MINDS.remove(c.id);
                    WildHunt.LOGGER.info("Captured {} {} was killed in its pen; struck off the register",
                            c.species, c.id);
                    continue;
                }
                // Not standing: stand it up once its chunk is loaded.
                maybeSpawn(level, c, section, stand);
                continue;
            }
            tend(level, data, c, mob, h, section, stand);
        }
        // Health and lastSeen change on every visit, so the data is marked dirty whenever any
        // resident exists.
        if (any) data.setDirty();
    }

    /** One tick of care for a resident: the healing, the study, the record, the leash, the mind. */
    private static void tend(ServerLevel level, CaptureData data, CaptureData.Captured c,
                             Mob mob, Habitable h, BoundingBox section, Vec3 stand) {
        // Re-asserted on every visit, so a resident restored without the captive flag gets it
        // back.
        if (!h.isCaptive()) h.setCaptive(true);
        long now = level.getGameTime();
        // lastSeen is 0 only right after placement, a move or a rebuild. That first visit takes a
        // fresh snapshot below.
        boolean arrived = c.lastSeen == 0;
        c.lastSeen = now;
        boolean content = c.fedUntil > now;

        // Healing in the pen: slow, and faster for the content ones.
        if (now % HEAL_TICKS < 20 && mob.getHealth() < mob.getMaxHealth()) {
            // Heals 1% of max health per period, or 3% while fed. For example, a 40-health
            // resident regains 0.4 (or 1.2) every 200 ticks.
            mob.heal(mob.getMaxHealth() * (content ? 0.03f : 0.01f));
        }
        c.health = mob.getHealth();
        c.maxHealth = mob.getMaxHealth();

        // Study: a little every so often, faster when well kept.
        if (now % RESEARCH_TICKS < 20) {
            CaptureData.Research r = data.research(c.species);
            // Research is capped at 100. At 1 per 2400 ticks, going from 35 to 100 unfed takes 65
            // steps, or 156,000 ticks.
            r.progress = Math.min(100, r.progress + (content ? 2 : 1));
        }
        // Refreshed every SNAPSHOT_TICKS, and on the first visit after a placement, so a restore
        // brings back a recent state.
        if (now % SNAPSHOT_TICKS < 20 || arrived) c.nbt = snapshot(mob);

        // The leash: anything that has left its section is put back at its stand.
        if (!section.isInside(mob.blockPosition())) {
            // Navigation is stopped after the teleport; otherwise the mob would keep walking
            // toward its old target outside the section.
            mob.teleportTo(stand.x, stand.y, stand.z);
            mob.getNavigation().stop();
        }

        // The mind: wander the pen, stand idle, or sleep.
        long[] mind = MINDS.computeIfAbsent(c.id, k -> new long[]{0, 0});
        Player near = level.getNearestPlayer(mob, 12.0);
        if (h.isHabitatSleeping()) {
            // Asleep until its rest runs out.
            if (now >= mind[1]) {
                h.habitatWake();
                // Without this, the mind could roll again on the very next visit after waking.
                mind[0] = now + 100; // a moment to find its feet before it wanders off again
            }
            return;
        }
        // Residents keep looking at a nearby player even while busy.
        if (near != null) mob.getLookControl().setLookAt(near, 30f, 30f);
        if (now < mind[0]) return;
        RandomSource rnd = mob.getRandom();
        float roll = rnd.nextFloat();
        // The 20% sleep roll only counts with no player within 12 blocks. With someone near, rolls
        // below 0.2 fall through to wandering. That makes wandering 60% with a player near and 40%
        // without; the other 40% is idling.
        if (near == null && roll < 0.2f) {
            // Nobody near: settle down to sleep for a while.
            h.habitatSleep();
            // Sleeps 1200 to 2399 ticks. Busy-until is set to the same time so nothing else is
            // chosen before waking.
            mind[1] = now + 1200 + rnd.nextInt(1200);
            mind[0] = mind[1];
        } else if (roll < 0.6f) {
            // Be about: wander somewhere within the pen.
            int x = section.minX() + 2 + rnd.nextInt(Math.max(1, section.getXSpan() - 4));
            int z = section.minZ() + 2 + rnd.nextInt(Math.max(1, section.getZSpan() - 4));
            // The target is one block above the section's lowest layer.
            mob.getNavigation().moveTo(x + 0.5, section.minY() + 1, z + 0.5, 0.5);
            mind[0] = now + 160 + rnd.nextInt(200);
        } else {
            mob.getNavigation().stop();
            mind[0] = now + 100 + rnd.nextInt(160);
        }
    }

    /** A resident not standing in the world is stood up again once its chunk is loaded. */
    private static void maybeSpawn(ServerLevel level, CaptureData.Captured c,
                                   BoundingBox section, Vec3 stand) {
        BlockPos at = BlockPos.containing(stand);
        if (!level.areEntitiesLoaded(ChunkPos.asLong(at))) return;
        long now = level.getGameTime();
        // A resident seen within the last RESPAWN_GRACE ticks is not stood up again. A lastSeen of
        // 0 (new placement, move or rebuild) skips the wait.
        if (c.lastSeen != 0 && now - c.lastSeen < RESPAWN_GRACE) return;
        Mob mob = standUp(level, c, stand, true);
        if (mob != null) {
            level.sendParticles(ParticleTypes.POOF, stand.x, stand.y + 1.5, stand.z,
                    80, 2.5, 1.0, 2.5, 0.05);
            level.playSound(null, at, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1.5f, 0.6f);
            for (ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class,
                    AABB.of(section.inflatedBy(24)))) {
                p.displayClientMessage(Component.translatable("capture.wildhunt.arrived",
                        mob.getDisplayName()).withStyle(ChatFormatting.GOLD), true);
            }
        }
        // This is set even when the stand-up failed, so a failing record is retried only once per
        // grace period.
        c.lastSeen = now;
    }

    /** Restores the record as a live being and places it. @return it, or null if that failed. */
    @Nullable
    private static Mob standUp(ServerLevel level, CaptureData.Captured c, Vec3 at, boolean captive) {
        // Loading works on a copy so the register's snapshot is left untouched.
        CompoundTag tag = c.nbt.copy();
        // Without an "id" the entity type cannot be known, so nothing can be loaded.
        if (!tag.contains("id")) return null;
        float yaw = level.random.nextFloat() * 360f;
        Entity e = EntityType.loadEntityRecursive(tag, level, en -> {
            en.moveTo(at.x, at.y, at.z, yaw, 0);
            return en;
        });
        if (!(e instanceof Mob mob) || !(e instanceof Habitable h)) return null;
        h.setCaptive(true);
        if (!captive) h.setCaptive(false);
        // Fails when an entity with this UUID is already in the level.
        if (!level.addFreshEntity(e)) {
            WildHunt.LOGGER.warn("Could not stand up captured {} {}: one with that uuid is already loaded",
                    c.species, c.id);
            return null;
        }
        return mob;
    }

    /** Takes a standing resident off the world, snapshotting it first, and forgets its mind. */
    private static void detachLive(MinecraftServer server, CaptureData.Captured c) {
        if (c.hallDim == null) return;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, c.hallDim));
        if (level == null) return;
        Entity e = level.getEntity(c.id);
        if (e instanceof Mob mob && mob.isAlive()) {
            // The snapshot is taken before discarding so the record holds the latest state.
            c.nbt = snapshot(mob);
            c.health = mob.getHealth();
            level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 1.0, mob.getZ(),
                    40, 2.0, 1.0, 2.0, 0.03);
            mob.discard();
        }
        // The mind is forgotten even when nothing was standing.
        MINDS.remove(c.id);
    }

    /**
     * Before a hall's habitat plot changes, its standing residents are taken off the world,
     * to be stood up again in the rebuilt pens.
     */
    public static void beforePlotChange(ServerLevel level, BlockPos anchor, Rotation rotation, HallPlot plot) {
        // Only a rebuild of the habitat plot affects residents.
        if (plot != HallPlot.HABITAT) return;
        CaptureData data = CaptureData.get(level.getServer());
        java.util.List<CaptureData.Captured> residents = data.residents(
                level.dimension().location(), anchor.asLong());
        for (CaptureData.Captured c : residents) {
            detachLive(level.getServer(), c);
            // So the respawn grace does not delay re-standing.
            c.lastSeen = 0;
        }
        if (!residents.isEmpty()) {
            data.setDirty();
            WildHunt.LOGGER.info("Habitat at {} rebuilt: {} resident(s) held by the Guild through it",
                    anchor, residents.size());
        }
    }

    // ---------------------------------------------------------------------
    // Feeding
    // ---------------------------------------------------------------------

    public static boolean isFood(ItemStack stack) {
        return stack.is(ModItems.RAW_MEAT.get()) || stack.is(ModItems.WELL_DONE_STEAK.get())
                || stack.is(Items.BEEF) || stack.is(Items.COOKED_BEEF)
                || stack.is(Items.PORKCHOP) || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.MUTTON) || stack.is(Items.COOKED_MUTTON)
                || stack.is(Items.CHICKEN) || stack.is(Items.COOKED_CHICKEN);
    }

    /**
     * Feeds the hungry resident of the trough's hall nearest the trough, among those the
     * player may manage. Returns whether one was fed.
     */
    public static boolean feed(ServerPlayer player, ServerLevel level, BlockPos trough, ItemStack stack) {
        GuildHallData.Hall hall = GuildHallData.get(level.getServer())
                .hallWithPlotAt(level, trough, HallPlot.HABITAT);
        if (hall == null) {
            player.displayClientMessage(Component.translatable("screen.wildhunt.habitat.no_habitat")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        CaptureData data = CaptureData.get(level.getServer());
        long now = level.getGameTime();
        CaptureData.Captured pick = null;
        double best = Double.MAX_VALUE;
        for (CaptureData.Captured c : data.residents(
                hall.dimension.location(), hall.anchor.asLong())) {
            // Fed residents and those the player may not manage are skipped. A resident not loaded
            // gets distance 1e9, so any loaded one wins, but an unloaded one is still fed when
            // none is loaded. Ties go to the earlier register entry.
            if (c.fedUntil > now || !canManage(player, c)) continue;
            Entity e = level.getEntity(c.id);
            double d = e == null ? 1e9 : e.distanceToSqr(Vec3.atCenterOf(trough));
            if (d < best) { best = d; pick = c; }
        }
        if (pick == null) {
            player.displayClientMessage(Component.translatable("capture.wildhunt.not_hungry")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        // Food is not used up in creative mode.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        pick.fedUntil = now + FED_TICKS;
        CaptureData.Research r = data.research(pick.species);
        // Each feeding adds 2 research, capped at 100.
        r.progress = Math.min(100, r.progress + 2);
        Entity e = level.getEntity(pick.id);
        if (e instanceof Mob mob) {
            mob.heal(mob.getMaxHealth() * 0.10f);
            pick.health = mob.getHealth();
            level.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                    8, mob.getBbWidth() * 0.4, 0.5, mob.getBbWidth() * 0.4, 0.0);
            level.playSound(null, mob.blockPosition(), SoundEvents.GENERIC_EAT,
                    SoundSource.NEUTRAL, 1.2f, 0.5f);
            // It heads to the trough before its mind picks something else to do.
            long[] mind = MINDS.computeIfAbsent(pick.id, k -> new long[]{0, 0});
            // Keeps the mind busy for 60 ticks so the walk to the trough is not replaced by a new
            // roll on the next visit.
            mind[0] = now + 60;
            mob.getNavigation().moveTo(trough.getX() + 0.5, mob.getY(), trough.getZ() + 0.5, 0.6);
        }
        data.setDirty();
        level.playSound(null, trough, SoundEvents.COMPOSTER_FILL, SoundSource.BLOCKS, 1.0f, 0.8f);
        player.displayClientMessage(Component.translatable("capture.wildhunt.fed",
                nameOf(player, pick)).withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    // ---------------------------------------------------------------------
    // The registers — the UI's half
    // ---------------------------------------------------------------------

    /** One being, as the board shows it: kept, resting, recovering, content, studied, hungry or healthy. */
    private static String stateOf(MinecraftServer server, CaptureData.Captured c, CaptureData.Research r) {
        long now = server.overworld().getGameTime();
        if (c.status == CaptureData.Status.STORED) return "kept";
        ServerLevel level = c.hallDim == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, c.hallDim));
        Entity e = level == null ? null : level.getEntity(c.id);
        if (e instanceof Habitable h && h.isHabitatSleeping()) return "resting";
        // Recovering means below 90% of max health; the maxHealth check keeps a zero record from
        // counting.
        if (c.maxHealth > 0.0f && c.health < c.maxHealth * 0.9f) return "recovering";
        if (c.fedUntil > now) return "content";
        if (r.progress >= 100) return "studied";
        // Hungry once two days have passed since its feeding ran out, if it has been seen in its pen.
        return (c.fedUntil + 48_000L < now && c.lastSeen > 0) ? "hungry" : "healthy";
    }

    /** Opens the habitat board for the hall at the board, or else the hall the player stands in. */
    public static void openScreen(ServerPlayer player, ServerLevel level, BlockPos board) {
        MinecraftServer server = level.getServer();
        GuildHallData halls = GuildHallData.get(server);
        GuildHallData.Hall hall = halls.hallWithPlotAt(level, board, HallPlot.HABITAT);
        if (hall == null) hall = hallHere(player);
        send(player, hall);
    }

    /** Sends the habitat board, seen from the given hall (or none), to the player. */
    private static void send(ServerPlayer player, @Nullable GuildHallData.Hall hall) {
        MinecraftServer server = player.server;
        CaptureData data = CaptureData.get(server);
        int lv = hall == null ? 0 : hall.level(HallPlot.HABITAT);
        ResourceLocation dim = hall == null ? null : hall.dimension.location();
        long anchor = hall == null ? 0L : hall.anchor.asLong();
        List<OpenHabitatScreenPayload.Entry> entries = new ArrayList<>();
        int here = 0;
        for (CaptureData.Captured c : data.captured()) {
            CaptureData.Research r = data.research(c.species);
            // 0 means kept by the Guild, 1 means in a pen at another hall, and 2 means in a pen at
            // this hall.
            int status = c.status == CaptureData.Status.STORED ? 0
                    : (dim != null && c.livesAt(dim, anchor) ? 2 : 1);
            if (status == 2) here++;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(c.species).orElse(null);
            String speciesName = type == null ? c.species.toString() : type.getDescription().getString();
            Component named = c.name == null ? null
                    : Component.Serializer.fromJson(c.name, player.registryAccess());
            String name = named != null ? named.getString() : speciesName;
            // Research unlocks in steps: weaknesses and resistances at 25, materials at 50, and
            // the parts text at 75.
            String materials = r.progress >= 50 ? String.join(", ", SpeciesInfo.materials(c.species)) : "";
            entries.add(new OpenHabitatScreenPayload.Entry(
                    c.id, name, speciesName, status, r.progress, c.tier,
                    r.progress >= 25 ? r.weak : "", r.progress >= 25 ? r.resist : "",
                    materials,
                    r.progress >= 75 ? "research.wildhunt.parts." + c.species.getPath() : "",
                    "research.wildhunt.habitat." + c.species.getPath(),
                    canManage(player, c), stateOf(server, c, r), c.slot));
        }
        PacketDistributor.sendToPlayer(player, new OpenHabitatScreenPayload(entries,
                lv > 0, HabitatLayout.capacity(lv), here, SpeciesInfo.maxTierFor(lv)));
    }

    private static boolean canManage(ServerPlayer player, CaptureData.Captured c) {
        // A capture with no capturer may be managed by anyone. Otherwise only its capturer or a
        // player with permission level 2 can manage it.
        return c.capturer == null || c.capturer.equals(player.getUUID()) || player.hasPermissions(2);
    }

    /** The hall the player is standing in, if any. */
    @Nullable
    private static GuildHallData.Hall hallHere(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        GuildHallData halls = GuildHallData.get(player.server);
        // Tries each plot's area first, then the hall as a whole.
        for (HallPlot plot : HallPlot.values()) {
            GuildHallData.Hall hall = halls.hallWithPlotAt(level, player.blockPosition(), plot);
            if (hall != null) return hall;
        }
        return GuildHallService.hallAt(level, player.blockPosition());
    }

    @Nullable
    private static CaptureData.Captured managed(ServerPlayer player, UUID id) {
        CaptureData.Captured c = CaptureData.get(player.server).get(id);
        if (c == null) return null;
        if (!canManage(player, c)) {
            player.sendSystemMessage(Component.translatable("screen.wildhunt.habitat.only_capturer")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        return c;
    }

    /** Moves a capture into a free pen at the hall the player stands in. */
    public static void assign(ServerPlayer player, UUID id) {
        CaptureData.Captured c = managed(player, id);
        GuildHallData.Hall hall = hallHere(player);
        if (c == null || hall == null) return;
        MinecraftServer server = player.server;
        CaptureData data = CaptureData.get(server);
        int lv = hall.level(HallPlot.HABITAT);
        if (lv <= 0) {
            player.sendSystemMessage(Component.translatable("screen.wildhunt.habitat.no_habitat")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        if (c.tier > SpeciesInfo.maxTierFor(lv)) {
            player.sendSystemMessage(Component.translatable("screen.wildhunt.habitat.tier_too_high")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        ResourceLocation dim = hall.dimension.location();
        // A capture already living at this hall is left where it is, without a message.
        if (c.livesAt(dim, hall.anchor.asLong())) return;
        int slot = freeSlot(data, hall);
        if (slot < 0) {
            player.sendSystemMessage(Component.translatable("capture.wildhunt.full")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // A resident can only be moved out of a loaded pen.
        if (refuseFromAfar(player, c)) return;
        // For a stored capture hallDim is null, so this does nothing. For a resident, the snapshot
        // it takes is what the new pen stands up.
        detachLive(server, c);
        c.status = CaptureData.Status.HABITAT;
        c.hallDim = dim;
        c.hallAnchor = hall.anchor.asLong();
        c.slot = slot;
        c.lastSeen = 0;
        data.setDirty();
        player.sendSystemMessage(Component.translatable("capture.wildhunt.brought",
                nameOf(player, c)).withStyle(ChatFormatting.AQUA));
        send(player, hall);
    }

    public static void store(ServerPlayer player, UUID id) {
        CaptureData.Captured c = managed(player, id);
        if (c == null) return;
        if (c.status == CaptureData.Status.HABITAT) {
            // Only out of a loaded pen.
            if (refuseFromAfar(player, c)) return;
            detachLive(player.server, c);
        }
        c.status = CaptureData.Status.STORED;
        c.hallDim = null;
        c.slot = -1;
        CaptureData.get(player.server).setDirty();
        player.sendSystemMessage(Component.translatable("capture.wildhunt.sent",
                nameOf(player, c)).withStyle(ChatFormatting.GRAY));
        send(player, hallHere(player));
    }

    /**
     * Frees a capture: it stands up at the hall's release spot, heads away from the hall,
     * and the register forgets it.
     */
    public static void release(ServerPlayer player, UUID id) {
        CaptureData.Captured c = managed(player, id);
        GuildHallData.Hall hall = hallHere(player);
        if (c == null || hall == null) return;
        // Only out of a loaded pen.
        if (refuseFromAfar(player, c)) return;

        MinecraftServer server = player.server;
        ServerLevel level = player.serverLevel();
        // The offset is rotated with the hall around the origin, then added to the anchor.
        BlockPos spot = hall.anchor.offset(StructureTemplate.transform(
                RELEASE_OFFSET, Mirror.NONE, hall.rotation, BlockPos.ZERO));
        // Loads the chunk so the heightmap lookup below sees real terrain.
        level.getChunk(spot.getX() >> 4, spot.getZ() >> 4);
        spot = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spot);

        // Order matters here. Detaching first refreshes the snapshot, so the released copy stands
        // up as it was in the pen. The register entry is then removed whether or not the stand-up
        // succeeded.
        detachLive(server, c); // snapshots and removes the one standing in the pen
        Vec3 at = Vec3.atBottomCenterOf(spot);
        Mob mob = standUp(level, c, at, true);
        CaptureData.get(server).remove(id);

        if (mob != null) {
            // Heads straight away from the hall anchor.
            Vec3 away = at.subtract(Vec3.atCenterOf(hall.anchor));
            away = new Vec3(away.x, 0, away.z);
            // Falls back to +Z when the release spot is straight above the anchor, where there is
            // no horizontal direction.
            away = away.lengthSqr() > 1.0e-4 ? away.normalize() : new Vec3(0, 0, 1);
            // DEPARTING is not saved. The tag is what lets onEntityJoin vanish this mob if it
            // comes back after a chunk reload or a restart.
            mob.addTag(DEPARTING_TAG);
            mob.setSprinting(true);
            DEPARTING.put(mob.getUUID(), new Departure(level.dimension().location(),
                    away, level.getGameTime() + DEPART_TICKS));
            mob.getNavigation().moveTo(at.x + away.x * 24, at.y, at.z + away.z * 24, 1.2);

            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 1, at.z, 60, 2.5, 1.0, 2.5, 0.05);
            player.sendSystemMessage(Component.translatable("capture.wildhunt.released",
                    mob.getDisplayName()).withStyle(ChatFormatting.GOLD));
            WildHunt.LOGGER.info("Released captured {} {} at {}", c.species, c.id, spot);
        } else {
            player.sendSystemMessage(Component.translatable("capture.wildhunt.released",
                    nameOf(player, c)).withStyle(ChatFormatting.GOLD));
        }
        send(player, hall);
    }

    /**
     * A released being keeps walking away from the hall until its departure runs out, then
     * vanishes. Server-only and not saved.
     */
    private static final String DEPARTING_TAG = "wildhunt_departing";
    private static final int DEPART_TICKS = 400;

    private record Departure(ResourceLocation dim, Vec3 away, long until) {}

    /** Who is walking off which plot, and for how long still. */
    private static final Map<UUID, Departure> DEPARTING = new HashMap<>();

    private static void tickDepartures(MinecraftServer server) {
        if (DEPARTING.isEmpty()) return;
        // Iterates a copy because entries are removed during the loop.
        for (Map.Entry<UUID, Departure> entry : new java.util.ArrayList<>(DEPARTING.entrySet())) {
            Departure d = entry.getValue();
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, d.dim()));
            Entity e = level == null ? null : level.getEntity(entry.getKey());
            // A departure whose mob is dead or not loaded is dropped. If it loads again later, its
            // tag makes onEntityJoin vanish it.
            if (!(e instanceof Mob mob) || !mob.isAlive()) {
                DEPARTING.remove(entry.getKey());
                continue;
            }
            if (level.getGameTime() >= d.until()) {
                vanish(level, mob);
                DEPARTING.remove(entry.getKey());
                continue;
            }
            // Keep it heading away, re-targeted each second.
            Vec3 start = mob.position();
            mob.setSprinting(true);
            // Re-targeting from the current position keeps the goal 24 blocks ahead of where the
            // mob now is.
            mob.getNavigation().moveTo(start.x + d.away().x * 24, start.y, start.z + d.away().z * 24, 1.2);
        }
    }

    /** The departure is over: the being is discarded, with a puff and a chain clatter. */
    private static void vanish(ServerLevel level, Mob mob) {
        level.sendParticles(ParticleTypes.CLOUD, mob.getX(), mob.getY() + 1.5, mob.getZ(),
                80, 3.0, 1.5, 3.0, 0.05);
        level.playSound(null, mob.blockPosition(), SoundEvents.CHAIN_BREAK,
                SoundSource.NEUTRAL, 1.2f, 0.6f);
        mob.discard();
    }

    /**
     * A being tagged as departing that joins a level without a departure in progress (for
     * instance after its chunk reloads) vanishes.
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Habitable) || !mob.getTags().contains(DEPARTING_TAG)) return;
        if (DEPARTING.containsKey(mob.getUUID())) return; // still departing
        // Defer: it is still being added to the level.
        level.getServer().execute(() -> {
            // Checked again because the mob may already be gone when the task runs.
            if (mob.isAlive()) vanish(level, mob);
        });
    }

    private static Component nameOf(ServerPlayer player, CaptureData.Captured c) {
        Component named = c.name == null ? null
                : Component.Serializer.fromJson(c.name, player.registryAccess());
        if (named != null) return named;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(c.species).orElse(null);
        return type == null ? Component.literal(c.species.toString()) : type.getDescription();
    }

    /**
     * Sends the notebook: every known species, with what has been learned of it and how many
     * are in pens or kept by the Guild.
     */
    public static void openNotebook(ServerPlayer player) {
        MinecraftServer server = player.server;
        CaptureData data = CaptureData.get(server);
        List<OpenNotebookPayload.Page> pages = new ArrayList<>();
        for (String path : SpeciesInfo.species()) {
            ResourceLocation species = ResourceLocation.fromNamespaceAndPath("wildhunt", path);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(species).orElse(null);
            // Species without a registered entity type get no page.
            if (type == null) continue;
            CaptureData.Research r = data.research(species);
            int residents = 0, kept = 0;
            for (CaptureData.Captured c : data.captured()) {
                if (!c.species.equals(species)) continue;
                if (c.status == CaptureData.Status.HABITAT) residents++;
                else kept++;
            }
            // A species counts as seen if any record of it exists, even without the seen flag.
            boolean seen = r.seen || r.captures > 0 || r.progress > 0;
            pages.add(new OpenNotebookPayload.Page(species.toString(),
                    type.getDescription().getString(), seen, r.captures, r.progress,
                    SpeciesInfo.tier(species),
                    r.progress >= 25 ? r.weak : "",
                    r.progress >= 25 ? r.resist : "",
                    r.progress >= 50 ? String.join(", ", SpeciesInfo.materials(species)) : "",
                    r.progress >= 75 ? "research.wildhunt.parts." + path : "",
                    "research.wildhunt.habitat." + path,
                    residents, kept));
        }
        PacketDistributor.sendToPlayer(player, new OpenNotebookPayload(pages));
    }

    /** A species' research record, for other systems. */
    public static CaptureData.Research research(MinecraftServer server, ResourceLocation species) {
        return CaptureData.get(server).research(species);
    }

    /** This level's dimension id, for comparing against a record's {@code hallDim}. */
    public static ResourceLocation dimKey(Level level) {
        return CaptureData.dimId(level);
    }
}
