package com.zenvoza.wildhunt.hall;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Land tests against the gametest_hall_area fixture: which logs the survey counts as
 * natural, and that a block a hunter placed stops a raise.
 */
@GameTestHolder("wildhunt")
@PrefixGameTestTemplate(false)
public final class HallLandGameTests {

	private static final String AREA = "gametest_hall_area";

	private HallLandGameTests() {}

	private static void check(boolean ok, String message) {
		if (!ok) throw new GameTestAssertException(message);
	}

	/**
	 * Converts the fixture-relative position to a world position, then reads the block state at
	 * that same position for the survey.
	 */
	private static boolean natural(GameTestHelper helper, BlockPos rel) {
		BlockPos pos = helper.absolutePos(rel);
		return PlotSurvey.natural(helper.getLevel(), pos, helper.getLevel().getBlockState(pos));
	}

	@GameTest(template = AREA)
	public static void burntTreeIsNatural(GameTestHelper helper) {
		// Clear the fixture above ground so each shape below stands alone.
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(2, 1, 2), new BlockPos(14, 8, 14))) {
			// Only layers 1 to 8 are cleared, so the fixture's ground at y 0 stays under every
			// shape.
			helper.setBlock(pos, Blocks.AIR);
		}
		// A burnt tree: a stump on dirt and a trunk above a gap.
		helper.setBlock(new BlockPos(5, 0, 5), Blocks.DIRT);
		helper.setBlock(new BlockPos(5, 1, 5), Blocks.BIRCH_LOG);
		// Nothing is set at y 2, so the trunk at y 3 and y 4 stands over a one-block gap above the
		// stump.
		helper.setBlock(new BlockPos(5, 3, 5), Blocks.BIRCH_LOG);
		helper.setBlock(new BlockPos(5, 4, 5), Blocks.BIRCH_LOG);
		// The stump, a log standing on dirt, is natural.
		check(natural(helper, new BlockPos(5, 1, 5)), "the stump is not natural");
		// The broken trunk above the gap still counts as natural.
		check(natural(helper, new BlockPos(5, 4, 5)), "the broken trunk over the stump is not natural");
		// A log above bare stone is not a tree.
		helper.setBlock(new BlockPos(9, 3, 9), Blocks.OAK_LOG);
		check(!natural(helper, new BlockPos(9, 3, 9)), "a log over bare stone counted as a tree");
		// A log with planks against it is building, not forest.
		helper.setBlock(new BlockPos(12, 0, 12), Blocks.DIRT);
		helper.setBlock(new BlockPos(12, 1, 12), Blocks.SPRUCE_LOG);
		helper.setBlock(new BlockPos(12, 2, 12), Blocks.SPRUCE_LOG);
		// The planks touch the upper log at y 2, not the stump at y 1, so this checks a log that
		// stands on another log.
		helper.setBlock(new BlockPos(13, 2, 12), Blocks.SPRUCE_PLANKS);
		check(!natural(helper, new BlockPos(12, 2, 12)), "a log with planks against it counted as a tree");
		// A log lying on the ground is never a standing trunk.
		helper.setBlock(new BlockPos(3, 0, 12), Blocks.DIRT);
		// AXIS X turns the log on its side; with the default Y axis it would stand upright on dirt
		// like the stump.
		helper.setBlock(new BlockPos(3, 1,
				12), Blocks.OAK_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.X));
		check(!natural(helper, new BlockPos(3, 1, 12)), "a lying log counted as a tree");
		helper.succeed();
	}

	@GameTest(template = AREA, timeoutTicks = 400)
	public static void hunterPlacedBlocksStopABuild(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GuildHallData.Hall hall = CanteenChefGameTests.headquarters(helper);
		// One dirt block a hunter put into the canteen's build site...
		BlockPos porch = PlotFrame.toWorld(hall.anchor, hall.rotation, new BlockPos(29, 3, 2));
		level.setBlockAndUpdate(porch, Blocks.DIRT.defaultBlockState());
		// The set holds packed positions, so the key must be the same asLong value that is removed
		// before the second raise.
		hall.hunterPlaced.add(porch.asLong());
		// ...must stop the raise.
		HallBuilder.Planned planned = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 2);
		// A null plan means the raise was refused before any block was checked; refusal() carries
		// the reason.
		check(planned.plan() != null, "level 2 not planned: " + planned.refusal());
		HallBuilder.Outcome outcome = HallBuilder.execute(level, hall, planned.plan());
		check(outcome.result() == HallBuilder.Result.BLOCKED
				&& porch.equals(outcome.at()) && outcome.reason().contains("hunter placed"),
				"a hunter's dirt did not stop the raise: " + outcome.result() + " "
						+ outcome.reason() + " at " + outcome.at());
		// Once the dirt is no longer marked as hunter placed, the raise goes on over it.
		hall.hunterPlaced.remove(porch.asLong());
		// The second raise uses a new plan made after the mark is removed.
		planned = HallBuilder.plan(level, hall, HallPlot.CANTEEN, 2);
		outcome = HallBuilder.execute(level, hall, planned.plan());
		check(outcome.result() == HallBuilder.Result.PLACED, "plain dirt stopped the raise: "
				+ outcome.reason() + " at " + outcome.at());
		helper.succeed();
	}

}
