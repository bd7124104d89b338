package com.zenvoza.wildhunt.capture;

import com.mojang.authlib.GameProfile;
import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;
import com.zenvoza.wildhunt.hall.GuildHallData;
import com.zenvoza.wildhunt.hall.HallBuilder;
import com.zenvoza.wildhunt.hall.HallGeneration;
import com.zenvoza.wildhunt.hall.HallMigrations;
import com.zenvoza.wildhunt.hall.HallPlot;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the residents of the guild hall habitat.
 *
 * <p>A resident is listed in {@link CaptureData}, and it must stay harmless,
 * unharmed and captive: while a hunter stands beside it, through a habitat
 * upgrade, on Peaceful, after a reload from its tag and under the capture tools.
 */
@GameTestHolder("wildhunt")
@PrefixGameTestTemplate(false)
public final class HabitatGameTests {

    private static final String AREA = "gametest_hall_area";
    /**
     * 600 ticks is thirty seconds at 20 ticks a second, and AFTER_HIT's 200 ticks is ten. Together
     * they take 800 ticks, inside the 1200-tick timeouts.
     */
    private static final int WATCH = 600;
    private static final int AFTER_HIT = 200;

    private HabitatGameTests() {}

    private static void check(boolean ok, String message) {
        if (!ok) throw new GameTestAssertException(message);
    }

    /** Takes out of the level any hunter that an earlier test left behind. */
    private static void dismissHunters(ServerLevel level) {
        for (ServerPlayer old : List.copyOf(level.players())) {
            if (old instanceof FakePlayer && "pen_visitor".equals(old.getGameProfile().getName())) {
                level.removePlayerImmediately(old, Entity.RemovalReason.DISCARDED);
            }
        }
    }

    /**
     * A guild member standing in the pen, in survival mode and open to every
     * kind of damage, so any harm done to it shows in its health.
     */
    private static FakePlayer hunter(ServerLevel level, Vec3 at) {
        // isInvulnerableTo answers false for every source, so no kind of damage is filtered out
        // before it reaches health.
        FakePlayer p = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "pen_visitor")) {
            @Override
            public boolean isInvulnerableTo(DamageSource s) {
                return false;
            }
        };
        p.setGameMode(GameType.SURVIVAL);
        p.moveTo(at.x, at.y, at.z, 0, 0);
        // The hunter starts at full health, so any drop below maximum counts as harm.
        p.setHealth(p.getMaxHealth());
        // The hunter is added to the level so mobs can see and target it. Each test removes it
        // with removePlayerImmediately when it succeeds; one left by a test that did not is
        // removed before the next test builds its hall or places its hunter.
        dismissHunters(level);
        level.addNewPlayer(p);
        return p;
    }

    /** A headquarters placed and registered, with the habitat built up to the given level. */
    private static GuildHallData.Hall hall(GameTestHelper h, BlockPos at, int habitative) {
        ServerLevel level = h.getLevel();
        dismissHunters(level);
        StructureTemplateManager templates = level.getStructureManager();
        BlockPos corner = h.absolutePos(at);
        StructureTemplate house = templates.get(HallGeneration.HEADQUARTERS.template()).orElseThrow();
        // Entities saved in the template are left out, so only the monsters a test adds are
        // counted in the area.
        house.placeInWorld(level, corner, corner, new StructurePlaceSettings().setIgnoreEntities(true),
                level.random, 2);

        // This builds the same kind of piece that generation produces, so identify() recognises
        // the placed headquarters as it would a generated one. Its Rotation.NONE must match the
        // rotation given to getOrCreate.
        SinglePoolElement element =
                StructurePoolElement.single(HallGeneration.HEADQUARTERS.template().toString())
                        .apply(StructureTemplatePool.Projection.RIGID);
        PoolElementStructurePiece piece = new PoolElementStructurePiece(
                templates, element, corner, 0, Rotation.NONE,
                element.getBoundingBox(templates, corner, Rotation.NONE), LiquidSettings.IGNORE_WATERLOGGING);

        HallGeneration.Identified seen = HallGeneration.identify(piece);
        GuildHallData data = GuildHallData.get(level.getServer());
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(), seen.anchor(), Rotation.NONE);
        // The migration gives the headquarters its built-in habitat, which the next line requires
        // to be level 1.
        HallMigrations.migrateWorld(level, data, hall, seen);
        check(hall.level(HallPlot.HABITAT) == 1, "the headquarters has no built-in habitat");

        // Counting starts at 2 because level 1 comes built in, so a habitative of 1 runs no
        // upgrades. Each level is planned against the state left by the one before.
        for (int lv = 2; lv <= habitative; lv++) {
            HallBuilder.Planned planned = HallBuilder.plan(level, hall, HallPlot.HABITAT, lv);
            check(planned.plan() != null, "habitat " + lv + " not planned: " + planned.refusal());
            HallBuilder.Outcome o = HallBuilder.execute(level, hall, planned.plan());
            check(o.result() == HallBuilder.Result.PLACED,
                    "habitat " + lv + " not placed: " + o.reason() + " at " + o.at());
            // The plot state is written by hand after each placement. Without it the next plan
            // would still see the previous level and box.
            GuildHallData.PlotState p = hall.plot(HallPlot.HABITAT);
            p.level = lv;
            p.box = o.box();
            p.source = o.source();
        }
        return hall;
    }

    /** Captures a monster and registers it as a resident of the first section. */
    private static CaptureData.Captured capture(ServerLevel level, GuildHallData.Hall hall,
                                                EntityType<? extends Mob> type) {
        Mob wild = type.create(level);
        Vec3 near = HabitatLayout.stand(hall, 0);
        wild.moveTo(near.x, near.y, near.z, 0, 0);
        level.addFreshEntity(wild);
        // Through the same entry point a capture takes, so the register entry is
        // written by the code under test; the assertion is that it got there.
        HabitatService.onCaptured(level, wild, null);
        // The id is read before the discard. The habitat is expected to bring the resident back
        // into the pen under this same UUID, and every later lookup uses it.
        UUID id = wild.getUUID();
        wild.discard();

        CaptureData data = CaptureData.get(level.getServer());
        CaptureData.Captured c = data.get(id);
        check(c != null, "the capture was not registered");
        // These fields assign the entry to slot 0 of this hall's pen. The tests then wait for the
        // resident to appear there.
        c.status = CaptureData.Status.HABITAT;
        c.hallDim = hall.dimension.location();
        c.hallAnchor = hall.anchor.asLong();
        c.slot = 0;
        c.lastSeen = 0;
        data.setDirty();
        return c;
    }

    /**
     * A hunter stands three blocks from a resident for thirty seconds. Nothing it
     * does may touch the hunter: no blow, no fire, no effect. After that the hunter
     * strikes it once, and the resident must neither take the damage nor turn on it.
     */
    private static void watch(GameTestHelper h, GuildHallData.Hall hall,
                              CaptureData.Captured c, EntityType<?> type) {
        ServerLevel level = h.getLevel();
        BoundingBox section = HabitatLayout.section(hall, c.slot);
        Vec3 stand = HabitatLayout.stand(hall, c.slot);
        FakePlayer p = hunter(level, stand.add(3.0, 0.0, 0.0));
        AABB around = AABB.of(section.inflatedBy(4));

        // Consecutive ticks the resident has spent outside its section.
        int[] outside = {0};
        // Elapsed ticks are measured on the level's own clock from here.
        long start = level.getGameTime();
        // A negative value means there is no reading yet, so the first tick only records the
        // health.
        float[] residentHealth = {-1f};
        h.onEachTick(() -> {
            long t = level.getGameTime() - start;
            // The hunter is pinned in place every tick, so knockback or pushing cannot carry it
            // out of reach.
            p.setPos(stand.x + 3.0, stand.y, stand.z);
            // This is null until the habitat has placed the resident, and the resident checks
            // below skip those ticks. The hunter checks above still run on every tick.
            Entity e = level.getEntity(c.id);

            check(p.getHealth() >= p.getMaxHealth(),
                    "the hunter was hurt at tick " + t + ": " + p.getHealth() + " by " + p.getLastDamageSource());
            check(!p.isOnFire(), "the hunter caught fire at tick " + t);
            check(p.getActiveEffects().isEmpty(), "the hunter got " + p.getActiveEffects() + " at tick " + t);
            // The limit is at most one, not exactly one, so the check also passes on ticks before
            // the resident has appeared.
            check(level.getEntitiesOfClass(Entity.class, AABB.of(section.inflatedBy(48)),
                            x -> x.getType() == type && x.isAlive()).size() <= 1,
                    "two of them at tick " + t);

            if (e instanceof Mob mob) {
                // This cast assumes every resident type implements Habitable.
                check(((Habitable) mob).isCaptive(), "the resident is not captive at tick " + t);
                check(mob.getTarget() == null, "the resident targets " + mob.getTarget() + " at tick " + t);
                check(mob.isAlive(), "the resident died at tick " + t);
                // The counter resets whenever the resident is inside its section grown by one
                // block. At 20 ticks a second, 40 consecutive ticks outside is two seconds.
                outside[0] = section.inflatedBy(1).isInside(mob.blockPosition()) ? 0 : outside[0] + 1;
                check(outside[0] < 40, "the resident has been out of its section for two seconds at "
                        + mob.blockPosition());
                // The resident's health may never drop between two ticks.
                if (residentHealth[0] >= 0f) {
                    // The 0.01 allowance absorbs float rounding. A rise in health, such as from
                    // regeneration, still passes.
                    check(mob.getHealth() >= residentHealth[0] - 0.01f,
                            "the resident took damage at tick " + t);
                }
                residentHealth[0] = mob.getHealth();
            }

            // Fire around the section is checked once a second rather than every tick.
            if (t % 20L == 0L) {
                for (BlockPos b : BlockPos.betweenClosed(
                        BlockPos.containing(around.minX, around.minY, around.minZ),
                        BlockPos.containing(around.maxX, around.maxY, around.maxZ))) {
                    if (level.getBlockState(b).is(Blocks.FIRE) || level.getBlockState(b).is(Blocks.SOUL_FIRE)) {
                        throw new GameTestAssertException("fire at " + b.toShortString() + " at tick " + t);
                    }
                }
            }
        });

        h.runAfterDelay(WATCH, () -> {
            Entity e = level.getEntity(c.id);
            check(e instanceof Mob, "no resident stood in the pen after thirty seconds");
            Mob mob = (Mob) e;

            // One blow: the resident must not lose health, and must not take the
            // hunter as its target afterwards.
            float before = mob.getHealth();
            p.attack(mob);
            check(mob.getHealth() >= before, "the resident took the hunter's blow");
            h.runAfterDelay(AFTER_HIT, () -> {
                check(mob.getTarget() == null, "the resident turned on the hunter after the blow");
                WildHunt.LOGGER.info("[habitat] {} resident: harmless for {} ticks, ignored a blow",
                        EntityNames.of(type), WATCH + AFTER_HIT);
                // The register is server-wide saved data, so the entry is removed along with the
                // entity and the hunter before the test succeeds.
                CaptureData.get(level.getServer()).remove(c.id);
                mob.discard();
                level.removePlayerImmediately(p, Entity.RemovalReason.DISCARDED);
                h.succeed();
            });
        });
    }

    private static final class EntityNames {
        static String of(EntityType<?> type) {
            // Only the registry path is returned, without the namespace.
            return BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
        }
    }

    /**
     * Each test runs in its own batch. The halls and register entries share one server, and a
     * separate batch keeps them from running side by side.
     */
    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_ashfang")
    public static void ashfangResidentIsHarmless(GameTestHelper h) {
        GuildHallData.Hall hall = hall(h, new BlockPos(10, 1, 10), 1);
        watch(h, hall, capture(h.getLevel(), hall, ModEntities.ASHFANG.get()), ModEntities.ASHFANG.get());
    }

    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_skarn")
    public static void skarnResidentIsHarmless(GameTestHelper h) {
        GuildHallData.Hall hall = hall(h, new BlockPos(10, 1, 10), 1);
        watch(h, hall, capture(h.getLevel(), hall, ModEntities.SKARN.get()), ModEntities.SKARN.get());
    }

    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_vorrath")
    public static void vorrathResidentIsHarmless(GameTestHelper h) {
        GuildHallData.Hall hall = hall(h, new BlockPos(10, 1, 10), 1);
        watch(h, hall, capture(h.getLevel(), hall, ModEntities.VORRATH.get()), ModEntities.VORRATH.get());
    }

    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_kharzul")
    public static void kharzulResidentIsHarmless(GameTestHelper h) {
        // Kharzul is watched in a habitat built to level 4, while the other three use level 1.
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 4);
        watch(h, hall, capture(h.getLevel(), hall, ModEntities.KHARZUL.get()), ModEntities.KHARZUL.get());
    }

    /**
     * The habitat is upgraded beneath its resident. The resident is gone while the
     * pen is rebuilt, and must come back captive, alive and inside its new section,
     * with no second copy beside it.
     */
    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_upgrade")
    public static void residentThroughHabitatUpgrade(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 1);
        CaptureData.Captured c = capture(level, hall, ModEntities.SKARN.get());

        // The 100-tick wait gives the habitat time to place the resident in the level 1 pen.
        h.runAfterDelay(100L, () -> {
            check(level.getEntity(c.id) instanceof Mob, "the resident did not stand in the level 1 pen");

            HallBuilder.Planned planned = HallBuilder.plan(level, hall, HallPlot.HABITAT, 2);
            check(planned.plan() != null, "habitat 2 not planned: " + planned.refusal());
            HallBuilder.Outcome o = HallBuilder.execute(level, hall, planned.plan());
            check(o.result() == HallBuilder.Result.PLACED, "habitat 2 not placed: " + o.reason() + " at " + o.at());
            // This is the same hand update of the plot state as in hall().
            GuildHallData.PlotState p = hall.plot(HallPlot.HABITAT);
            p.level = 2;
            p.box = o.box();
            p.source = o.source();

            // In the same tick, before the recovery: the old pen is gone, and the
            // resident went with it.
            check(level.getEntity(c.id) == null, "the resident was still standing while the pen was rebuilt");

            // Another 100 ticks for the recovery to bring the resident back into the new section.
            h.runAfterDelay(100L, () -> {
                Entity e = level.getEntity(c.id);
                check(e instanceof Mob mob && ((Habitable) mob).isCaptive() && mob.getHealth() > 0f,
                        "the resident did not come back captive after the upgrade");
                BoundingBox section = HabitatLayout.section(hall, c.slot);
                check(section.inflatedBy(1).isInside(e.blockPosition()),
                        "the resident came back outside its level 2 section, at " + e.blockPosition());

                // No spare: the recovery must have brought back this resident, not added one.
                check(level.getEntitiesOfClass(Entity.class, AABB.of(section.inflatedBy(48)),
                                x -> x.getType() == ModEntities.SKARN.get()).size() == 1,
                        "not exactly one Skarn after the upgrade");

                CaptureData.get(level.getServer()).remove(c.id);
                e.discard();
                h.succeed();
            });
        });
    }

    /**
     * Release sets the monster down. It leaves the register, takes no target and
     * harms nobody, and is gone from the world within the wait.
     */
    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_release")
    public static void releasedMonsterLeavesQuietly(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 1);
        CaptureData.Captured c = capture(level, hall, ModEntities.SKARN.get());
        Vec3 pen = HabitatLayout.stand(hall, c.slot);
        FakePlayer p = hunter(level, pen.add(2.0, 0.0, 0.0));

        // The released monster, once it exists; the hunter follows it closely.
        Mob[] released = {null};
        h.onEachTick(() -> {
            Mob mob = released[0];
            if (mob == null || !mob.isAlive()) return;
            // The hunter is kept two blocks from the released monster along x, wherever it moves.
            p.setPos(mob.getX() + 2.0, mob.getY(), mob.getZ());
            check(mob.getTarget() == null, "the released monster took a target");
            check(p.getHealth() >= p.getMaxHealth() && !p.isOnFire(), "the released monster hurt the hunter");
        });

        h.runAfterDelay(100L, () -> {
            HabitatService.release(p, c.id);

            check(CaptureData.get(level.getServer()).get(c.id) == null, "still on the register after its release");
            Entity e = level.getEntity(c.id);
            check(e instanceof Mob, "nothing was set down on release");
            Mob mob = (Mob) e;
            released[0] = mob;

            // This check runs 460 ticks after the release, 560 ticks after the start, inside the
            // 1200-tick timeout.
            h.runAfterDelay(460L, () -> {
                check(!mob.isAlive() && level.getEntity(c.id) == null,
                        "the released monster had not gone after twenty seconds");
                level.removePlayerImmediately(p, Entity.RemovalReason.DISCARDED);
                h.succeed();
            });
        });
    }

    /**
     * Peaceful difficulty removes hostile mobs. The residents must survive a
     * despawn check on Peaceful, while a wild one of the same species does not.
     */
    @GameTest(template = AREA, timeoutTicks = 600, batch = "habitat_peaceful")
    public static void residentsStayOnPeaceful(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 4);
        List<CaptureData.Captured> all = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // This is a raw array, because Java cannot create an array of a generic type.
            EntityType<? extends Mob> type = new EntityType[] {
                    ModEntities.ASHFANG.get(), ModEntities.SKARN.get(),
                    ModEntities.VORRATH.get(), ModEntities.KHARZUL.get()}[i];
            CaptureData.Captured c = capture(level, hall, type);
            // The slot is capped at the last section of a level 4 habitat. With a capacity of 2,
            // for example, the slots are 0, 1, 1, 1.
            c.slot = Math.min(i, HabitatLayout.capacity(4) - 1);
            all.add(c);
        }

        // The 60-tick wait lets all four residents appear before the checks.
        h.runAfterDelay(60L, () -> {
            var was = level.getServer().getWorldData().getDifficulty();
            // The server's difficulty is changed here and put back in the finally block, so a
            // failed check never leaves Peaceful in effect for other tests.
            level.getServer().setDifficulty(Difficulty.PEACEFUL, true);
            try {
                for (CaptureData.Captured captured : all) {
                    Entity e = level.getEntity(captured.id);
                    check(e instanceof Mob, "no " + captured.species.getPath() + " stood in the pen");
                    ((Mob) e).checkDespawn();
                    check(e.isAlive(), "Peaceful took the captive " + captured.species.getPath() + " off the world");
                }

                // Control: a wild one of the same species is removed by the same check,
                // otherwise nothing above proves Peaceful was in effect.
                Mob wild = ModEntities.SKARN.get().create(level);
                Vec3 at = HabitatLayout.stand(hall, 0).add(0.0, 0.0, 6.0);
                wild.moveTo(at.x, at.y, at.z, 0, 0);
                level.addFreshEntity(wild);
                wild.checkDespawn();
                check(!wild.isAlive(), "Peaceful left a wild Skarn standing");
            } finally {
                level.getServer().setDifficulty(was, true);
            }

            for (CaptureData.Captured captured : all) {
                CaptureData.get(level.getServer()).remove(captured.id);
                Entity e = level.getEntity(captured.id);
                if (e != null) e.discard();
            }
            h.succeed();
        });
    }

    /**
     * Every resident is saved to a tag and loaded back: it must still be captive,
     * and still harmless once it is standing in the world again.
     */
    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_reload")
    public static void residentsSurviveReload(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 4);
        Vec3 stand = HabitatLayout.stand(hall, 0);
        FakePlayer p = hunter(level, stand.add(3.0, 0.0, 0.0));

        List<Mob> back = new ArrayList<>();
        int i = 0;
        for (EntityType<?> t : new EntityType<?>[] {ModEntities.ASHFANG.get(), ModEntities.SKARN.get(),
                ModEntities.VORRATH.get(), ModEntities.KHARZUL.get()}) {
            Mob mob = (Mob) t.create(level);
            // The mobs are spaced three blocks apart along z, at 0, 3, 6 and 9.
            Vec3 at = stand.add(0.0, 0.0, 3.0 * i++);
            mob.moveTo(at.x, at.y, at.z, 0, 0);
            level.addFreshEntity(mob);
            ((Habitable) mob).setCaptive(true);

            // Saved and loaded back through the public loader: the reloaded entity
            // is a new instance, and that instance must remember being captive.
            var tag = new CompoundTag();
            mob.save(tag);
            // The original is discarded before loading, because the copy carries the same UUID
            // from the tag and would otherwise be a duplicate of a live entity.
            mob.discard();
            // The identity function keeps the loaded entity as it is. It is added to the level on
            // the next line.
            Entity again = EntityType.loadEntityRecursive(tag, level, q -> q);
            check(again instanceof Mob, "could not load " + t + " back from its tag");
            level.addFreshEntity(again);
            check(((Habitable) again).isCaptive(), t + " came back from its tag wild");
            back.add((Mob) again);
        }

        h.onEachTick(() -> {
            p.setPos(stand.x + 3.0, stand.y, stand.z);
            check(p.getHealth() >= p.getMaxHealth() && !p.isOnFire(),
                    "the hunter was hurt by a reloaded resident: " + p.getLastDamageSource());
            for (Mob mob : back) {
                check(mob.isAlive() && mob.getTarget() == null,
                        mob.getType() + " reloaded: dead or targeting " + mob.getTarget());
            }
        });

        h.runAfterDelay(AFTER_HIT, () -> {
            for (Mob mob : back) mob.discard();
            level.removePlayerImmediately(p, Entity.RemovalReason.DISCARDED);
            h.succeed();
        });
    }

    /**
     * The residents under the capture tools. A resident arrives without the
     * intruder tag and without exhaustion, cannot be trapped, tranquilized or
     * knocked down by a sticky shell in its pen, and a killed resident leaves
     * the register.
     */
    @GameTest(template = AREA, timeoutTicks = 1200, batch = "habitat_tools")
    public static void residentIgnoresCaptureTools(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, new BlockPos(0, 1, 0), 4);
        CaptureData data = CaptureData.get(level.getServer());
        // Each monster is captured carrying the intruder tag.
        List<CaptureData.Captured> all = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            EntityType<? extends Mob> type = new EntityType[] {
                    ModEntities.ASHFANG.get(), ModEntities.SKARN.get(),
                    ModEntities.VORRATH.get(), ModEntities.KHARZUL.get()}[i];
            Mob wild = type.create(level);
            Vec3 near = HabitatLayout.stand(hall, 0);
            wild.moveTo(near.x, near.y, near.z, 0, 0);
            // The tag is added before the capture, so the stored entity data includes it.
            wild.addTag("wildhunt_intruder");
            level.addFreshEntity(wild);
            HabitatService.onCaptured(level, wild, null);
            CaptureData.Captured c = data.get(wild.getUUID());
            wild.discard();
            check(c != null, "no register entry for " + type);

            // The stored entity is exhausted; the resident must not arrive so.
            c.nbt.putInt("ExhaustedTicks", 100);

            c.status = CaptureData.Status.HABITAT;
            c.hallDim = hall.dimension.location();
            c.hallAnchor = hall.anchor.asLong();
            c.slot = Math.min(i, HabitatLayout.capacity(4) - 1);
            c.lastSeen = 0;
            all.add(c);
        }
        // One setDirty covers all four entries changed in the loop.
        data.setDirty();

        h.runAfterDelay(80L, () -> {
            for (CaptureData.Captured captured : all) {
                Entity e = level.getEntity(captured.id);
                check(e instanceof Mob, "no " + captured.species.getPath() + " stood in the pen");
                Mob mob = (Mob) e;
                String who = captured.species.getPath();

                check(!mob.getTags().contains("wildhunt_intruder"), who + " still carries the intruder tag");
                CompoundTag saved = new CompoundTag();
                mob.saveWithoutId(saved);
                // getInt yields 0 for a missing key, so an entity without the field also passes.
                check(saved.getInt("ExhaustedTicks") == 0,
                        who + " arrived exhausted");

                Capturable cap = (Capturable) mob;
                check(!cap.canBeTrapped(), who + " can be trapped in its pen");
                BlockPos under = mob.blockPosition().below();
                cap.trap(under, 200);
                check(!cap.isTrapped(), who + " was trapped in its pen");

                // Three tranquilizer hits, then the trap again.
                for (int k = 0; k < 3; k++) cap.tranq(null);
                cap.trap(under, 200);
                check(!cap.isTrapped() && !mob.isNoAi() && ((Habitable) mob).isCaptive(),
                        who + " was captured again in its pen");

                // Sticky shells aimed just in front of the resident's eyes.
                Vec3 head = mob.getEyePosition()
                        .add(mob.getLookAngle().scale(0.5));
                for (int k = 0; k < 4; k++) {
                    // No shared type declares stickyToHead, so the call is picked by class. Any
                    // type other than the first three is cast to KharzulEntity, and an unknown one
                    // fails with a ClassCastException.
                    boolean down = mob instanceof AshfangEntity ashfang ? ashfang.stickyToHead(head)
                            : mob instanceof SkarnEntity skarn ? skarn.stickyToHead(head)
                            : mob instanceof VorrathEntity vorrath ? vorrath.stickyToHead(head)
                            : ((KharzulEntity) mob).stickyToHead(head);
                    check(!down, who + " was knocked down by a sticky shell in its pen");
                }

                // Condition after all of it: not exhausted, not frozen, no target.
                mob.saveWithoutId(saved = new CompoundTag());
                check(saved.getInt("ExhaustedTicks") == 0 && !mob.isNoAi()
                                && mob.getTarget() == null,
                        who + " is worn or frozen after the tools");
            }

            // A killed resident must leave the register.
            CaptureData.Captured first = all.get(0);
            Mob victim = (Mob) level.getEntity(first.id);
            // Float.MAX_VALUE with a generic kill source leaves no health to survive on.
            victim.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);

            // The 60-tick wait gives the register time to drop the killed resident.
            h.runAfterDelay(60L, () -> {
                check(data.get(first.id) == null, "a killed resident is still on the register");
                for (CaptureData.Captured captured : all) {
                    data.remove(captured.id);
                    Entity entity = level.getEntity(captured.id);
                    if (entity != null) entity.discard();
                }
                h.succeed();
            });
        });
    }

    /**
     * The control: a wild Skarn outside any pen goes for a hunter standing beside
     * it, so the harmlessness proven above is the habitat's doing.
     */
    @GameTest(template = AREA, timeoutTicks = 600, batch = "habitat_control")
    public static void wildSkarnAttacks(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // An open room with a stone floor.
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(2, 1, 2), new BlockPos(40, 8, 40))) {
            h.setBlock(b, Blocks.AIR);
        }
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(2, 0, 2), new BlockPos(40, 0, 40))) {
            h.setBlock(b, Blocks.STONE);
        }
        Mob wild = ModEntities.SKARN.get().create(level);
        Vec3 at = Vec3.atBottomCenterOf(h.absolutePos(new BlockPos(20, 1, 20)));
        wild.moveTo(at.x, at.y, at.z, 0, 0);
        level.addFreshEntity(wild);
        FakePlayer p = hunter(level, at.add(4.0, 0.0, 0.0));

        // Succeeds once the Skarn targets the hunter or has hurt it.
        h.succeedWhen(() -> {
            p.setPos(at.x + 4.0, at.y, at.z);
            if (wild.getTarget() != p && p.getHealth() >= p.getMaxHealth()) {
                throw new GameTestAssertException("the wild Skarn has not gone for the hunter");
            }
            wild.discard();
            level.removePlayerImmediately(p, Entity.RemovalReason.DISCARDED);
        });
    }
}
