package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * Guild Hall save migrations. Each back-fill reports what it filled, so the caller can log
 * it; facts that cannot be found are recorded as unknown.
 */
public final class HallMigrations {

	/**
	 * A hall saved with a lower number is brought up to these values, and raising LAYOUT runs plot
	 * registration again on every hall.
	 */
	public static final int SCHEMA = 2;
	public static final int LAYOUT = 1;

	private HallMigrations() {}

	/** A stable id derived from the dimension and the anchor. */
	public static UUID idFor(ResourceKey<Level> dimension, BlockPos anchor) {
		// Name-based (MD5) UUID: the same dimension and anchor always give the same id, so a hall
		// that lost its id gets back the value it had.
		return UUID.nameUUIDFromBytes(("wildhunt:guild_hall:"
				+ dimension.location() + "@" + anchor.asLong()).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Fills what can be known without a level: a missing id, the schema version and the
	 * registration of every plot.
	 */
	public static List<String> migrateData(GuildHallData.Hall hall) {
		List<String> done = new ArrayList<>();
		// An id that is already stored is kept, even if it differs from idFor.
		if (hall.id == null) {
			hall.id = idFor(hall.dimension, hall.anchor);
			done.add("id " + hall.id);
		}
		// The schema is only raised; a hall saved with a higher number is left as it is.
		if (hall.schema < SCHEMA) {
			hall.schema = SCHEMA;
			done.add("schema " + SCHEMA);
		}
		if (hall.layout < LAYOUT) {
			// Every plot not yet known is registered with a fresh state.
			int added = 0;
			for (HallPlot plot : HallPlot.values()) {
				// Existing plot states are kept, so a repeated run registers 0 plots.
				if (!hall.plots.containsKey(plot.id())) {
					hall.plots.put(plot.id(), new GuildHallData.PlotState());
					added++;
				}
			}
			hall.layout = LAYOUT;
			done.add("layout " + LAYOUT + " (" + added + " plot(s) registered)");
		}
		return done;
	}

	/**
	 * A raise interrupted by the server stopping: the plot stays at its level, the target is
	 * dropped and the price is not returned.
	 */
	public static List<String> recoverInterrupted(GuildHallData.Hall hall) {
		List<String> done = new ArrayList<>();
		for (Map.Entry<String, GuildHallData.PlotState> entry : hall.plots.entrySet()) {
			GuildHallData.PlotState plotState = entry.getValue();
			// The level stays as it was and target goes back to 0; nothing refunds the coins or
			// items.
			if (plotState.building()) {
				WildHunt.LOGGER.warn(
						"Guild Hall {}: the {} was being built to level {} when the server stopped; it stays at level {} (its price was taken)",
						hall.id, entry.getKey(), plotState.target, plotState.level);
				done.add(entry.getKey() + " build to level " + plotState.target + " reverted");
				plotState.state = ConstructionState.COMPLETED;
				plotState.target = 0;
			}
		}
		return done;
	}

	/**
	 * The back-fills that need the level: stamps the generation of a hall identified from
	 * the templates, records facility footprints and resolves each facility's source.
	 */
	public static List<String> migrateWorld(ServerLevel level, GuildHallData data, GuildHallData.Hall hall,
			@Nullable HallGeneration.Identified seen) {
		// Data migration runs first, so every plot is registered before the world back-fill reads
		// hall.plots.
		List<String> done = new ArrayList<>(migrateData(hall));
		// Generation 0 means the hall was never identified; once it is stamped, this branch does
		// not run again.
		if (hall.generation == 0 && seen != null) {
			hall.generation = seen.generation().version();
			hall.mainBox = seen.mainBox();
			hall.mainCorner = seen.corner();
			for (HallPlot plot : seen.builtIn()) {
				hall.builtIn.add(plot.id());
				GuildHallData.PlotState plotState = hall.plot(plot);
				// A plot that already has a level or is being raised keeps its state; only empty
				// ones become built-in level 1.
				if (plotState.level == 0 && !plotState.building()) {
					plotState.level = 1;
					plotState.version = HallPlot.TEMPLATE_VERSION;
					plotState.state = ConstructionState.COMPLETED;
					if (plot == HallPlot.GARDEN)
						// Regrowth counts from the hunts completed so far.
						hall.lastRegrowHunts = data.huntsCompleted;
				}
			}
			done.add("identified as " + seen.generation() + ", main piece "
					+ PlotFrame.describe(seen.mainBox()) + ", built in " + hall.builtIn);
		} else if (hall.mainCorner == null && seen != null
				&& seen.generation().version() == hall.generation) {
			// The generation is known but its main piece's corner was never stored.
			hall.mainCorner = seen.corner();
			done.add("main piece placed at " + seen.corner().toShortString());
		}
		// Footprints first, then the source, which is matched within the footprint.
		for (HallPlot plot : HallPlot.values()) {
			GuildHallData.PlotState plotState = hall.plots.get(plot.id());
			// Plots that are unregistered, unbuilt or reserved land have no footprint to record.
			if (plotState == null || plotState.level == 0 || !plot.isFacility()) {
				continue;
			}
			// A missing template returns null and leaves the box empty, so a later run tries
			// again.
			if (plotState.box == null) {
				BoundingBox box = recordedFootprint(level, hall, plot, plotState);
				if (box != null) {
					plotState.box = box;
					done.add(plot.id() + " level " + plotState.level + " stands in "
							+ PlotFrame.describe(box));
				}
			}
			// After a failed match sourceUnknown stops further attempts; plots being raised are
			// left until they finish.
			if (plotState.source == null && !plotState.sourceUnknown && !plotState.building()) {
				String found = resolveSource(level, hall, plot, plotState);
				if (found != null) {
					done.add(plot.id() + " " + found);
				}
			}
		}
		// The save is only marked dirty when something was filled, so runs with nothing to do do
		// not cause a write.
		if (!done.isEmpty()) {
			data.setDirty();
		}
		return done;
	}

	/** The facility box a plot state records, from the template its version names. */
	@Nullable
	static BoundingBox recordedFootprint(ServerLevel level, GuildHallData.Hall hall,
			HallPlot plot, GuildHallData.PlotState plotState) {
		// A saved level above the current count uses the top definition; level 0 gets null.
		HallPlot.Level definition = plot.level(Math.min(plotState.level, plot.maxLevel()));
		if (definition == null) {
			return null;
		}
		// A built-in level 1 always uses the current template; older versions used the legacy one.
		boolean builtInLevel = hall.isBuiltIn(plot) && plotState.level == 1;
		// The legacy template is used only for version 0 or 1, for a plot that is not built-in
		// level 1, and only when the level names one.
		ResourceLocation template = !builtInLevel && plotState.version <= 1
				&& definition.legacyTemplate() != null
						? definition.legacyTemplate()
						: definition.template();
		Vec3i size = level.getStructureManager().get(template).map(StructureTemplate::getSize).orElse(null);
		if (size == null) {
			WildHunt.LOGGER.warn("Guild Hall {}: the {} template {} is missing; its footprint stays unrecorded for now",
					hall.id, plot.id(), template);
			return null;
		}
		return PlotFrame.box(hall.anchor, hall.rotation, definition.offset(), plot.facing(), size);
	}

	/**
	 * Finds the template a facility was built from by matching each candidate against what
	 * stands. The confirmed candidate with the best agreement is recorded; if none confirms,
	 * the source is marked unknown. Returns null when there is no footprint or its ground is
	 * not loaded.
	 */
	@Nullable
	public static String resolveSource(ServerLevel level, GuildHallData.Hall hall,
			HallPlot plot, GuildHallData.PlotState plotState) {
		HallPlot.Level definition = plot.level(Math.min(plotState.level, plot.maxLevel()));
		BoundingBox box = plotState.box;
		// An unloaded footprint returns null without marking the source unknown, so the match is
		// tried again later.
		if (definition == null || box == null
				|| !level.hasChunksAt(box.minX(), box.minZ(), box.maxX(), box.maxZ())) {
			return null; // no footprint yet, or its ground is not loaded
		}
		// A built-in level 1 comes from the hall generation's template; any other level from its
		// own template, or the legacy one for old versions.
		List<PlotContent.Source> candidates = new ArrayList<>();
		// Combines the hall's rotation with the plot's facing; the built-in candidate below uses
		// hall.rotation alone.
		Rotation rotation = PlotFrame.placement(hall.rotation, plot.facing());
		if (hall.isBuiltIn(plot) && plotState.level == 1) {
			BlockPos corner = HallGeneration.mainCorner(hall);
			if (corner != null && hall.generation() != null) {
				candidates.add(new PlotContent.Source(hall.generation().template(), corner, hall.rotation));
			}
		} else {
			BlockPos corner = PlotFrame.toWorld(hall.anchor, hall.rotation, definition.offset());
			candidates.add(new PlotContent.Source(definition.template(), corner, rotation));
			if (plotState.version <= 1 && definition.legacyTemplate() != null) {
				candidates.add(new PlotContent.Source(definition.legacyTemplate(), corner, rotation));
			}
		}
		PlotContent.Source best = null;
		PlotContent.Match bestMatch = null;
		for (PlotContent.Source candidate : candidates) {
			// A built-in level is compared within its recorded box, others within the template's box.
			BoundingBox within = hall.isBuiltIn(plot) && plotState.level == 1 ? box
					: sourceBox(level, candidate);
			if (within == null) continue;
			Map<Long, Block> expected = PlotContent.expected(level, candidate, within);
			if (expected == null) continue;
			PlotContent.Match match = PlotContent.match(level, expected);
			// The score is same minus different, with a strict comparison, so a tie keeps the
			// earlier candidate (the current template before the legacy one).
			if (match.confirms()
					&& (bestMatch == null || match.same() - match.different()
							> bestMatch.same() - bestMatch.different())) {
				best = candidate;
				bestMatch = match;
			}
		}
		if (best == null) {
			// From now on migrateWorld skips this plot, because its sourceUnknown is set.
			plotState.sourceUnknown = true;
			WildHunt.LOGGER.warn("Guild Hall {}: the {} level {} matches none of the templates it could have "
					+ "been built from; a raise will replace only natural ground there", hall.id, plot.id(), plotState.level);
			return "source unknown: no template matches what stands";
		}
		plotState.source = best;
		plotState.sourceUnknown = false;
		// Built-in level 1 keeps its recorded box; others take the matched template's box.
		if (!hall.isBuiltIn(plot) || plotState.level != 1) {
			BoundingBox sourceBox = sourceBox(level, best);
			// If the matched template has gone missing, the box recorded earlier is kept.
			if (sourceBox != null) {
				plotState.box = sourceBox;
			}
		}
		return "built from " + best.template() + " (" + bestMatch.same() + " blocks agree, "
				+ bestMatch.different() + " differ)";
	}

	/** The template's world box at its source coordinates; null for a missing template. */
	@Nullable
	public static BoundingBox sourceBox(ServerLevel level, PlotContent.Source source) {
		return level.getStructureManager().get(source.template())
				.map(structure -> structure.getBoundingBox(
						new StructurePlaceSettings()
								.setRotation(source.rotation()), source.corner()))
				.orElse(null);
	}

}
