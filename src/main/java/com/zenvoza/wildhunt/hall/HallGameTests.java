/*
 * Game tests for how guild hall plots are built and raised, all run in the shared test area named
 * by AREA. Most tests make a hall record at a fixed anchor with hall(), change the ground or an
 * earlier build with plain block writes, then call build(). build() plans with HallBuilder.plan,
 * carries out the plan and, on PLACED, writes the level, box and source into the hall's plot
 * state, which the next plan for that plot reads. world() maps frame positions through PlotFrame,
 * so the same frame coordinates name the same spot in each rotation. check() fails a test by
 * throwing AssertionError, and snapshot() lists block states so a test can show that a refused
 * build changed nothing.
 */
package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.smithy.SmithyService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * One place, every rotation. The same plot is built at the same anchor in each of
 * the four rotations and lands in exactly the place the frame says; a stone in the
 * way stops the build and moves nothing; a refused raise touches no block and
 * destroys no item; natural ground is cleared.
 */
@GameTestHolder("wildhunt")
@PrefixGameTestTemplate(false)
public final class HallGameTests {

    /**
     * Holds only static test methods, so no instance is ever made.
     */
    private HallGameTests() {}

    private static final String AREA = "gametest_hall_area";
    /** Where every test puts the hall, relative to the test area. */
    private static final BlockPos ANCHOR = new BlockPos(48, 1, 48);
    /** The canteen's meal station in the hall's frame. */
    private static final BlockPos MEAL_STATION = new BlockPos(32, 2, 7);
    /** The canteen's storage barrel in the hall's frame. */
    private static final BlockPos CANTEEN_BARREL = new BlockPos(36, 2, 11);

    /**
     * Makes a hall record that is not held in any GuildHallData, anchored at ANCHOR turned into
     * world coordinates. The generation is set before HallMigrations.migrateData runs, so the
     * migration sees the generation the test asked for. The list that migrateData returns is
     * ignored here.
     */
    private static GuildHallData.Hall hall(GameTestHelper h, Rotation rotation, int generation) {
        GuildHallData.Hall hall = new GuildHallData.Hall(
                h.getLevel().dimension(), h.absolutePos(ANCHOR), rotation);
        hall.generation = generation;
        HallMigrations.migrateData(hall);
        return hall;
    }

    /**
     * Turns a position in the hall's frame into a world position for the hall's own anchor and
     * rotation, so tests can name frame spots in every rotation.
     */
    private static BlockPos world(GuildHallData.Hall hall, BlockPos frame) {
        return PlotFrame.toWorld(hall.anchor, hall.rotation, frame);
    }

    /**
     * Plans and then carries out one build of a plot at the given level, the same two steps for
     * every test. A plan that comes back null is a test failure that shows the refusal, so a test
     * can only see a BLOCKED or PLACED outcome from execute. Only a PLACED outcome is written into
     * the plot state, which is why a refused build leaves the recorded level alone.
     */
    private static HallBuilder.Outcome build(GameTestHelper h, GuildHallData.Hall hall,
                                             HallPlot plot, int level) {
        HallBuilder.Planned planned = HallBuilder.plan(h.getLevel(), hall, plot, level);
        if (planned.plan() == null) {
            throw new AssertionError(plot.id() + " level " + level
                    + " could not be planned: " + planned.refusal());
        }
        HallBuilder.Outcome o = HallBuilder.execute(h.getLevel(), hall, planned.plan());
        // These fields are what a later plan for this plot reads: the level now standing, the box
        // it fills and the template it came from. A raise tests the ground against this record, so
        // a test that skipped this step would plan its raise against an empty plot.
        if (o.result() == HallBuilder.Result.PLACED) {
            GuildHallData.PlotState p = hall.plot(plot);
            p.level = level;
            p.box = o.box();
            p.source = o.source();
            p.sourceUnknown = false;
            p.version = 3;
        }
        return o;
    }

    /**
     * Fails the running test with the message when the condition is false.
     */
    private static void check(boolean ok, String message) {
        if (!ok) throw new AssertionError(message);
    }

    /**
     * Reads every block state in the box, bounds included, in the fixed order that
     * BlockPos.betweenClosed walks. Two snapshots of the same box can therefore be compared with
     * List.equals, position by position. Each state is read at once, before the iterator moves its
     * shared position on.
     */
    private static List<BlockState> snapshot(ServerLevel level, BoundingBox box) {
        List<BlockState> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(
                box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
            out.add(level.getBlockState(p));
        }
        return out;
    }

    // ===================================================== one place, every rotation

    @GameTest(template = AREA)
    public static void layoutAndRotations(GameTestHelper h) {
        // HallCommands.selfTest returns a list of problem descriptions, and an empty list counts
        // as a pass.
        List<String> problems = HallCommands.selfTest(h.getLevel());
        check(problems.isEmpty(), "layout problems: " + problems);
        h.succeed();
    }

    @GameTest(template = AREA)
    public static void placementRotationNone(GameTestHelper h) { placesWhereTheFrameSays(h, Rotation.NONE); }

    @GameTest(template = AREA)
    public static void placementRotation90(GameTestHelper h) { placesWhereTheFrameSays(h, Rotation.CLOCKWISE_90); }

    @GameTest(template = AREA)
    public static void placementRotation180(GameTestHelper h) { placesWhereTheFrameSays(h, Rotation.CLOCKWISE_180); }

    @GameTest(template = AREA)
    public static void placementRotation270(GameTestHelper h) { placesWhereTheFrameSays(h, Rotation.COUNTERCLOCKWISE_90); }

    /**
     * Builds level 1 of the canteen in one rotation and checks that it landed where the frame
     * says. A meal station must stand at MEAL_STATION mapped into the world, the recorded box must
     * hold that spot, and the box must equal the one PlotFrame.box works out from the anchor, the
     * hall's rotation, the level's offset and the template's size. The template is passed in with
     * Rotation.NONE, so all turning comes from the hall's rotation.
     */
    private static void placesWhereTheFrameSays(GameTestHelper h, Rotation rotation) {
        GuildHallData.Hall hall = hall(h, rotation, 1);
        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 1);
        // Every hall made in these tests is fresh at generation 1, so level 1 of the canteen is
        // expected to be placed, not refused.
        check(o.result() == HallBuilder.Result.PLACED, rotation + ": not placed: " + o.reason());

        // The blocks the frame says should be there, are there.
        BlockPos counter = world(hall, MEAL_STATION);
        check(h.getLevel().getBlockState(counter).is(ModBlocks.MEAL_STATION.get()),
                rotation + ": no meal station at " + counter.toShortString());
        check(o.box().isInside(counter),
                rotation + ": the recorded box " + PlotFrame.describe(o.box())
                        + " does not hold the counter");

        // The recorded box is the frame's box.
        BoundingBox expected = PlotFrame.box(hall.anchor, rotation, HallPlot.CANTEEN.level(1).offset(),
                Rotation.NONE, h.getLevel().getStructureManager()
                        .get(HallPlot.CANTEEN.level(1).template()).orElseThrow().getSize());
        // BoundingBox.equals compares all six bounds, so a box off by one in any direction fails
        // here.
        check(o.box().equals(expected), rotation + ": box mismatch");

        h.succeed();
    }

    // ========================================================= blocked build is safe

    @GameTest(template = AREA)
    public static void blockedPlotChangesNothing(GameTestHelper h) {
        // A single cobblestone is put inside the canteen's footprint before the build. The build
        // must stop at exactly that block, change nothing and leave the level at 0, and then
        // succeed once the stone is gone.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 1);

        // A stone in the middle of the canteen's footprint.
        BlockPos cobble = world(hall, new BlockPos(30, 3, 9));
        // The stone goes in before the snapshot, so the snapshot already holds it and the later
        // comparison only sees changes made by the build.
        level.setBlockAndUpdate(cobble, Blocks.COBBLESTONE.defaultBlockState());

        // A second plan, made only to learn the region it covers; plan() is assumed not null here,
        // as this plan is expected to succeed.
        BoundingBox region = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 1).plan().region();
        // The checked volume reaches 2 blocks below the region and 24 above it, with the same x
        // and z. A region from y 49 to 60 gives a volume from y 47 to 84.
        BoundingBox volume = new BoundingBox(region.minX(), region.minY() - 2, region.minZ(),
                region.maxX(), region.maxY() + 24, region.maxZ());
        List<BlockState> before = snapshot(level, volume);

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 1);
        check(o.result() == HallBuilder.Result.BLOCKED, "a cobblestone on the plot did not stop the build");
        // o.at() must be the stone itself, not some other spot in the region, so the refusal is
        // shown to come from this block.
        check(cobble.equals(o.at()), "blocked at " + o.at() + ", not at the cobblestone " + cobble.toShortString());
        check(snapshot(level, volume).equals(before), "a refused build changed blocks");
        // build() only writes the plot state on PLACED, so a level still at 0 shows the refusal
        // left the record alone.
        check(hall.level(HallPlot.CANTEEN) == 0, "a refused build raised the level");

        // Once the plot is clear the build goes ahead: the refusal was the stone.
        level.setBlockAndUpdate(cobble, Blocks.AIR.defaultBlockState());
        // The same hall record is built again with nothing changed but the stone, so a PLACED
        // result shows the stone alone caused the refusal.
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED,
                "the cleared plot was not built");
        h.succeed();
    }

    @GameTest(template = AREA)
    public static void chestOnPlotBlocks(GameTestHelper h) {
        // An empty chest counts as blocking, in a 90 degree hall this time. Its position is
        // checked as the block reported and its state as unchanged.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.CLOCKWISE_90, 1);
        BlockPos chest = world(hall, new BlockPos(28, 2, 12));
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 1);
        check(o.result() == HallBuilder.Result.BLOCKED && chest.equals(o.at()),
                "an empty chest on the plot did not stop the build: " + o.reason());
        // Only the block type is checked here; the chest holds no items, so there is nothing else
        // to check.
        check(level.getBlockState(chest).is(Blocks.CHEST), "the chest was touched");
        h.succeed();
    }

    // ===================================================================== ground

    @GameTest(template = AREA)
    public static void naturalGroundIsCleared(GameTestHelper h) {
        // Ground the world makes by itself must not stop a build. A row of grass blocks at frame y
        // 0, plants, snow and dirt above them, and an oak with non-persistent leaves are placed in
        // the canteen's footprint, and the build must still be PLACED.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 1);

        // Soil and grass where the canteen stands.
        for (int x = 26; x <= 29; x++) {
            // Four grass blocks at frame x 26 to 29, y 0, z 6, the layer the next four placements
            // stand on.
            level.setBlockAndUpdate(world(hall, new BlockPos(x, 0, 6)), Blocks.GRASS_BLOCK.defaultBlockState());
        }
        level.setBlockAndUpdate(world(hall, new BlockPos(26, 1, 6)), Blocks.SHORT_GRASS.defaultBlockState());
        level.setBlockAndUpdate(world(hall, new BlockPos(27, 1, 6)), Blocks.POPPY.defaultBlockState());
        level.setBlockAndUpdate(world(hall, new BlockPos(28, 1, 6)), Blocks.SNOW.defaultBlockState());
        level.setBlockAndUpdate(world(hall, new BlockPos(29, 1, 6)), Blocks.DIRT.defaultBlockState());

        // And a grown tree with non-persistent leaves.
        for (int y = 0; y <= 3; y++) {
            // A trunk four logs high at frame x 34, z 9, y 0 to 3.
            level.setBlockAndUpdate(world(hall, new BlockPos(34, y, 9)), Blocks.OAK_LOG.defaultBlockState());
        }
        // PERSISTENT set to false marks the leaves as grown by a tree rather than placed by hand,
        // which is what tells them apart from the leaves in placedLeavesBlock.
        BlockState grown = Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, false);
        // A 3 by 3 layer of leaves at frame y 4, x 33 to 35 and z 8 to 10, centred on the top of
        // the trunk.
        for (BlockPos p : BlockPos.betweenClosed(33, 4, 8, 35, 4, 10)) {
            level.setBlock(world(hall, p), grown, 2);
        }

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 1);
        check(o.result() == HallBuilder.Result.PLACED,
                "natural ground stopped the build: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    @GameTest(template = AREA)
    public static void placedLeavesBlock(GameTestHelper h) {
        // The counterpart of naturalGroundIsCleared: the same kind of leaves, but with PERSISTENT
        // true, must stop the build.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 1);
        // Persistent leaves count as placed, so they stop the build.
        BlockPos leaves = world(hall, new BlockPos(30, 2, 12));
        level.setBlockAndUpdate(leaves, Blocks.OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true));
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.BLOCKED,
                "placed leaves did not stop the build");
        h.succeed();
    }

    // ============================================================ raising the level

    @GameTest(template = AREA)
    public static void raiseKeepsStoredItems(GameTestHelper h) {
        // Raising the canteen from 1 to 2 must not destroy items stored in its own barrel. The
        // barrel at CANTEEN_BARREL holds 3 diamonds in slot 0, the raise must be refused at that
        // barrel, and after the barrel is emptied the raise must go ahead.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.CLOCKWISE_180, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        // The storage barrel holds something of yours.
        BlockPos barrel = world(hall, CANTEEN_BARREL);
        // The cast below depends on this check: if no container stood there the test would fail
        // here with a message instead of a ClassCastException.
        check(level.getBlockEntity(barrel) instanceof Container, "no barrel at " + barrel.toShortString());
        ((Container) level.getBlockEntity(barrel)).setItem(0, new ItemStack(Items.DIAMOND, 3));

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        // The barrel was placed by the level 1 build itself, so this shows that a filled container
        // blocks even when the build placed it.
        check(o.result() == HallBuilder.Result.BLOCKED && barrel.equals(o.at()),
                "a full barrel did not stop the raise: " + o.reason());
        // Only the item type in slot 0 is checked here, not the count of 3.
        check(((Container) level.getBlockEntity(barrel)).getItem(0).is(Items.DIAMOND),
                "the barrel lost its diamonds");

        // Empty it and the raise goes ahead.
        ((Container) level.getBlockEntity(barrel)).clearContent();
        // clearContent empties every slot, so the same barrel no longer blocks and the raise is
        // placed.
        check(build(h, hall, HallPlot.CANTEEN, 2).result() == HallBuilder.Result.PLACED,
                "the raise did not go ahead once the barrel was empty");
        check(hall.level(HallPlot.CANTEEN) == 2, "the level did not rise");
        h.succeed();
    }

    // ================================================== what a player adds stops a raise

    /** Room in the canteen's dining hall. */
    private static final BlockPos DINING_AIR = new BlockPos(27, 4, 9);
    /** The dining-hall floor in the canteen, empty after level 1. */
    private static final BlockPos DINING_FLOOR = new BlockPos(24, 2, 10);
    /** A counter plank at level 1, a meal station at level 2. */
    private static final BlockPos COUNTER_END = new BlockPos(32, 2, 10);

    /**
     * Fails the test unless the world block at pos is air. Tests call it before adding a block, so
     * the block they add fills empty space in the level 1 build rather than replacing a block the
     * build placed.
     */
    private static void assertAir(GameTestHelper h, BlockPos pos, String what) {
        check(h.getLevel().getBlockState(pos).isAir(),
                what + " at " + pos.toShortString() + " is " + h.getLevel().getBlockState(pos) + ", not air");
    }

    /* An untouched canteen is raised. */
    @GameTest(template = AREA)
    public static void ownedT1UntouchedCanteenRaises(GameTestHelper h) {
        // Level 1 and then level 2 are built with nothing in between, so any refusal here comes
        // from the plan's own record and not from the ground.
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.PLACED,
                "an untouched canteen did not raise: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    /* A placed block stops the raise. */
    @GameTest(template = AREA)
    public static void ownedT2PlayerBlockRefuses(GameTestHelper h) {
        // One cobblestone in the empty dining hall after level 1, in a 90 degree hall. The raise
        // must be refused at that block, keep the block and leave the level at 1.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.CLOCKWISE_90, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        BlockPos added = world(hall, DINING_AIR);
        assertAir(h, added, "the dining hall");
        level.setBlockAndUpdate(added, Blocks.COBBLESTONE.defaultBlockState());

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && added.equals(o.at()),
                "a placed cobblestone did not stop the raise: " + o.result() + " " + o.reason() + " at " + o.at());
        check(level.getBlockState(added).is(Blocks.COBBLESTONE), "the cobblestone is gone");
        // hall.level is still 1 because build() writes the plot state only on PLACED.
        check(hall.level(HallPlot.CANTEEN) == 1, "the level rose");
        h.succeed();
    }

    /* A player's chest stops the raise and keeps its contents. */
    @GameTest(template = AREA)
    public static void ownedT3PlayerChestRefuses(GameTestHelper h) {
        // A chest with 7 emeralds in slot 0 stands on the dining floor after level 1, in a 180
        // degree hall. The raise must be refused at the chest, and the chest must stay with the
        // same item and count.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.CLOCKWISE_180, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        BlockPos chest = world(hall, DINING_FLOOR);
        assertAir(h, chest, "the dining floor");
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) level.getBlockEntity(chest)).setItem(0, new ItemStack(Items.EMERALD, 7));

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && chest.equals(o.at()),
                "a hunter's chest did not stop the raise: " + o.reason() + " at " + o.at());
        check(level.getBlockState(chest).is(Blocks.CHEST), "the chest is gone");
        ItemStack kept = ((Container) level.getBlockEntity(chest)).getItem(0);
        check(kept.is(Items.EMERALD) && kept.getCount() == 7, "the chest lost its emeralds: " + kept);
        h.succeed();
    }

    /* Several added blocks and a filled chest: the refused raise changes no block and keeps the items. */
    @GameTest(template = AREA)
    public static void ownedT4NothingModified(GameTestHelper h) {
        // Three added blocks of different kinds and a chest with 12 gold ingots in slot 3, in a
        // 270 degree hall. The raise is refused, no block changes in the checked volume, and the
        // gold stays. The test does not check which of the four blocks is reported, only that the
        // raise is BLOCKED.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.COUNTERCLOCKWISE_90, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        BlockPos[] added = {
                world(hall, DINING_AIR),
                world(hall, new BlockPos(30, 4, 5)),
                world(hall, new BlockPos(24, 3, 12)),
        };
        level.setBlockAndUpdate(added[0], Blocks.COBBLESTONE.defaultBlockState());
        level.setBlockAndUpdate(added[1], Blocks.OAK_PLANKS.defaultBlockState());
        level.setBlockAndUpdate(added[2], Blocks.GLASS.defaultBlockState());
        BlockPos chest = world(hall, DINING_FLOOR);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) level.getBlockEntity(chest)).setItem(3, new ItemStack(Items.GOLD_INGOT, 12));

        // The level 2 plan is made only to learn its region, which the volume below is built
        // around.
        BoundingBox region = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 2).plan().region();
        // The volume reaches 17 blocks below the region and 24 above it. A region from y 49 to 60
        // gives a volume from y 32 to 84.
        BoundingBox volume = new BoundingBox(region.minX(), region.minY() - 17, region.minZ(),
                region.maxX(), region.maxY() + 24, region.maxZ());
        List<BlockState> before = snapshot(level, volume);

        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED, "the raise went ahead over added blocks");
        check(snapshot(level, volume).equals(before), "a refused raise changed blocks");
        // Slot 3 is read back by index, so the gold must still be in the same slot, not just
        // somewhere in the chest.
        ItemStack kept = ((Container) level.getBlockEntity(chest)).getItem(3);
        check(kept.is(Items.GOLD_INGOT) && kept.getCount() == 12, "the chest lost its gold: " + kept);
        h.succeed();
    }

    /* Blocks the level 1 build placed itself are replaced by the raise. */
    @GameTest(template = AREA)
    public static void ownedT5OwnBlocksReplaced(GameTestHelper h) {
        // Blocks that level 1 placed are not treated as a player's additions: the dark oak planks
        // at COUNTER_END must be replaced by a meal station when level 2 is placed.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 1);
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        BlockPos counter = world(hall, COUNTER_END);
        // Checking the planks first shows that the meal station seen later replaced a level 1
        // block, not empty space.
        check(level.getBlockState(counter).is(Blocks.DARK_OAK_PLANKS),
                "level 1 has no counter planks at " + counter.toShortString());

        check(build(h, hall, HallPlot.CANTEEN, 2).result() == HallBuilder.Result.PLACED, "level 2 not placed");
        check(level.getBlockState(counter).is(ModBlocks.MEAL_STATION.get()),
                "the level 1 planks were not replaced by level 2");
        h.succeed();
    }

    /* The record is written out and read back, and the raise still sees the block added before. */
    @GameTest(template = AREA)
    public static void ownedT6AfterReload(GameTestHelper h) {
        // The hall is kept in a GuildHallData this time, so the record can be saved with toTag and
        // loaded with fromTag. The raise then runs on the loaded copy and must still be refused by
        // a block added before the save, then placed once the block is gone.
        ServerLevel level = h.getLevel();
        GuildHallData data = new GuildHallData();
        // getOrCreate is used here instead of hall(), so migrateData is not run on this record
        // before the build; the generation is set by hand next.
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(), h.absolutePos(ANCHOR), Rotation.CLOCKWISE_90);
        hall.generation = 1;
        check(build(h, hall, HallPlot.CANTEEN, 1).result() == HallBuilder.Result.PLACED, "level 1 not placed");

        BlockPos added = world(hall, DINING_AIR);
        level.setBlockAndUpdate(added, Blocks.STONE_BRICKS.defaultBlockState());

        // The reload: nothing in memory, only what was written down.
        GuildHallData reloaded = GuildHallData.fromTag(data.toTag());
        GuildHallData.Hall again = reloaded.find(level.dimension(), hall.anchor);
        // The plot source must survive the round trip, because the raise tells the player's blocks
        // apart from the build's own blocks by the recorded source.
        check(again != null && hall.plot(HallPlot.CANTEEN).source.equals(again.plot(HallPlot.CANTEEN).source),
                "the source did not survive the reload");

        // The build runs on the loaded copy again; added was worked out from the first hall, which
        // has the same anchor and rotation.
        HallBuilder.Outcome o = build(h, again, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && added.equals(o.at()),
                "after a reload the added block did not stop the raise: " + o.reason());
        check(level.getBlockState(added).is(Blocks.STONE_BRICKS), "the added block is gone");

        level.setBlockAndUpdate(added, Blocks.AIR.defaultBlockState());
        check(build(h, again, HallPlot.CANTEEN, 2).result() == HallBuilder.Result.PLACED,
                "after a reload the clear canteen did not raise");
        h.succeed();
    }

    // ============================== the canteen built into the generated headquarters

    /* The headquarters template is placed here as the generator would, and the hall is read from
     * the piece. Its built-in plots get the headquarters as their source. */
    @GameTest(template = AREA, timeoutTicks = 400)
    public static void ownedBuiltInCanteen(GameTestHelper h) {
        // The headquarters template is placed and then described as a rigid pool piece at rotation
        // NONE, the same as the generator would record it. The hall is identified from that piece
        // and migrated from the world with no earlier record. Every built-in plot must get the
        // headquarters template as its source, a second migration must do nothing, and a raise of
        // the built-in canteen must be refused by an added block and then placed.
        ServerLevel level = h.getLevel();
        StructureTemplateManager templates = level.getStructureManager();

        // The headquarters template, anchored at the piece's corner.
        BlockPos corner = h.absolutePos(new BlockPos(10, 1, 10));
        StructureTemplate hq = templates.get(HallGeneration.HEADQUARTERS.template()).orElseThrow();
        // The template is placed at the same corner that the piece below gets, so what is on the
        // ground and what the piece says agree.
        hq.placeInWorld(level, corner, corner, new StructurePlaceSettings().setIgnoreEntities(true),
                level.random, 2);

        // And the piece, as the generator records it.
        SinglePoolElement element = StructurePoolElement
                .single(HallGeneration.HEADQUARTERS.template().toString())
                .apply(StructureTemplatePool.Projection.RIGID);
        // The piece's box comes from the element itself at the same corner and rotation, so it
        // matches the placed template.
        PoolElementStructurePiece piece = new PoolElementStructurePiece(templates, element, corner, 0,
                Rotation.NONE, element.getBoundingBox(templates, corner, Rotation.NONE),
                LiquidSettings.IGNORE_WATERLOGGING);

        // identify reads the generation, anchor and built-in plots off the piece. seen is used
        // below without a null check, so a piece that identify cannot read makes the test fail
        // with an exception.
        HallGeneration.Identified seen = HallGeneration.identify(piece);

        // Nothing on record: the hall is read off the ground.
        GuildHallData data = new GuildHallData();
        // The hall is keyed on the anchor identify gave, not on the corner, so the built-in plots
        // are framed from that anchor.
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(), seen.anchor(), Rotation.NONE);
        HallMigrations.migrateWorld(level, data, hall, seen);

        // Each built-in plot must have a non-null source naming the headquarters template; the
        // failure message also shows the sourceUnknown flag.
        for (HallPlot plot : seen.builtIn()) {
            GuildHallData.PlotState p = hall.plot(plot);
            check(p.source != null && p.source.template().equals(HallGeneration.HEADQUARTERS.template()),
                    "built-in " + plot.id() + " source " + p.source
                            + (p.sourceUnknown ? " (unknown)" : ""));
        }

        // A second migration does nothing.
        check(HallMigrations.migrateWorld(level, data, hall, seen).isEmpty(), "migration ran twice");

        // An added block stops the raise; once it is gone, the raise goes ahead.
        BlockPos added = world(hall, DINING_AIR);
        // Checks that the spot in the built-in dining hall is empty before a block is added there.
        assertAir(h, added, "the built-in dining hall");
        level.setBlockAndUpdate(added, Blocks.COBBLESTONE.defaultBlockState());
        // The raise to level 2 assumes the migration recorded the built-in canteen as standing at
        // level 1.
        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && added.equals(o.at()),
                "an added block did not stop the built-in canteen's raise: " + o.reason() + " at " + o.at());

        // With the added block removed, the same raise must now be placed, which shows the added
        // block caused the refusal.
        level.setBlockAndUpdate(added, Blocks.AIR.defaultBlockState());
        o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.PLACED,
                "the untouched built-in canteen did not raise: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    // ============================== a canteen from the legacy template, not in a piece

    /* A canteen built from the legacy template is identified where it stands, with no piece. */
    @GameTest(template = AREA)
    public static void ownedFirstReleaseCanteen(GameTestHelper h) {
        // A canteen built from the legacy template stands in the world with no structure piece.
        // The plot is marked level 1, record version 1, and migrateWorld, given a null piece, must
        // work out the legacy template as its source from what stands on the ground. An added
        // block must then still stop the raise.
        ServerLevel level = h.getLevel();
        GuildHallData data = new GuildHallData();
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(),
                h.absolutePos(ANCHOR), Rotation.NONE);
        hall.generation = 1;

        // The legacy canteen stands where it was built. No piece.
        HallPlot.Level l1 = HallPlot.CANTEEN.level(1);
        // The legacy template's name comes from the level record, not from the current template,
        // so the blocks on the ground differ from what the current level 1 would place.
        StructureTemplate old = level.getStructureManager().get(l1.legacyTemplate()).orElseThrow();
        // The template's corner is the level's offset turned into world coordinates through the
        // hall's frame.
        BlockPos corner = world(hall, l1.offset());
        old.placeInWorld(level, corner, corner, new StructurePlaceSettings().setIgnoreEntities(true),
                level.random, 2);
        // p.box is not set by the test; the loop below reads it, so migrateWorld must fill it in.
        GuildHallData.PlotState p = hall.plot(HallPlot.CANTEEN);
        p.level = 1;
        p.version = 1;

        // null tells migrateWorld there is no generated piece, so the source has to be worked out
        // from the world.
        HallMigrations.migrateWorld(level, data, hall, null);
        check(p.source != null && p.source.template().equals(l1.legacyTemplate()),
                "the 0.4.0 canteen was read as " + p.source + (p.sourceUnknown ? " (unknown)" : ""));

        // A block the player adds still stops the raise.
        BlockPos added = null;
        // The map is keyed by BlockPos.asLong and gives the block the recorded source places at
        // each position, so the loop can tell spots the template leaves empty.
        java.util.Map<Long, Block> placed = PlotContent.expected(level, p.source, p.box);
        // The loop searches inside the box, kept 2 blocks in from each side, on the two layers 2
        // and 3 above the corner. It takes the first cell the template leaves empty or as air that
        // is also air in the world. A box from x 10 to 30 is searched from x 12 to 28.
        for (BlockPos at : BlockPos.betweenClosed(p.box.minX() + 2, corner.getY() + 2, p.box.minZ() + 2,
                p.box.maxX() - 2, corner.getY() + 3, p.box.maxZ() - 2)) {
            Block named = placed.get(at.asLong());
            if ((named == null || named == Blocks.AIR) && level.getBlockState(at).isAir()) {
                // The iterator from betweenClosed reuses one mutable position, so a copy is kept
                // before breaking out of the loop.
                added = at.immutable();
                break;
            }
        }
        // If no cell fits, the test fails here instead of passing a null position to
        // setBlockAndUpdate.
        check(added != null, "no air in the old canteen to put a block in");
        level.setBlockAndUpdate(added, Blocks.COBBLESTONE.defaultBlockState());
        HallBuilder.Outcome o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && added.equals(o.at()),
                "an added block did not stop the old canteen's raise: " + o.reason() + " at " + o.at());

        // Removing the block again must let the raise through, which shows the block was the only
        // thing stopping it.
        level.setBlockAndUpdate(added, Blocks.AIR.defaultBlockState());
        o = build(h, hall, HallPlot.CANTEEN, 2);
        check(o.result() == HallBuilder.Result.PLACED,
                "the old canteen did not raise: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    // ===========================================================================

    /** A block added where level 1 of the plot has air stops the raise of that plot. */
    private static void addedBlockStopsRaise(GameTestHelper h, HallPlot plot, BlockPos anchor, Rotation rotation) {
        // Does the same steps as hall() and the canteen tests for any plot and anchor: build level
        // 1, find an empty cell that the level 1 source leaves empty, fill it with cobblestone,
        // and expect the raise to be refused at that cell. Then clear it and expect the raise to
        // be placed. It calls succeed itself, so the tests below only pass their plot, anchor and
        // rotation.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = new GuildHallData.Hall(level.dimension(), h.absolutePos(anchor), rotation);
        hall.generation = 1;
        HallMigrations.migrateData(hall);
        check(build(h, hall, plot, 1).result() == HallBuilder.Result.PLACED, plot.id() + " level 1 not placed");

        GuildHallData.PlotState p = hall.plot(plot);
        // The cell is found from the recorded source and box rather than a fixed frame position,
        // so one helper works for every plot whatever its template layout.
        java.util.Map<Long, Block> placed = PlotContent.expected(level, p.source, p.box);
        BlockPos added = null;
        // The search uses the plot's own lowest y, 2 and 3 blocks up, kept 2 blocks in from each
        // side, and takes the first cell that is empty both in the source and in the world. A box
        // from z 0 to 8 is searched from z 2 to 6.
        for (BlockPos at : BlockPos.betweenClosed(p.box.minX() + 2, p.box.minY() + 2, p.box.minZ() + 2,
                p.box.maxX() - 2, p.box.minY() + 3, p.box.maxZ() - 2)) {
            Block named = placed.get(at.asLong());
            if ((named == null || named == Blocks.AIR) && level.getBlockState(at).isAir()) {
                added = at.immutable();
                break;
            }
        }
        // A plot with no such cell fails with its id rather than with a null position.
        check(added != null, plot.id() + ": no empty cell to put a block in");

        level.setBlockAndUpdate(added, Blocks.COBBLESTONE.defaultBlockState());
        HallBuilder.Outcome o = build(h, hall, plot, 2);
        check(o.result() == HallBuilder.Result.BLOCKED && added.equals(o.at()),
                plot.id() + ": an added block did not stop the raise: " + o.reason() + " at " + o.at());
        // The added block must still be cobblestone, so the refusal did not remove it.
        check(level.getBlockState(added).is(Blocks.COBBLESTONE), plot.id() + ": the added block is gone");

        level.setBlockAndUpdate(added, Blocks.AIR.defaultBlockState());
        o = build(h, hall, plot, 2);
        check(o.result() == HallBuilder.Result.PLACED,
                plot.id() + ": the clear level 1 did not raise: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    /* One test per facility. */

    @GameTest(template = AREA) public static void ownedEveryFacilityGarden(GameTestHelper h) {
        // Garden in a 90 degree hall.
        addedBlockStopsRaise(h, HallPlot.GARDEN, ANCHOR, Rotation.CLOCKWISE_90);
    }

    @GameTest(template = AREA) public static void ownedEveryFacilityTrainingYard(GameTestHelper h) {
        // Training yard with no rotation.
        addedBlockStopsRaise(h, HallPlot.TRAINING_YARD, ANCHOR, Rotation.NONE);
    }

    @GameTest(template = AREA) public static void ownedEveryFacilityKennel(GameTestHelper h) {
        // Kennel in a 180 degree hall.
        addedBlockStopsRaise(h, HallPlot.KENNEL, ANCHOR, Rotation.CLOCKWISE_180);
    }

    /* The habitat uses its own anchor. */
    @GameTest(template = AREA) public static void ownedEveryFacilityHabitat(GameTestHelper h) {
        // The habitat is anchored at frame (2, 1, 2) of the test area instead of ANCHOR.
        addedBlockStopsRaise(h, HallPlot.HABITAT, new BlockPos(2, 1, 2), Rotation.NONE);
    }

    @GameTest(template = AREA) public static void ownedEveryFacilityCanteen(GameTestHelper h) {
        // Canteen in a 270 degree hall, the rotation the canteen tests above do not raise through
        // this helper.
        addedBlockStopsRaise(h, HallPlot.CANTEEN, ANCHOR, Rotation.COUNTERCLOCKWISE_90);
    }

    // ============================================= an older hall is never touched

    @GameTest(template = AREA, timeoutTicks = 400)
    public static void oldHallIsNeverTouched(GameTestHelper h) {
        // A generation 0 hall has the first hall template standing at its anchor. Migrating it
        // twice must change things only the first time, mark it generation 1 and record the
        // template's box as its main box. After that, every level of four plots is built, and the
        // old hall's blocks must be exactly as before.
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = hall(h, Rotation.NONE, 0);

        // An older hall still stands, fully built.
        StructureTemplate first = level.getStructureManager().get(HallGeneration.FIRST_HALL.template()).orElseThrow();
        first.placeInWorld(level, hall.anchor, hall.anchor,
                new StructurePlaceSettings().setIgnoreEntities(true), level.random, 2);
        // The box is worked out with default place settings, which is no rotation, the same way
        // the template was placed above.
        BoundingBox main = first.getBoundingBox(new StructurePlaceSettings(), hall.anchor);

        // This snapshot covers only the old hall's box, so blocks the plots place outside it are
        // not compared.
        List<BlockState> before = snapshot(level, main);
        // The identification is built by hand with no built-in plots instead of read from a piece;
        // the anchor is passed for both positions.
        HallGeneration.Identified seen = new HallGeneration.Identified(
                HallGeneration.FIRST_HALL, hall.anchor, main, EnumSet.noneOf(HallPlot.class), hall.anchor);

        // The migration runs twice; only the first run changes anything.
        GuildHallData data = new GuildHallData();
        List<String> once = HallMigrations.migrateWorld(level, data, hall, seen);
        List<String> twice = HallMigrations.migrateWorld(level, data, hall, seen);
        // The first run must report changes and the second must report none, so the migration can
        // be run again on load without doing more.
        check(!once.isEmpty() && twice.isEmpty(), "migration was not idempotent: " + once + " then " + twice);
        // The migration must record the old hall's box as it is, so that plots are kept out of it.
        check(hall.generation == 1 && main.equals(hall.mainBox), "the old hall was not identified");

        // Every level of every plot builds clean beside the old hall.
        for (HallPlot plot : new HallPlot[]{HallPlot.CANTEEN, HallPlot.GARDEN,
                HallPlot.TRAINING_YARD, HallPlot.KENNEL}) {
            // Each level from 1 to maxLevel is built in turn on the same hall, so each level after
            // the first is a raise over the one before.
            for (int n = 1; n <= plot.maxLevel(); n++) {
                HallBuilder.Outcome o = build(h, hall, plot, n);
                check(o.result() == HallBuilder.Result.PLACED,
                        plot.id() + " level " + n + ": " + o.reason() + " at " + o.at());
            }
        }
        check(snapshot(level, main).equals(before), "building the plots changed the old hall");
        h.succeed();
    }

    // ====================================== every generation, in every rotation

    /* Every hall template is read as a piece in all four rotations, and the headquarters'
     * built-in plots are checked one by one. */
    @GameTest(template = AREA)
    public static void identifiesEveryGenerationInEveryRotation(GameTestHelper h) {
        // Every HallGeneration template is made into a rigid piece at the same corner in each of
        // the four rotations and passed to identify. The generation must be read back, the anchor
        // must match, and the built-in plot count must be 0 for the first hall and 5 otherwise.
        // For the headquarters the migrated plots must land on the frame and inside the generated
        // piece. At the end one meal station is looked up in the raw headquarters template.
        ServerLevel level = h.getLevel();
        StructureTemplateManager templates = level.getStructureManager();

        for (HallGeneration gen : HallGeneration.values()) {
            for (Rotation rot : Rotation.values()) {
                StructurePoolElement element = StructurePoolElement.single(gen.template().toString())
                        .apply(StructureTemplatePool.Projection.RIGID);
                BlockPos corner = h.absolutePos(new BlockPos(10, 1, 10));
                BoundingBox bbox = element.getBoundingBox(templates, corner, rot);
                PoolElementStructurePiece piece = new PoolElementStructurePiece(
                        templates, element, corner, 0, rot, bbox, LiquidSettings.IGNORE_WATERLOGGING);

                HallGeneration.Identified seen = HallGeneration.identify(piece);
                // A null result fails here with the message, before any later line reads seen.
                check(seen != null && seen.generation() == gen,
                        gen + " " + rot + ": read as " + (seen == null ? null : seen.generation()));

                // The headquarters origin is given at NONE and carried through the piece's rotation.
                BlockPos origin = gen == HallGeneration.FIRST_HALL ? corner
                        : corner.offset(StructureTemplate.transform(
                                HallGeneration.HQ_ORIGIN, net.minecraft.world.level.block.Mirror.NONE, rot, BlockPos.ZERO));
                check(seen.anchor().equals(origin), gen + " " + rot + ": origin "
                        + seen.anchor() + ", expected " + origin);

                // This check treats every generation that is not FIRST_HALL as having exactly 5
                // built-in plots.
                check(gen == HallGeneration.FIRST_HALL ? seen.builtIn().isEmpty() : seen.builtIn().size() == 5,
                        gen + ": built in " + seen.builtIn());

                // The built-in plots land where the frame puts them, in this rotation.
                if (gen == HallGeneration.HEADQUARTERS) {
                    // A fresh GuildHallData in each rotation, so plot states from one rotation
                    // cannot carry into the next.
                    GuildHallData data = new GuildHallData();
                    GuildHallData.Hall hall = data.getOrCreate(level.dimension(), seen.anchor(), rot);
                    HallMigrations.migrateWorld(level, data, hall, seen);
                    for (HallPlot plot : seen.builtIn()) {
                        GuildHallData.PlotState p = hall.plot(plot);
                        // The expected box is worked out the same way as in
                        // placesWhereTheFrameSays, from the hall's anchor and the piece's
                        // rotation.
                        BoundingBox expected = PlotFrame.box(hall.anchor, rot,
                                plot.level(1).offset(), Rotation.NONE,
                                templates.get(plot.level(1).template()).orElseThrow().getSize());
                        // Each built-in plot must be recorded at level 1 with exactly the frame's
                        // box.
                        check(p.level == 1 && expected.equals(p.box), rot + ": built-in " + plot.id()
                                + " at L" + p.level + " in " + p.box + ", expected " + expected);
                        // And the frame agrees with the generated piece.
                        check(PlotFrame.contains(hall.mainBox, p.box),
                                rot + ": built-in " + plot.id() + " lies outside the generated piece");
                    }
                    // A second migration with the same identification must report nothing in each
                    // rotation.
                    check(HallMigrations.migrateWorld(level, data, hall, seen).isEmpty(),
                            rot + ": identification ran twice");
                }
            }
        }

        // The headquarters template has its meal station at the frame position shifted by the origin.
        StructureTemplate hq = templates.get(HallGeneration.HEADQUARTERS.template()).orElseThrow();
        // The meal station's frame position shifted by HQ_ORIGIN gives where it should sit in the
        // unrotated template.
        BlockPos inTemplate = MEAL_STATION.offset(HallGeneration.HQ_ORIGIN);
        // filterBlocks lists the template's meal station blocks placed at zero with no rotation,
        // and one of them must be at exactly that position.
        boolean found = hq.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), ModBlocks.MEAL_STATION.get())
                .stream().anyMatch(b -> b.pos().equals(inTemplate));
        check(found, "no meal station in the headquarters template at " + inTemplate.toShortString());
        h.succeed();
    }

    // =========================== older data gains the plots without losing a level

    @GameTest(template = AREA)
    public static void migrationKeepsProgressAndIsIdempotent(GameTestHelper h) {
        // Two hall records are written by hand as NBT in the older layouts and loaded through
        // fromTag. The first has only a Levels compound and no plots, and its levels, rotation and
        // an id must survive while every plot gets registered. The second has a canteen in the
        // BUILDING state, which must load back at its standing level and not mid-build. Saving and
        // loading again must give the same NBT, and migrateData must then have nothing left to do.
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag halls = new net.minecraft.nbt.ListTag();

        // Older data: levels only, no plots.
        net.minecraft.nbt.CompoundTag older = new net.minecraft.nbt.CompoundTag();
        older.putString("Dim", Level.OVERWORLD.location().toString());
        older.putLong("Anchor", new BlockPos(100, 70, 200).asLong());
        // Rotation is stored by its enum ordinal, so reordering Rotation's constants would change
        // what this record means.
        older.putInt("Rotation", Rotation.CLOCKWISE_90.ordinal());
        net.minecraft.nbt.CompoundTag levels = new net.minecraft.nbt.CompoundTag();
        // Every plot gets level 2 except the habitat at 4, so a plot that loads with a default or
        // copied level fails the check below.
        java.util.Map.of("canteen", 2, "garden", 2, "training_yard", 2, "kennel", 2, "habitat", 4)
                .forEach(levels::putInt);
        older.put("Levels", levels);
        halls.add(older);

        // And a hall mid-build, which must not land half-raised.
        net.minecraft.nbt.CompoundTag before = new net.minecraft.nbt.CompoundTag();
        before.putString("Dim", Level.OVERWORLD.location().toString());
        before.putLong("Anchor", new BlockPos(-500, 64, 40).asLong());
        before.putInt("Rotation", Rotation.NONE.ordinal());
        net.minecraft.nbt.CompoundTag plots = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.CompoundTag canteen = new net.minecraft.nbt.CompoundTag();
        // The plot record says level 1 standing, a raise to 2 under way, in the BUILDING state.
        canteen.putInt("Level", 1);
        canteen.putString("State", "BUILDING");
        canteen.putInt("Target", 2);
        canteen.putInt("Version", 1);
        plots.put("canteen", canteen);
        before.put("Plots", plots);
        halls.add(before);
        root.put("Halls", halls);

        GuildHallData data = GuildHallData.fromTag(root);
        GuildHallData.Hall a = data.find(Level.OVERWORLD, new BlockPos(100, 70, 200));
        GuildHallData.Hall b = data.find(Level.OVERWORLD, new BlockPos(-500, 64, 40));
        // find looks halls up by dimension and anchor, so a null here means a record was dropped
        // or loaded at another place.
        check(a != null && b != null, "a hall was lost");

        // Progress survives.
        check(a.level(HallPlot.CANTEEN) == 2 && a.level(HallPlot.GARDEN) == 2
                && a.level(HallPlot.TRAINING_YARD) == 2 && a.level(HallPlot.KENNEL) == 2
                && a.level(HallPlot.HABITAT) == 4, "levels changed: " + a.plots.keySet());
        check(a.rotation == Rotation.CLOCKWISE_90, "rotation changed");
        // The id must be the one idFor works out from the hall's dimension and anchor, so the same
        // hall gets the same id each time it is loaded.
        check(a.id != null && a.id.equals(HallMigrations.idFor(Level.OVERWORLD, a.anchor)), "no stable id");
        // Each HallPlot id must have an entry on both halls after loading, including the second
        // hall, which listed only the canteen.
        for (HallPlot plot : HallPlot.values()) {
            check(a.plots.containsKey(plot.id()) && b.plots.containsKey(plot.id()), plot.id() + " not registered");
        }

        // The interrupted build was reverted, not half-raised.
        check(b.level(HallPlot.CANTEEN) == 1 && !b.plot(HallPlot.CANTEEN).building(), "the interrupted build was not reverted");

        // Saving it and reading it back changes nothing.
        net.minecraft.nbt.CompoundTag saved = data.toTag();
        // Data already loaded once is saved, loaded and saved again, and the two saves must be
        // equal NBT.
        net.minecraft.nbt.CompoundTag again = GuildHallData.fromTag(saved).toTag();
        check(saved.equals(again), "loading the saved data changed it");
        // migrateData is called again on a hall that loading already migrated, and it must report
        // no changes.
        check(HallMigrations.migrateData(a).isEmpty(), "a second data migration changed something");

        h.succeed();
    }

    // ==================================================== a stale click builds nothing

    /* The click goes through the same service a real player's menu uses. */
    @GameTest(template = AREA, timeoutTicks = 200)
    public static void staleClickBuildsNothing(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // This hall goes into the record fetched from the server, not a fresh GuildHallData as in
        // the other tests, since GuildHallService.build is handed only the player, a plot id and a
        // number.
        GuildHallData data = GuildHallData.get(level.getServer());
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(), h.absolutePos(ANCHOR), Rotation.NONE);

        // A first-generation hall with a small main box and no plots built yet.
        hall.generation = HallGeneration.FIRST_HALL.version();
        // The main box spans 4 blocks either side of the anchor in x and z and 4 blocks up, a
        // small box with room for plots around it.
        hall.mainBox = new BoundingBox(hall.anchor.getX() - 4, hall.anchor.getY(), hall.anchor.getZ() - 4,
                hall.anchor.getX() + 4, hall.anchor.getY() + 4, hall.anchor.getZ() + 4);

        // A fake player with a random UUID stands at the centre of the anchor block, +0.5 in x and
        // z, and is given iron, bread and guild coins as the payment for a build.
        ServerPlayer player = FakePlayerFactory.get(level,
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "hall_test_hunter"));
        player.setPos(hall.anchor.getX() + 0.5, hall.anchor.getY(), hall.anchor.getZ() + 0.5);
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 40));
        player.getInventory().add(new ItemStack(Items.BREAD, 8));
        // Three full stacks, 192 guild coins in all.
        for (int i = 0; i < 3; i++) {
            player.getInventory().add(new ItemStack(ModItems.GUILD_COIN.get(), 64));
        }
        // The steps run in try so the finally block empties the fake player's inventory even when
        // a check throws.
        try {
            // The first click builds level 1.
            GuildHallService.build(player, "canteen", 0);
            // If the first click did not build, the message shows the plot's blocked field to say
            // why.
            check(hall.level(HallPlot.CANTEEN) == 1, "the first click did not build: "
                    + hall.plot(HallPlot.CANTEEN).blocked);

            // The same click again is stale: nothing is built and nothing is taken.
            int coins = SmithyService.count(player.getInventory(), ModItems.GUILD_COIN.get());
            // The coin count is taken just before the second click. The same call with the same
            // arguments must neither raise the canteen again nor take any coins.
            GuildHallService.build(player, "canteen", 0);
            check(hall.level(HallPlot.CANTEEN) == 1, "a stale second click built again");
            check(coins == SmithyService.count(player.getInventory(), ModItems.GUILD_COIN.get()),
                    "a stale click took a price");

            // And the record reads back unchanged.
            net.minecraft.nbt.CompoundTag reloaded = GuildHallData
                    .fromTag(data.toTag()).toTag();
            // Saving and loading the server's record after the clicks must give the same NBT as
            // saving it directly.
            check(reloaded.equals(data.toTag()), "the record changed on reload");
        } finally {
            // The fake player's inventory is cleared whether the checks passed or failed.
            player.getInventory().clearContent();
        }
        h.succeed();
    }

    /**
     * Looks up the template for level n of the plot and returns its size; orElseThrow throws if
     * the template is not loaded.
     */
    private static Vec3i size(ServerLevel level, HallPlot plot, int n) {
        return level.getStructureManager().get(plot.level(n).template()).orElseThrow().getSize();
    }
}
