package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.capture.HabitatService;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;
import com.zenvoza.wildhunt.entity.npc.TrainingDummyEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.LongPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Plans, surveys and places the structures of the Guild Hall's plots.
 */
public final class HallBuilder {
	/**
	 * In the block-update flags, 50 = 2 + 16 + 32: sends the change to clients, skips neighbour
	 * shape updates, and drops no items. Other placements here use 3, which updates neighbours and
	 * clients.
	 */
	private static final int CLEAR_FLAGS = 50;

	private HallBuilder() {
	}

	/**
	 * A measured construction, ready for surveying and execution: where it
	 * lands, the footprint already standing there and what that footprint is
	 * expected to hold.
	 */
	public record Plan(HallPlot plot, int level, StructureTemplate template, BlockPos corner, Rotation rotation,
					   BoundingBox box, @Nullable BoundingBox owned, Map<Long, Block> expected,
					   BoundingBox region, int floorY, int height,
					   List<BoundingBox> forbidden, PlotContent.Source placing,
					   LongPredicate hunterPlaced) {
		/** The footprint already standing on the plot, or null where there is none. */
		@Nullable
		public BoundingBox owned() {
			return owned;
		}
	}

	/** A plan, or why the building cannot even be measured. */
	public record Planned(@Nullable Plan plan, String refusal) {
		@Nullable
		public Plan plan() {
			return plan;
		}
	}

	public enum Result {PLACED, BLOCKED, FAILED}

	/**
	 * What a construction left behind. Only a placed build has a footprint and
	 * a source; a blocked one may say where it was refused.
	 */
	public record Outcome(Result result, String reason, @Nullable BlockPos at, @Nullable BoundingBox box,
			@Nullable PlotContent.Source source) {
		public Outcome(Result result, String reason, @Nullable BlockPos at, @Nullable BoundingBox box) {
			this(result, reason, at, box, null);
		}

		@Nullable
		public BlockPos at() {
			return at;
		}

		@Nullable
		public BoundingBox box() {
			return box;
		}

		/** The template placement a placed build came from. */
		@Nullable
		public PlotContent.Source source() {
			return source;
		}
	}

	/**
	 * The footprint of a built plot: the recorded box, or one recovered by the
	 * migrations where none is recorded. Null for an unbuilt plot.
	 */
	@Nullable
	public static BoundingBox standingBox(ServerLevel level, GuildHallData.Hall hall, HallPlot plot) {
		var p = hall.plots.get(plot.id());
		// A plot at level 0 has no footprint even when a box is still recorded.
		if (p == null || p.level == 0) {
			return null;
		}
		return p.box != null ? p.box : HallMigrations.recordedFootprint(level, hall, plot, p);
	}

	/**
	 * Every generation's protected frame boxes, in world coordinates for this
	 * hall.
	 */
	public static List<BoundingBox> protectedLand(GuildHallData.Hall hall) {
		List<BoundingBox> out = new ArrayList<>();
		// Frames of every generation are protected, not only the one this hall was generated with.
		for (HallGeneration gen : HallGeneration.values()) {
			for (BoundingBox b : gen.protectedFrameBoxes()) {
				// Frame boxes are hall-local at Rotation.NONE. They are turned into world boxes
				// through the hall's anchor and rotation.
				out.add(PlotFrame.box(hall.anchor, hall.rotation,
						new BlockPos(b.minX(), b.minY(), b.minZ()),
						Rotation.NONE, new Vec3i(b.getXSpan(), b.getYSpan(), b.getZSpan())));
			}
		}
		return out;
	}

	/**
	 * Measures a construction: the template, its bounds on the plot, and the
	 * content the standing footprint is expected to hold.
	 */
	public static Planned plan(ServerLevel level, GuildHallData.Hall hall, HallPlot plot, int n) {
		HallPlot.Level def = plot.level(n);
		if (def == null) {
			return new Planned(null, "the " + plot.id() + " has no level " + n);
		}
		StructureTemplate template = level.getStructureManager().get(def.template()).orElse(null);
		if (template == null) {
			WildHunt.LOGGER.error("Guild Hall {}: the {} level {} template {} is missing; nothing was built",
					hall.id, plot.id(), n, def.template());
			return new Planned(null, "its template " + def.template() + " is missing");
		}
		Vec3i size = template.getSize();
		Rotation rotation = PlotFrame.placement(hall.rotation, plot.facing());
		BlockPos corner = PlotFrame.toWorld(hall.anchor, hall.rotation, def.offset());
		BoundingBox box = PlotFrame.box(hall.anchor, hall.rotation, def.offset(), plot.facing(), size);
		// A template may be smaller than its plot, but never reach outside it.
		BoundingBox reserve = plot.reserveBox(hall.anchor, hall.rotation);
		// A box that reaches outside the plot's reserve refuses the plan, so nothing is built.
		if (!PlotFrame.contains(reserve, box)) {
			WildHunt.LOGGER.error("Guild Hall {}: the {} level {} template {} reaches outside its plot {}; nothing was built",
					hall.id, plot.id(), n, PlotFrame.describe(box), PlotFrame.describe(reserve));
			return new Planned(null, "its template is bigger than its plot");
		}
		BoundingBox owned = standingBox(level, hall, plot);
		Map<Long, Block> expected = Map.of();
		if (owned != null) {
			var state = hall.plot(plot);
			// resolveSource may also record a box, so the footprint is read again afterwards.
			if (state.source == null) {
				HallMigrations.resolveSource(level, hall, plot, state);
				owned = standingBox(level, hall, plot);
			}
			if (state.source != null) {
				// Without the source template, only natural ground may be replaced.
				Map<Long, Block> placed = PlotContent.expected(level, state.source, owned);
				// With no source template, expected stays empty.
				if (placed == null) {
					WildHunt.LOGGER.error("Guild Hall {}: the {} was built from {}, which is missing; only natural ground there may be replaced",
							hall.id, plot.id(), state.source.template());
				} else {
					expected = placed;
				}
			}
		}
		// The region covers both the new box and the standing footprint. A smaller new level still
		// clears every block of a larger old one.
		BoundingBox region = owned == null ? box : PlotFrame.union(box, owned);
		// The height is the taller of the new template and the old footprint. The floor is always
		// the new box's bottom.
		int height = Math.max(size.getY(), owned == null ? 0 : owned.getYSpan());
		PlotContent.Source placing = new PlotContent.Source(def.template(), corner, rotation);
		return new Planned(new Plan(plot, n, template, corner, rotation, box, owned, expected, region, box.minY(), height,
				protectedLand(hall), placing, hall.hunterPlaced::contains), "");
	}

	/** Surveys a plan's whole region, the new box together with the standing footprint. */
	public static PlotSurvey.Result survey(ServerLevel level, Plan plan) {
		return PlotSurvey.survey(level, plan.region(), plan.floorY(), plan.height(),
				plan.owned(), plan.expected(), plan.forbidden(), plan.hunterPlaced());
	}

	/**
	 * Places a planned construction if a fresh survey finds its region clear.
	 */
	public static Outcome execute(ServerLevel level, GuildHallData.Hall hall, Plan plan) {
		// rebuild() calls this without surveying first, so this survey is the only check before
		// the world is changed there.
		PlotSurvey.Result survey = survey(level, plan);
		if (!survey.clear()) {
			WildHunt.LOGGER.info("Guild Hall {}: the {} level {} was not built: {}{}",
					hall.id, plan.plot().id(), plan.level(), survey.reason(),
					survey.at() == null ? "" : " at " + survey.at().toShortString());
			return new Outcome(Result.BLOCKED, survey.reason(), survey.at(), null);
		}
		BoundingBox region = plan.region();
		int floorY = plan.floorY();
		int height = plan.height();
		// Habitats are notified before any entity or block in the plot changes.
		HabitatService.beforePlotChange(
				level, hall.anchor, hall.rotation, plan.plot());
		// The order matters. Dummies and fixtures go first. Companions are halted before the
		// blocks go. Items dropped during placement are swept, and companions are lifted out of
		// the new blocks last.
		clearEntities(level, region, floorY, height);
		List<VargrimEntity> beasts = companionsIn(level, region, floorY, height);
		prepareSite(level, region, floorY, height);
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.setRotation(plan.rotation())
				.setMirror(Mirror.NONE)
				.setIgnoreEntities(false); // the template's own entities are placed with it
		// Flag 3 updates neighbours and clients.
		plan.template().placeInWorld(level, plan.corner(), plan.corner(), settings, level.random, 3);
		// Items placed with the template's entities fall inside the area and are swept as well.
		sweepItems(level, region, floorY, height);
		settle(level, beasts);
		// The connector is placed after the plot and never replaces blocks the plot just placed.
		placeConnector(level, hall, plan.plot());
		WildHunt.LOGGER.info("Guild Hall {}: built the {} level {} in {} (hall at {}, {})",
				hall.id, plan.plot().id(), plan.level(), PlotFrame.describe(plan.box()), hall.anchor, hall.rotation);
		// The recorded footprint is the new box, not the region cleared.
		return new Outcome(Result.PLACED, "", null, plan.box(), plan.placing());
	}

	/**
	 * Places the plot's connector for the hall's generation, if it has one.
	 * A missing connector template is logged and skipped.
	 */
	private static void placeConnector(ServerLevel level, GuildHallData.Hall hall, HallPlot plot) {
		HallPlot.Connector connector = plot.connector(hall.generation);
		if (connector == null) {
			return;
		}
		StructureTemplate template = level.getStructureManager().get(connector.template()).orElse(null);
		if (template == null) {
			WildHunt.LOGGER.warn("Guild Hall {}: the {} connector {} is missing; the plot stands without it",
					hall.id, plot.id(), connector.template());
			return;
		}
		placeAdditive(level, template,
				PlotFrame.toWorld(hall.anchor, hall.rotation, connector.offset()),
				PlotFrame.placement(hall.rotation, connector.facing()));
	}

	/**
	 * Places a template without replacing blocks that already stand and
	 * without its entities.
	 */
	public static void placeAdditive(ServerLevel level, StructureTemplate template, BlockPos corner, Rotation rotation) {
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.setRotation(rotation)
				.setMirror(Mirror.NONE)
				.setIgnoreEntities(true)
				.addProcessor(com.zenvoza.wildhunt.hall.KeepExistingProcessor.INSTANCE);
		template.placeInWorld(level, corner, corner, settings, level.random, 3);
	}

	/**
	 * Companions in the area: each stops moving, and one whose owner is nearby
	 * and outside the area, and who carries no rider, is sent to the owner.
	 */
	private static List<VargrimEntity> companionsIn(ServerLevel level, BoundingBox box, int floorY, int height) {
		// Block boxes are inclusive, so the area's max edges are one past them. For example, x
		// 10..14 becomes 10.0..15.0. The area spans from floorY - 1 to floorY + height + 2.
		AABB area = new AABB(box.minX(), floorY - 1, box.minZ(), box.maxX() + 1, floorY + height + 2, box.maxZ() + 1);
		List<VargrimEntity> beasts = level.getEntitiesOfClass(VargrimEntity.class, area);
		for (VargrimEntity beast : beasts) {
			beast.getNavigation().stop();
			var owner = beast.getOwner();
			// A companion carrying a rider, or whose owner is inside the area, far away or in
			// another level, stays where it is.
			if (owner != null && owner.level() == level
					&& owner.distanceToSqr(beast) < 48 * 48
					&& !area.contains(owner.position()) && !beast.isVehicle()) {
				beast.teleportTo(owner.getX(), owner.getY(), owner.getZ());
			}
		}
		return beasts;
	}

	/**
	 * Lifts companions out of solid blocks, at most 24 blocks, and clears
	 * their fall distance.
	 */
	private static void settle(ServerLevel level, List<VargrimEntity> beasts) {
		for (VargrimEntity beast : beasts) {
			int up = 0;
			// up++ < 24 allows at most 24 one-block lifts. A companion still stuck after that is
			// left in place.
			while (up++ < 24 && beast.isAlive() && !level.noCollision(beast)) {
				beast.setPos(beast.getX(), beast.getY() + 1.0, beast.getZ());
			}
			// Resetting the fall distance keeps the teleport and lifting from causing fall damage.
			beast.fallDistance = 0.0f;
		}
	}

	/** An invulnerable item frame or armor stand. */
	private static boolean fixture(Entity e) {
		// Ordinary frames and stands, and invulnerable entities of other kinds, are not fixtures
		// and are left standing.
		return e.isInvulnerable() && (e instanceof ItemFrame || e instanceof ArmorStand);
	}

	/** Removes training dummies and fixtures from the area; other entities stay. */
	private static void clearEntities(ServerLevel level, BoundingBox box, int floorY, int height) {
		AABB area = new AABB(box.minX(), floorY - 1, box.minZ(), box.maxX() + 1, floorY + height + 2, box.maxZ() + 1);
		for (Entity e : level.getEntitiesOfClass(Entity.class, area,
				candidate -> candidate instanceof TrainingDummyEntity || fixture(candidate))) {
			e.discard();
		}
	}

	/** Removes dropped items from the area. */
	private static void sweepItems(ServerLevel level, BoundingBox box, int floorY, int height) {
		AABB area = new AABB(box.minX(), floorY - 1, box.minZ(), box.maxX() + 1, floorY + height + 2, box.maxZ() + 1);
		for (var item : level.getEntitiesOfClass(ItemEntity.class, area)) {
			item.discard();
		}
	}

	/**
	 * Clears each column of the region above the floor and fills below it
	 * with dirt until a block that stops the foundation, at most 16 deep.
	 */
	private static void prepareSite(ServerLevel level, BoundingBox box, int floorY, int height) {
		BlockState air = Blocks.AIR.defaultBlockState();
		BlockState dirt = Blocks.DIRT.defaultBlockState();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int x = box.minX(); x <= box.maxX(); x++) {
			for (int z = box.minZ(); z <= box.maxZ(); z++) {
				// Clears height + 2 layers, from floorY up to floorY + height + 1. Air is skipped
				// so no update is sent for it.
				for (int y = floorY + height + 1; y >= floorY; y--) {
					pos.set(x, y, z);
					if (!level.getBlockState(pos).isAir()) {
						level.setBlock(pos, air, CLEAR_FLAGS);
					}
				}
				// Fills at most 16 blocks under the floor and stops above the lowest build height.
				// For example, with floorY 64, dirt goes from 63 down to 48 at most, ending at the
				// first block that stops the foundation.
				for (int y = floorY - 1; y >= floorY - 16 && y > level.getMinBuildHeight(); y--) {
					pos.set(x, y, z);
					if (PlotSurvey.stopsFoundation(level.getBlockState(pos))) {
						break;
					}
					level.setBlock(pos, dirt, 3);
				}
			}
		}
	}

}
