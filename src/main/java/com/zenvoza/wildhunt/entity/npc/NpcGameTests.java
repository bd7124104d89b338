/*
 * Runs two game tests in the gametest_hall_area template that check how guild NPCs pick work spots
 * and walk between them. The first builds a bare room with three smith stations and checks each
 * tick until the smith is working within 2.5 blocks of one of them. The second places the
 * headquarters template, calls findSpots directly for a receptionist and a smith, and checks every
 * expected animation and stand position. It then asks the receptionist's navigation for a path
 * from counter to board and back. byAnim and frame turn found spots into the text carried by
 * failure messages.
 */
package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hall.HallGeneration;
import com.zenvoza.wildhunt.registry.ModEntities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the NPC work routine: station finding and way-finding.
 */
@GameTestHolder("wildhunt")
@PrefixGameTestTemplate(false)
public final class NpcGameTests {
    /**
     * With PrefixGameTestTemplate(false), this template name is used as given and is not prefixed
     * with the class name.
     */
    private static final String AREA = "gametest_hall_area";

    private NpcGameTests() {}

    /**
     * A smith in a bare room with an anvil, a grindstone and a cauldron goes to work
     * beside one of them.
     */
    @GameTest(template = AREA, timeoutTicks = 600)
    public static void smithGoesToWork(GameTestHelper h) {
        BlockPos floor = new BlockPos(10, 0, 10);
        // Clears a 13 by 5 by 13 box from (4,0,4) to (16,4,16): the y 0 layer becomes stone brick
        // floor and the four layers above become air, so no template blocks add stations or
        // obstacles.
        for (BlockPos p : BlockPos.betweenClosed(floor.offset(-6, 0, -6), floor.offset(6, 4, 6))) {
            h.setBlock(p, p.getY() == floor.getY() ? Blocks.STONE_BRICKS : Blocks.AIR);
        }
        // The stations sit two to four blocks east of the smith's spawn at (9,1,10), so she has to
        // walk to reach any of them.
        h.setBlock(new BlockPos(12, 1, 10), Blocks.ANVIL);
        h.setBlock(new BlockPos(13, 1, 8), Blocks.GRINDSTONE);
        h.setBlock(new BlockPos(13, 1, 12), Blocks.WATER_CAULDRON);

        SmithyEntity smith = h.spawn(ModEntities.SMITHY.get(), new BlockPos(9, 1, 10));
        // Failure messages include the running goals and the spots found.
        h.succeedWhen(() -> {
            String work = smith.getWorkAnim();
            // An empty work animation is read as not working yet, and the message runs findSpots
            // again to show which spots the goal can see.
            if (work.isEmpty()) throw new GameTestAssertException(
                    "not at work yet: at " + smith.blockPosition().toShortString() + " home " + smith.home().toShortString()
                            + " running " + smith.runningGoals() + " spots "
                            + frame(byAnim(new NpcRoutineGoal(smith).findSpots()), h.absolutePos(BlockPos.ZERO)));
            // She works within reach of one of the stations.
            boolean beside = false;
            for (BlockPos station : List.of(new BlockPos(12, 1, 10), new BlockPos(13, 1, 8), new BlockPos(13, 1, 12))) {
                // 6.25 is 2.5 squared, compared with the squared distance to a station's block
                // centre; for example feet at (11.5, 1, 10.5) against the anvil centre (12.5, 1.5,
                // 10.5) give 1 + 0.25 = 1.25, which passes.
                beside |= smith.distanceToSqr(Vec3.atCenterOf(h.absolutePos(station))) <= 6.25;
            }
            if (!beside) throw new GameTestAssertException(
                    "working \"" + work + "\" away from every station, at " + smith.blockPosition().toShortString());
        });
    }

    /** The last found spot per animation, keyed in first-seen order. */
    private static Map<String, NpcRoutineGoal.Found> byAnim(List<NpcRoutineGoal.Found> found) {
        // LinkedHashMap keeps each animation at the place it was first seen, while a later spot
        // with the same animation replaces the value.
        Map<String, NpcRoutineGoal.Found> out = new LinkedHashMap<>();
        for (NpcRoutineGoal.Found f : found) out.put(f.anim(), f);
        return out;
    }

    /** "anim block from stand" per spot, relative to the given origin. */
    private static String frame(Map<String, NpcRoutineGoal.Found> found, BlockPos origin) {
        StringBuilder sb = new StringBuilder();
        // Each entry reads like "write 3, 2, 1 from 2, 2, 1; ", with both positions shifted by
        // origin so they match template coordinates.
        found.forEach((anim, f) -> sb.append(anim).append(' ').append(f.block().subtract(origin).toShortString())
                .append(" from ").append(f.stand().subtract(origin).toShortString()).append("; "));
        return sb.toString();
    }

    /**
     * In the placed headquarters template the receptionist finds all her counter spots
     * plus the quest board, the smith all his forge spots, and the receptionist can walk
     * between counter and board both ways without crossing furniture.
     */
    @GameTest(template = AREA, timeoutTicks = 200)
    public static void stationsInTheHeadquarters(GameTestHelper h) {
        // Nothing here waits for ticks: the test either throws or succeeds before returning.
        ServerLevel level = h.getLevel();
        // Place the headquarters template at the test corner.
        BlockPos corner = h.absolutePos(new BlockPos(10, 1, 10));
        StructureTemplate wing = level.getStructureManager()
                .get(HallGeneration.HEADQUARTERS.template()).orElseThrow();
        // Flag 2 sends the block changes to clients without neighbour updates, and entities stored
        // in the template are skipped, so only the two spawned NPCs are present.
        wing.placeInWorld(level, corner, corner,
                new StructurePlaceSettings().setIgnoreEntities(true),
                level.random, 2);
        BlockPos origin = corner.offset(HallGeneration.HQ_ORIGIN);
        var clerk = ModEntities.GUILD_RECEPTIONIST.get().create(level);
        clerk.moveTo(origin.getX() + 4.5, origin.getY() + 2, origin.getZ() + 0.5, -90F, 0F);
        level.addFreshEntity(clerk);
        var smith = ModEntities.SMITHY.get().create(level);
        smith.moveTo(origin.getX() + 17.5, origin.getY() + 2, origin.getZ() + 13.5, 180F, 0F);
        level.addFreshEntity(smith);
        // findSpots is called directly on fresh goals, so no tick of the routine runs before the
        // checks.
        Map<String, NpcRoutineGoal.Found> desk = byAnim(new NpcRoutineGoal(clerk).findSpots());
        Map<String, NpcRoutineGoal.Found> forge = byAnim(new NpcRoutineGoal(smith).findSpots());
        String report = "receptionist " + frame(desk, origin) + " / smith " + frame(forge, origin);
        for (String anim : new String[]{ "write", "stamp", "shelve", "file", "post" }) {
            if (!desk.containsKey(anim)) throw new GameTestAssertException("no " + anim + " spot: " + report);
        }
        for (String anim : new String[]{ "forge", "grind", "stoke", "quench", "inspect" }) {
            if (!forge.containsKey(anim)) throw new GameTestAssertException("no " + anim + " spot: " + report);
        }
        // Every stand is on the floor and behind the counter (or at the quest board, for the post).
        for (NpcRoutineGoal.Found f : desk.values()) {
            // Relative to origin, every stand must be at y 2, and stands other than the post must
            // lie at x 2 to 4 and z -2 to 6; a stand at (3, 2, 7), for example, fails.
            BlockPos s = f.stand().subtract(origin);
            if (s.getY() != 2) throw new GameTestAssertException(f.anim() + " stand off the floor: " + report);
            boolean behindCounter = s.getX() >= 2 && s.getX() <= 4 && s.getZ() >= -2 && s.getZ() <= 6;
            if (!f.anim().equals("post") && !behindCounter) throw new GameTestAssertException(
                    f.anim() + " not behind the counter: " + report);
            if (f.anim().equals("post") && f.block().subtract(origin).getZ() != 16) {
                throw new GameTestAssertException("post not at the quest board: " + report);
            }
        }
        for (NpcRoutineGoal.Found f : forge.values()) {
            if (f.stand().subtract(origin).getY() != 2) {
                throw new GameTestAssertException(f.anim() + " stand off the floor: " + report);
            }
        }
        // Walk counter -> board and back: every node must be reachable, on the counter's
        // level and not over stairs or fences.
        BlockPos counter = desk.get("stamp").stand();
        BlockPos board = desk.get("post").stand();
        for (BlockPos[] leg : new BlockPos[][]{ { counter, board }, { board, counter } }) {
            // She is moved to the centre of the leg's start block and marked on the ground, since
            // she has not ticked since the move.
            clerk.moveTo(leg[0].getX() + 0.5, leg[0].getY(), leg[0].getZ() + 0.5);
            clerk.setOnGround(true);
            // Accuracy 0 asks for the target block itself; a null path or one that cannot reach
            // the target fails the leg.
            Path path =
                    clerk.getNavigation().createPath(leg[1], 0);
            if (path == null || !path.canReach()) throw new GameTestAssertException(
                    "no way " + leg[0].subtract(origin).toShortString() + " -> " + leg[1].subtract(origin).toShortString());
            StringBuilder way = new StringBuilder();
            for (int i = 0; i < path.getNodeCount(); i++) {
                BlockPos  n = path.getNodePos(i);
                // Only x and z are logged, because the check below already holds every node to the
                // counter's height.
                way.append(n.subtract(origin).getX()).append(',').append(n.subtract(origin).getZ()).append(' ');
                // Stairs and fences are among the floors NpcNodeEvaluator blocks; a node on one of
                // them, or at any other height, fails the test.
                Block under = level.getBlockState(n.below()).getBlock();
                if (n.getY() != counter.getY() || under instanceof StairBlock
                        || under instanceof FenceBlock) {
                    throw new GameTestAssertException("path over furniture at "
                            + n.subtract(origin).toShortString() + " (" + under + ")");
                }
            }
            // Each leg's nodes are added to the report, which is logged once both legs pass.
            report += " | way " + way;
        }
        WildHunt.LOGGER.info("[npc stations] {}", report);
        h.succeed();
    }
}
