package com.zenvoza.wildhunt.hall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.jetbrains.annotations.Nullable;

/**
 * Every expandable plot of the Guild Hall: its reserved land in the hall's model space and,
 * for facilities, the levels that can be built there with their templates, ranks and costs.
 */
public enum HallPlot {
	/**
	 * Each constant takes id, kind, reserve offset, reserve size and levels. Each level takes
	 * offset, template path, rank, coins, costs and legacy path, and must fit inside the reserve
	 * for validate to pass.
	 */
	CANTEEN(
			"canteen",
			Kind.FACILITY,
			new BlockPos(23, 0, 2),
			new Vec3i(19, 24, 16),
			List.of(
					new Level(new BlockPos(23, 0, 2), "guild_canteen", 1, 150,
							List.of(new Cost("minecraft:iron_ingot", 16), new Cost("minecraft:bread", 8)),
							"legacy/guild_canteen_040"),
					new Level(new BlockPos(23, 0, 2), "guild_canteen_l2", 2, 200,
							List.of(new Cost("minecraft:iron_ingot", 24),
									new Cost("wildhunt:well_done_steak", 6),
									new Cost("wildhunt:ashfang_scale", 6)),
							"legacy/guild_canteen_l2_040"))),
	/**
	 * Garden level 1 sits at (-17, 0, 2), inside a reserve that starts at (-21, 0, 0); only level
	 * 2 starts at the reserve's corner.
	 */
	GARDEN(
			"garden",
			Kind.FACILITY,
			new BlockPos(-21, 0, 0),
			new Vec3i(19, 16, 17),
			List.of(
					// Level 1 stands at a different offset from level 2.
					new Level(new BlockPos(-17, 0, 2), "guild_garden", 1, 100,
							List.of(new Cost("wildhunt:wild_herb", 8), new Cost("minecraft:bone", 16)),
							"legacy/guild_garden_040"),
					new Level(new BlockPos(-21, 0, 0), "guild_garden_l2", 2, 160,
							List.of(new Cost("wildhunt:wild_herb", 16), new Cost("minecraft:bone_meal", 16),
									new Cost("wildhunt:moorhorn_hide", 4)),
							"legacy/guild_garden_l2_040"))),
	TRAINING_YARD(
			"training_yard",
			Kind.FACILITY,
			new BlockPos(-2, 0, 19),
			new Vec3i(25, 16, 18),
			List.of(
					new Level(new BlockPos(2, 0, 19), "guild_training_yard", 1, 120,
							List.of(new Cost("minecraft:iron_ingot", 12), new Cost("minecraft:hay_block", 6)),
							"legacy/guild_training_yard_040"),
					new Level(new BlockPos(-2, 0, 19), "guild_training_yard_l2", 3, 180,
							List.of(new Cost("minecraft:iron_ingot", 24), new Cost("minecraft:hay_block", 10),
									new Cost("wildhunt:skarn_pelt", 4)),
							"legacy/guild_training_yard_l2_040"))),
	/**
	 * Without legacy templates, migration has one candidate per level and validate checks one
	 * size.
	 */
	KENNEL(
			"kennel",
			Kind.FACILITY,
			new BlockPos(-20, 0, 20),
			new Vec3i(18, 16, 15),
			List.of(
					new Level(new BlockPos(-16, 0, 20), "guild_kennel_l1", 2, 140,
							List.of(new Cost("minecraft:hay_block", 8), new Cost("minecraft:iron_ingot", 8),
									new Cost("wildhunt:bristleback_hide", 3)),
							null),
					new Level(new BlockPos(-20, 0, 20), "guild_kennel_l2", 3, 220,
							List.of(new Cost("minecraft:hay_block", 14), new Cost("minecraft:iron_ingot", 16),
									new Cost("wildhunt:bristleback_hide", 5),
									new Cost("wildhunt:skarn_pelt", 2)),
							null))),
	/**
	 * Four levels, so maxLevel() is 4 and level(5) is null.
	 */
	HABITAT(
			"habitat",
			Kind.FACILITY,
			new BlockPos(24, 0, 19),
			new Vec3i(46, 24, 44),
			List.of(
					new Level(new BlockPos(24, 0, 19), "guild_habitat_l1", 2, 260,
							List.of(new Cost("minecraft:stone_bricks", 48), new Cost("minecraft:iron_ingot", 24),
									new Cost("minecraft:chain", 8)),
							null),
					new Level(new BlockPos(24, 0, 19), "guild_habitat_l2", 3, 400,
							List.of(new Cost("minecraft:stone_bricks", 64), new Cost("minecraft:iron_ingot", 32),
									new Cost("minecraft:chain", 12), new Cost("wildhunt:ashfang_scale", 4)),
							null),
					new Level(new BlockPos(24, 0, 19), "guild_habitat_l3", 4, 600,
							List.of(new Cost("minecraft:stone_bricks", 96), new Cost("minecraft:iron_ingot", 48),
									new Cost("minecraft:chain", 16), new Cost("wildhunt:skarn_pelt", 4)),
							null),
					new Level(new BlockPos(24, 0, 19), "guild_habitat_apex", 5, 900,
							List.of(new Cost("minecraft:deepslate_bricks", 96), new Cost("minecraft:iron_block", 8),
									new Cost("minecraft:obsidian", 16), new Cost("wildhunt:vorrath_bonehide", 4)),
							null))),
	// Reserved land: kept free, with no levels to build yet.
	ARMORY(
			"armory",
			Kind.RESERVED,
			new BlockPos(-21, 0, -20),
			new Vec3i(18, 24, 18),
			List.of()),
	/**
	 * Reserved land has no levels: maxLevel() is 0 and isFacility() is false.
	 */
	TROPHY_HALL(
			"trophy_hall",
			Kind.RESERVED,
			new BlockPos(24, 0, -20),
			new Vec3i(18, 24, 18),
			List.of()),
	HUNTER_LOUNGE(
			"hunter_lounge",
			Kind.RESERVED,
			new BlockPos(43, 0, 0),
			new Vec3i(16, 20, 18),
			List.of()),
	LIBRARY(
			"library",
			Kind.RESERVED,
			new BlockPos(-39, 0, 0),
			new Vec3i(16, 20, 17),
			List.of()),
	QUEST_HALL(
			"quest_hall",
			Kind.RESERVED,
			new BlockPos(-39, 0, 20),
			new Vec3i(16, 20, 16),
			List.of()),
	WORKSHOP(
			"workshop",
			Kind.RESERVED,
			new BlockPos(-2, 0, 38),
			new Vec3i(25, 20, 16),
			List.of()),
	ARENA(
			"arena",
			Kind.RESERVED,
			new BlockPos(-21, 0, 37),
			new Vec3i(18, 16, 24),
			List.of()),
	FUTURE_01(
			"future_01",
			Kind.RESERVED,
			new BlockPos(24, 0, 64),
			new Vec3i(24, 20, 20),
			List.of());

	/** The template version a plot state records for the current templates. */
	public static final int TEMPLATE_VERSION = 3;

	public enum Kind { FACILITY, RESERVED }

	public record Cost(ResourceLocation item, int count) {
		Cost(String item, int count) {
			// ResourceLocation.parse puts a string with no namespace into minecraft and throws on
			// invalid characters, which would fail while the enum loads.
			this(ResourceLocation.parse(item), count);
		}
	}

	public record Level(BlockPos offset, ResourceLocation template, int rankRequired, int coins, List<Cost> costs,
			@Nullable ResourceLocation legacyTemplate) {
		/** Template paths are resolved in the wildhunt namespace. */
		Level(BlockPos offset, String template, int rankRequired, int coins, List<Cost> costs,
				@Nullable String legacyTemplate) {
			// Only paths are given here, so "legacy/guild_canteen_040" becomes
			// wildhunt:legacy/guild_canteen_040.
			this(offset, ResourceLocation.fromNamespaceAndPath("wildhunt", template), rankRequired, coins, costs,
					legacyTemplate == null ? null : ResourceLocation.fromNamespaceAndPath("wildhunt", legacyTemplate));
		}

		@Nullable
		public ResourceLocation legacyTemplate() {
			return legacyTemplate;
		}
	}

	/**
	 * A structural connector placed with a plot: {@code template} is the connector piece,
	 * {@code offset} its origin relative to the hall anchor and {@code facing} its rotation.
	 */
	public record Connector(ResourceLocation template, BlockPos offset, Rotation facing) {}

	private final String id;
	private final Kind kind;
	private final BlockPos reserveOffset;
	private final Vec3i reserveSize;
	private final List<Level> levels;

	HallPlot(String id, Kind kind, BlockPos reserveOffset, Vec3i reserveSize, List<Level> levels) {
		this.id = id;
		this.kind = kind;
		this.reserveOffset = reserveOffset;
		this.reserveSize = reserveSize;
		this.levels = levels;
	}

	public String id() {
		return id;
	}

	public Kind kind() {
		return kind;
	}

	/** The facing every plot template is placed in. */
	public Rotation facing() {
		return Rotation.NONE;
	}

	/** Only facilities with at least one level can be built. */
	public boolean isFacility() {
		// A FACILITY with an empty level list still counts as not buildable.
		return kind == Kind.FACILITY && !levels.isEmpty();
	}

	/** The number of levels; 0 for reserved land. */
	public int maxLevel() {
		return levels.size();
	}

	@Nullable
	public Level level(int n) {
		// Levels are numbered from 1: level(1) is the first entry, and 0, negative numbers or
		// numbers past the end give null.
		return n >= 1 && n <= levels.size() ? levels.get(n - 1) : null;
	}

	/** The reserved land in the hall's model space. */
	public BoundingBox reserveFrameBox() {
		return PlotFrame.frameBox(reserveOffset, facing(), reserveSize);
	}

	/** The reserved land in world space for the given placement. */
	public BoundingBox reserveBox(BlockPos anchor, Rotation hall) {
		return PlotFrame.box(anchor, hall, reserveOffset, facing(), reserveSize);
	}

	/** The structural connector for the given generation; null if there is none. */
	@Nullable
	public Connector connector(int generation) {
		// CONNECTORS is always empty, so this always returns null. It is set after the constants,
		// so it must not be read from the constructor.
		return CONNECTORS.getOrDefault(this, Map.of()).get(generation);
	}

	public String translationKey() {
		return "hall.wildhunt.plot." + id;
	}

	@Nullable
	public static HallPlot byId(String id) {
		for (HallPlot plot : values()) {
			if (plot.id.equals(id)) return plot;
		}
		return null;
	}

	/**
	 * Checks that no two plots share an id or reserve the same land, no reserve lies over a
	 * hall's protected core, and every level's templates exist and fit its reserve. Template
	 * sizes come from the caller.
	 */
	public static List<String> validate(Function<ResourceLocation, Vec3i> templateSize) {
		List<String> problems = new ArrayList<>();
		HallPlot[] all = values();
		// j starts at i + 1, so each pair is compared once.
		for (int i = 0; i < all.length; i++) {
			BoundingBox reserve = all[i].reserveFrameBox();
			for (int j = i + 1; j < all.length; j++) {
				if (all[i].id.equals(all[j].id)) {
					problems.add("two plots share the id " + all[i].id);
				}
				if (reserve.intersects(all[j].reserveFrameBox())) {
					problems.add(all[i].id + " and " + all[j].id + " reserve the same land "
							+ PlotFrame.describe(reserve) + " / "
							+ PlotFrame.describe(all[j].reserveFrameBox()));
				}
			}
			for (HallGeneration gen : HallGeneration.values()) {
				for (BoundingBox core : gen.protectedFrameBoxes()) {
					if (reserve.intersects(core)) {
						problems.add(all[i].id + " reserves land the " + gen.name()
								+ " hall stands on " + PlotFrame.describe(core));
					}
				}
			}
			for (int n = 1; n <= all[i].maxLevel(); n++) {
				// Never null here, because n stays within 1 to maxLevel().
				Level definition = all[i].level(n);
				// Both the current and the legacy template must fit the reserve.
				List<Vec3i> sizes = new ArrayList<>();
				for (ResourceLocation template : definition.legacyTemplate() == null
						? List.of(definition.template())
						: List.of(definition.template(), definition.legacyTemplate())) {
					Vec3i size = templateSize.apply(template);
					// A missing template is reported and skipped, so the level's other template is
					// still checked for fit.
					if (size == null) {
						problems.add(all[i].id + " level " + n + ": template " + template + " is missing");
						continue;
					}
					sizes.add(size);
				}
				for (Vec3i fitSize : sizes) {
					BoundingBox box = PlotFrame.frameBox(definition.offset(), all[i].facing(), fitSize);
					if (!PlotFrame.contains(reserve, box)) {
						problems.add(all[i].id + " level " + n + " " + PlotFrame.describe(box)
								+ " does not fit its reserve " + PlotFrame.describe(reserve));
					}
				}
			}
		}
		// An empty list means every check passed.
		return problems;
	}

	// Structural connectors per plot and generation; none are defined.
	private static final Map<HallPlot, Map<Integer, Connector>> CONNECTORS = Map.of();
}
