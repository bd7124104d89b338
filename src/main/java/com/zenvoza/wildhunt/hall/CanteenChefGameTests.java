/*
 * Builds the headquarters Hall from its template inside the test area, then drives
 * CanteenChefs.ensure, HallBuilder planning and execution, and the chef's click and serving code
 * directly against it. Each test calls headquarters first, and chefs counts the Guild Chefs around
 * the Canteen afterwards. A failed check throws GameTestAssertException, which fails the test at
 * once. A test passes only when it reaches h.succeed(), which runs inside a delayed task where the
 * test has to wait for entity removal.
 */
package com.zenvoza.wildhunt.hall;

import com.mojang.authlib.GameProfile;
import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.block.MealStationBlock;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;
import com.zenvoza.wildhunt.entity.npc.NpcRoutineGoal;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * GameTests for the Canteen's Guild Chef: one per Canteen, standing behind the
 * counter, kept there through level two, and serving the Canteen's menu.
 */
@GameTestHolder("wildhunt")
@PrefixGameTestTemplate(false)
public final class CanteenChefGameTests {

    private static final String AREA = "gametest_hall_area";

    private CanteenChefGameTests() {
    }

    /**
     * Throws rather than returning, so the first broken expectation ends the test with its
     * message.
     */
    private static void check(boolean ok, String message) {
        if (!ok) throw new GameTestAssertException(message);
    }

    /**
     * The Hall is registered in a new GuildHallData instance, not the one from
     * GuildHallData.get(server), and then migrated, so the returned Hall has an id, anchor,
     * rotation and plots as the world-generation path would give it.
     */
    static GuildHallData.Hall headquarters(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        StructureTemplateManager templates = level.getStructureManager();
        BlockPos corner = h.absolutePos(new BlockPos(10, 1, 10));
        StructureTemplate hq = templates.get(HallGeneration.HEADQUARTERS.template()).orElseThrow();
        // Template entities are ignored, so no chef arrives with the blocks and the first ensure
        // has to spawn one; flag 2 sends block changes to clients without neighbour updates.
        hq.placeInWorld(level, corner, corner,
                new StructurePlaceSettings().setIgnoreEntities(true), level.random, 2);
        SinglePoolElement element = StructurePoolElement
                .single(HallGeneration.HEADQUARTERS.template().toString())
                .apply(StructureTemplatePool.Projection.RIGID);
        // The piece uses the same corner and no rotation as the placed blocks, so identify sees
        // the Hall exactly where its blocks are.
        PoolElementStructurePiece piece =
                new PoolElementStructurePiece(templates, element, corner, 0, Rotation.NONE,
                        element.getBoundingBox(templates, corner, Rotation.NONE),
                        LiquidSettings.IGNORE_WATERLOGGING);

        HallGeneration.Identified seen = HallGeneration.identify(piece);
        GuildHallData data = new GuildHallData();
        GuildHallData.Hall hall = data.getOrCreate(level.dimension(), seen.anchor(), Rotation.NONE);
        HallMigrations.migrateWorld(level, data, hall, seen);
        return hall;
    }

    private static List<GuildChefEntity> chefs(ServerLevel level, GuildHallData.Hall hall) {
        BoundingBox box = HallBuilder.standingBox(level, hall, HallPlot.CANTEEN);
        // The box is padded 8 sideways and 4 up and down, wider than ensure's own search (2 below,
        // 3 above), so a chef that ensure would overlook still counts against the one-chef rule.
        return level.getEntitiesOfClass(GuildChefEntity.class,
                new AABB(box.minX() - 8, box.minY() - 4, box.minZ() - 8,
                        box.maxX() + 8, box.maxY() + 4, box.maxZ() + 8));
    }

    /** The first look at the Hall brings the chef; later looks keep exactly one behind the counter. */
    @GameTest(template = "gametest_hall_area", timeoutTicks = 400)
    public static void chefOncePerCanteen(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = headquarters(h);
        BlockPos station = PlotFrame.toWorld(hall.anchor, hall.rotation, CanteenChefs.COUNTER);
        // Frame square (33, 2, 7) is one step along x from the counter at (32, 2, 7); the test
        // expects the chef to stand exactly there.
        BlockPos stand = PlotFrame.toWorld(hall.anchor, hall.rotation, new BlockPos(33, 2, 7));

        check(level.getBlockState(station).getBlock() instanceof MealStationBlock,
                "no meal station at the counter");

        // Only the first look may spawn; with no entities placed, anything other than SPAWNED
        // means ensure found no usable counter or stand.
        CanteenChefs.Result r = CanteenChefs.ensure(level, hall);
        check(r == CanteenChefs.Result.SPAWNED, "first look: " + r);

        // Looks two to four must all report PRESENT, so a settled chef is never moved or
        // respawned.
        for (int i = 0; i < 3; i++) {
            r = CanteenChefs.ensure(level, hall);
            check(r == CanteenChefs.Result.PRESENT, "look " + (i + 2) + ": " + r);
        }

        var chefs = chefs(level, hall);
        check(chefs.size() == 1, chefs.size() + " chefs after four looks");
        GuildChefEntity chef = chefs.get(0);
        check(chef.blockPosition().equals(stand),
                "chef at " + chef.blockPosition().subtract(hall.anchor).toShortString() + ", not behind the counter");
        check(station.equals(chef.counter()), "chef serves at " + chef.counter());
        check(hall.id != null && hall.id.equals(chef.hallId()), "chef not tied to the hall");

        // A second chef should never survive the next look.
        GuildChefEntity extra = ModEntities.GUILD_CHEF.get().create(level);
        // The extra stands one block off in z, a squared distance of 1, within ensure's 2.25
        // limit, so whichever chef survives needs no move and the result stays REMOVED_EXTRA.
        extra.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 1.5);
        level.addFreshEntity(extra);
        r = CanteenChefs.ensure(level, hall);
        check(r == CanteenChefs.Result.REMOVED_EXTRA, "with two: " + r);
        // Counting waits two ticks so that the discarded chef has left the level before the entity
        // query runs.
        h.runAfterDelay(2, () -> {
            var left = chefs(level, hall);
            check(left.size() == 1, left.size() + " chefs after removing the extra");

            // Put the survivor somewhere wrong, by hand: the look has to stand
            // him back where he cooks.
            GuildChefEntity only = left.get(0);
            // Five blocks off in z gives a squared distance of 25 from the stand's bottom centre,
            // well past 2.25, so ensure must place him back and report MOVED.
            only.moveTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 5.5);
            check(CanteenChefs.ensure(level, hall) == CanteenChefs.Result.MOVED, "not put back");
            check(only.blockPosition().equals(stand), "put back to " + only.blockPosition());
            h.succeed();
        });
    }

    /**
     * Raising the Canteen to level 2 leaves exactly one chef, standing free
     * and with a counter.
     */
    @GameTest(template = "gametest_hall_area", timeoutTicks = 400)
    public static void chefStaysThroughLevelTwo(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = headquarters(h);

        // A level 1 chef has to exist before the raise, so the test checks that he outlives the
        // rebuild.
        check(CanteenChefs.ensure(level, hall) == CanteenChefs.Result.SPAWNED, "no chef at level 1");

        var planned = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 2);
        check(planned.plan() != null, "level 2 not planned: " + planned.refusal());
        var o = HallBuilder.execute(level, hall, planned.plan());
        check(o.result() == HallBuilder.Result.PLACED, "level 2 not placed: " + o.reason() + " at " + o.at());

        // ensure reads the Canteen's level and standing box from this plot, so the outcome of
        // execute is written into it here before the next look.
        var p = hall.plot(HallPlot.CANTEEN);
        p.level = 2;
        p.box = o.box();
        p.source = o.source();

        // After the raise the look may have to move the chef, but the next
        // look must find him settled.
        CanteenChefs.Result r = CanteenChefs.ensure(level, hall);
        // The rebuild may or may not leave the chef on his square, so both PRESENT and MOVED pass;
        // the second look must find nothing to do.
        check(r == CanteenChefs.Result.PRESENT || r == CanteenChefs.Result.MOVED, "after level 2: " + r);
        check(CanteenChefs.ensure(level, hall) == CanteenChefs.Result.PRESENT, "not settled after level 2");

        var chefs = chefs(level, hall);
        check(chefs.size() == 1, chefs.size() + " chefs after level 2");
        GuildChefEntity chef = chefs.get(0);
        // Being out of walls is not enough: the square under him must also pass the same standable
        // test that standFor uses.
        check(!chef.isInWall() && NpcRoutineGoal.standable(level, chef.blockPosition()),
                "chef stuck after level 2 at " + chef.blockPosition());
        check(chef.counter() != null, "chef has no counter after level 2");
        WildHunt.LOGGER.info("[chef] level 2: {} at frame {}", r,
                chef.blockPosition().subtract(hall.anchor).toShortString());
        h.succeed();
    }

    /**
     * A diamond dropped on the porch stops the raise; sticks and saplings
     * lying there do not.
     */
    @GameTest(template = "gametest_hall_area", timeoutTicks = 400)
    public static void leafLitterDoesNotBlock(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = headquarters(h);
        // Frame square (29, 3, 2) is treated as the porch, inside the area the level 2 raise needs
        // clear.
        BlockPos porch = PlotFrame.toWorld(hall.anchor, hall.rotation, new BlockPos(29, 3, 2));

        ItemEntity dropped = new ItemEntity(level, porch.getX() + 0.5, porch.getY(), porch.getZ() + 0.5,
                new ItemStack(Items.DIAMOND));
        // Only the diamond gets a fake-player thrower; the litter has none, so the two drops
        // differ in both item and thrower.
        dropped.setThrower(FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "litter_test")));
        // Without gravity the item stays on the porch square instead of falling out of the checked
        // area.
        dropped.setNoGravity(true);
        level.addFreshEntity(dropped);
        // Leaf litter: sticks and two saplings.
        for (ItemStack s : new ItemStack[] { new ItemStack(Items.STICK, 2),
                new ItemStack(Items.OAK_SAPLING), new ItemStack(Items.BIRCH_SAPLING) }) {
            ItemEntity litter = new ItemEntity(level, porch.getX() + 0.5, porch.getY(), porch.getZ() + 0.5, s);
            litter.setNoGravity(true);
            level.addFreshEntity(litter);
        }

        var planned = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 2);
        check(planned.plan() != null, "level 2 not planned: " + planned.refusal());
        var o = HallBuilder.execute(level, hall, planned.plan());
        // The refusal reason has to name the diamond, so a block caused by the litter would still
        // fail here.
        check(o.result() == HallBuilder.Result.BLOCKED && o.reason().contains("Diamond"),
                "a dropped diamond did not stop the raise: " + o.result() + " " + o.reason());

        // Picked up, the heap is only leaf litter and the raise goes through.
        dropped.discard();
        // The same plan is executed again with the litter still lying there; only the diamond is
        // gone.
        o = HallBuilder.execute(level, hall, planned.plan());
        check(o.result() == HallBuilder.Result.PLACED, "leaf litter stopped the raise: " + o.reason() + " at " + o.at());
        h.succeed();
    }

    /** The chef answers a click, serves the loaf, and serves no level 2 meal at level 1. */
    @GameTest(template = "gametest_hall_area", timeoutTicks = 400)
    public static void chefServesTheCanteenMenu(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        GuildHallData.Hall hall = headquarters(h);
        check(CanteenChefs.ensure(level, hall) == CanteenChefs.Result.SPAWNED, "no chef");
        GuildChefEntity chef = chefs(level, hall).get(0);

        // The diner stands on the far side of the counter from the chef.
        BlockPos diner = PlotFrame.toWorld(hall.anchor, hall.rotation, new BlockPos(31, 2, 7));
        ServerPlayer hunter = FakePlayerFactory.get(level,
                new GameProfile(
                        UUID.randomUUID(), "chef_test"));
        hunter.moveTo(diner.getX() + 0.5, diner.getY(), diner.getZ() + 0.5);

        // consumesAction shows the click was handled, and isAttending shows the chef turned to the
        // hunter.
        check(chef.interact(hunter, InteractionHand.MAIN_HAND).consumesAction(), "the chef did not take the click");
        check(chef.isAttending(), "the chef did not turn to the hunter");
        BlockPos counter = chef.counter();

        // Three bread in, one expected out: the loaf costs 2, and the message reports how many
        // were actually taken.
        hunter.getInventory().add(new ItemStack(Items.BREAD, 3));
        // Meals are passed by ordinal, so the index must follow the order of
        // MealStationBlock.Meal.
        MealStationBlock.serve(hunter, counter,
                MealStationBlock.Meal.LOAF.ordinal());
        check(hunter.hasEffect(MobEffects.MOVEMENT_SPEED),
                "the loaf was not served");
        check(hunter.getInventory().countItem(Items.BREAD) == 1,
                "the loaf took " + (3 - hunter.getInventory().countItem(Items.BREAD)) + " bread, not 2");

        // A level 2 meal must not be served at level 1.
        hunter.getInventory().add(new ItemStack(Items.BREAD, 2));
        MealStationBlock.serve(hunter, counter,
                MealStationBlock.Meal.CUT.ordinal());
        // A health boost with amplifier 0 is tolerated; only a stronger one counts as the level 2
        // meal being served.
        check(!hunter.hasEffect(MobEffects.HEALTH_BOOST)
                || hunter.getEffect(MobEffects.HEALTH_BOOST).getAmplifier() == 0,
                "a level 2 meal was served at level 1");
        h.succeed();
    }
}
