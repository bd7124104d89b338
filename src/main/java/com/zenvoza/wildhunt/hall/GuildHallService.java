package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.hub.GuildHub;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.smithy.SmithyService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

import org.jetbrains.annotations.Nullable;

/**
 * Finds Guild Halls in the world and raises the levels of their facility plots.
 */
public final class GuildHallService {
	/** The generated Guild Hall structure. */
	public static final ResourceKey<Structure> HALL =
			ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("wildhunt", "guild_hall"));

	/**
	 * Tags returned by state(). The hub tag wins before any hall lookup, so a hub level never
	 * creates or migrates a hall record.
	 */
	public static final String STATE_OK = "ok";
	public static final String STATE_NONE = "none";
	public static final String STATE_HUB = "hub";

	private GuildHallService() {
	}

	/**
	 * A generated hall found in the world: its anchor, its rotation and what
	 * the generation identified there.
	 */
	public record Site(ServerLevel level, BlockPos anchor, Rotation rotation, HallGeneration.Identified seen) {
	}

	/**
	 * The generated hall covering this position, with the placement read from
	 * its structure piece.
	 */
	@Nullable
	public static Site siteAt(ServerLevel level, BlockPos pos) {
		// A world without the guild_hall structure registered yields no site rather than an error.
		var structure = level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(HALL);
		if (structure == null) {
			return null;
		}
		var start = level.structureManager().getStructureAt(pos, structure);
		if (!start.isValid()) {
			return null;
		}
		// Only the first pool piece is examined. If it is not identified as a hall, the lookup
		// ends with null and later pieces are not tried.
		for (StructurePiece piece : start.getPieces()) {
			if (piece instanceof PoolElementStructurePiece pool) {
				var seen = HallGeneration.identify(pool);
				return seen == null ? null
						: new Site(level, seen.anchor(), pool.getRotation(), seen);
			}
		}
		return null;
	}

	/**
	 * The persisted hall covering this position, migrated in place. Where no
	 * record covers it, one is created from a generated hall found there.
	 */
	@Nullable
	public static GuildHallData.Hall hallAt(ServerLevel level, BlockPos pos) {
		var data = GuildHallData.get(level.getServer());
		var hall = data.hallContaining(level.dimension(), pos);
		if (hall != null) {
			// Only a generation-0 record is compared with the generated structure,
			// and only when both share the same anchor.
			var site = hall.generation == 0 ? siteAt(level, pos) : null;
			report(hall, HallMigrations.migrateWorld(level, data, hall,
					site != null && site.anchor().equals(hall.anchor) ? site.seen() : null));
			return hall;
		}
		// No record covers the position, so a generated hall found here gets a new record through
		// hallAt(Site).
		var site = siteAt(level, pos);
		return site == null ? null : hallAt(site);
	}

	/** The hall a generated site records, created and repaired from what stands there. */
	public static GuildHallData.Hall hallAt(Site site) {
		var data = GuildHallData.get(site.level.getServer());
		// Records are keyed by dimension and anchor. Repeated calls for the same site return the
		// same record.
		var hall = data.getOrCreate(site.level.dimension(), site.anchor, site.rotation);
		report(hall, HallMigrations.migrateWorld(site.level, data, hall, site.seen));
		return hall;
	}

	private static void report(GuildHallData.Hall hall, List<String> changes) {
		if (!changes.isEmpty()) {
			WildHunt.LOGGER.info("Guild Hall {} at {} {}: {}",
					hall.id, hall.dimension.location(), hall.anchor, changes);
		}
	}

	/** The GUI state tag for the hall the player stands in. */
	public static String state(ServerPlayer player) {
		if (GuildHub.isHub(player.level())) {
			return STATE_HUB;
		}
		// Looking up the hall may create or migrate a record and log the changes, so asking for
		// the state is not free of side effects.
		return hallAt(player.serverLevel(), player.blockPosition()) == null ? STATE_NONE : STATE_OK;
	}

	/** {@code id|level|max|state|target} per facility plot; unbuilt values where there is no hall. */
	public static List<String> plotLines(ServerPlayer player) {
		List<String> out = new ArrayList<>();
		var hall = GuildHub.isHub(player.level()) ? null
				: hallAt(player.serverLevel(), player.blockPosition());
		for (HallPlot plot : HallPlot.values()) {
			if (!plot.isFacility()) {
				continue;
			}
			// A plot with no record reports the same unbuilt values as a missing hall: level 0,
			// COMPLETED, target 0.
			var state = hall == null ? null : hall.plots.get(plot.id());
			int level = state == null ? 0 : state.level;
			String conflict = state == null ? ConstructionState.COMPLETED.name() : state.state.name();
			int target = state == null ? 0 : state.target;
			out.add(plot.id() + "|" + level + "|" + plot.maxLevel() + "|" + conflict + "|" + target);
		}
		return out;
	}

	/**
	 * Pay for and erect the next level of a plot.
	 *
	 * @param expectedLevel the level the open menu showed, or {@code -1}. When
	 *                      the plot has since changed level, the screen is
	 *                      reopened instead of paying.
	 */
	public static void build(ServerPlayer player, String plotId, int expectedLevel) {
		HallPlot plot = HallPlot.byId(plotId);
		if (plot == null || !plot.isFacility()) {
			return;
		}
		if (GuildHub.isHub(player.level())) {
			fail(player, "hall.wildhunt.state.hub");
			return;
		}
		ServerLevel level = player.serverLevel();
		var hall = hallAt(level, player.blockPosition());
		if (hall == null) {
			fail(player, "hall.wildhunt.state.none");
			return;
		}
		GuildHallData data = GuildHallData.get(player.server);
		var state = hall.plot(plot);
		Component name = Component.translatable(plot.translationKey());
		// One construction per plot at a time.
		if (state.building()) {
			fail(player, "hall.wildhunt.building", name);
			return;
		}
		// A negative expectedLevel skips this stale-menu check.
		if (expectedLevel >= 0 && state.level != expectedLevel) {
			HuntService.openGuildScreen(player);
			return;
		}
		int next = state.level + 1;
		HallPlot.Level def = plot.level(next);
		if (def == null) {
			fail(player, "hall.wildhunt.already", name);
			return;
		}

		// Rank, items and coins are all checked before anything is taken, so a failed check leaves
		// the inventory untouched.
		if (HuntService.state(player).getRank() < def.rankRequired()) {
			fail(player, "hall.wildhunt.rank", def.rankRequired());
			return;
		}
		Inventory inv = player.getInventory();
		for (HallPlot.Cost cost : def.costs()) {
			// An item id that is not registered counts as missing, so such a level can never be
			// paid for.
			var resolved = BuiltInRegistries.ITEM.getOptional(cost.item()).orElse(null);
			if (resolved == null || SmithyService.count(inv, resolved) < cost.count()) {
				fail(player, "hall.wildhunt.missing");
				return;
			}
		}
		if (def.coins() > 0 && SmithyService.count(inv, ModItems.GUILD_COIN.get()) < def.coins()) {
			fail(player, "hall.wildhunt.coins", def.coins());
			return;
		}

		// Planning may resolve and store a plot's source and footprint, so the data is marked
		// dirty even when the plan is refused.
		HallBuilder.Planned planned = HallBuilder.plan(level, hall, plot, next);
		data.setDirty();
		if (planned.plan() == null) {
			block(data, hall, plot, state, planned.refusal(), null);
			fail(player, "hall.wildhunt.failed");
			return;
		}
		// This survey reports where the plot is blocked before any cost is taken. execute()
		// surveys again before placing.
		PlotSurvey.Result survey = HallBuilder.survey(level, planned.plan());
		if (!survey.clear()) {
			block(data, hall, plot, state, survey.reason(), survey.at());
			fail(player, "hall.wildhunt.blocked", name, survey.reason(),
					survey.at() == null ? "" : " (" + survey.at().toShortString() + ")");
			return;
		}

		for (HallPlot.Cost cost : def.costs()) {
			// Each item was resolved in the check above, so this lookup finds it.
			SmithyService.take(inv, BuiltInRegistries.ITEM.getOptional(cost.item()).orElseThrow(), cost.count());
		}
		if (def.coins() > 0) {
			SmithyService.take(inv, ModItems.GUILD_COIN.get(), def.coins());
		}
		// Flag the construction before anything in the world is touched.
		int was = state.level;
		state.state = ConstructionState.BUILDING;
		state.target = next;
		state.startedAt = level.getGameTime();
		data.setDirty();
		HallBuilder.Outcome outcome;
		try {
			outcome = HallBuilder.execute(level, hall, planned.plan());
		} catch (RuntimeException e) {
			WildHunt.LOGGER.error("Guild Hall {}: building the {} level {} failed",
					hall.id, plot.id(), next, e);
			outcome = new HallBuilder.Outcome(HallBuilder.Result.FAILED, "an error", null, null);
		}
		// BLOCKED and FAILED are both rolled back, and the player is refunded the full costs of
		// the level.
		if (outcome.result() != HallBuilder.Result.PLACED) {
			// Roll the record back, note why, and return the costs.
			state.state = ConstructionState.COMPLETED;
			state.target = 0;
			state.level = was;
			block(data, hall, plot, state, outcome.reason(), outcome.at());
			refund(player, def);
			fail(player, "hall.wildhunt.failed");
			return;
		}
		state.level = next;
		state.target = 0;
		// Version 3 marks a record written with a box and a source by this path.
		state.version = 3;
		state.box = outcome.box();
		state.source = outcome.source();
		state.sourceUnknown = false;
		state.blocked = "";
		state.blockedAt = null;
		state.state = ConstructionState.COMPLETED;
		data.setDirty();
		// Announced to every player within 96 blocks.
		level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0f, 0.8f);
		Component news = Component.translatable(was == 0 ? "hall.wildhunt.built" : "hall.wildhunt.raised",
				player.getName(), name, next).withStyle(ChatFormatting.GOLD);
		for (ServerPlayer other : level.players()) {
			// Only players in the same level and strictly closer than 96 blocks are told; 96 * 96
			// = 9216 squared distance.
			if (other.distanceToSqr(player) < 96 * 96) {
				other.sendSystemMessage(news);
			}
		}
		HuntService.openGuildScreen(player);
	}

	private static void block(GuildHallData data, GuildHallData.Hall hall, HallPlot plot,
			GuildHallData.PlotState state, String reason, @Nullable BlockPos at) {
		// An empty reason is stored as "refused", so a blocked plot always has a non-empty reason.
		state.blocked = reason.isEmpty() ? "refused" : reason;
		state.blockedAt = at;
		data.setDirty();
		WildHunt.LOGGER.info("Guild Hall {}: the {} is blocked: {}{}",
				hall.id, plot.id(), state.blocked,
				at == null ? "" : " at " + at.toShortString());
	}

	/**
	 * Places the current level of a built facility again, at no cost. A plot
	 * never built is declined with a reason.
	 */
	public static com.zenvoza.wildhunt.hall.HallBuilder.Outcome rebuild(ServerPlayer player, String plotId) {
		HallPlot plot = HallPlot.byId(plotId);
		var hall = GuildHub.isHub(player.level()) ? null
				: hallAt(player.serverLevel(), player.blockPosition());
		// A null plot, no hall, a hub level or an unbuilt plot all decline with the raw plotId in
		// the message.
		if (plot == null || hall == null || hall.level(plot) == 0) {
			return new HallBuilder.Outcome(HallBuilder.Result.FAILED,
					"no built " + plotId + " at a Guild Hall here", null, null);
		}
		var state = hall.plot(plot);
		// Rebuild places the current level again. It takes no cost, sets no BUILDING flag, and
		// lets exceptions from execute() propagate.
		var planned = HallBuilder.plan(player.serverLevel(), hall, plot, state.level);
		if (planned.plan() == null) {
			return new HallBuilder.Outcome(HallBuilder.Result.FAILED, planned.refusal(), null, null);
		}
		var outcome = HallBuilder.execute(player.serverLevel(), hall, planned.plan());
		// A blocked or failed rebuild leaves the record as it was, with no blocked reason stored.
		if (outcome.result() == HallBuilder.Result.PLACED) {
			state.box = outcome.box();
			state.source = outcome.source();
			state.sourceUnknown = false;
			state.version = 3;
			state.blocked = "";
			state.blockedAt = null;
			GuildHallData.get(player.server).setDirty();
		}
		return outcome;
	}

	private static void refund(ServerPlayer player, HallPlot.Level def) {
		for (var cost : def.costs()) {
			// Items whose ids are no longer registered are skipped, not refunded.
			BuiltInRegistries.ITEM.getOptional(cost.item()).ifPresent(item ->
					HuntService.giveOrDrop(player, new ItemStack(item, cost.count())));
		}
		if (def.coins() > 0) {
			HuntService.giveOrDrop(player, new ItemStack(ModItems.GUILD_COIN.get(), def.coins()));
		}
	}

	private static void fail(ServerPlayer player, String key, Object... args) {
		// Every failure reopens the guild screen after the red message.
		player.sendSystemMessage(Component.translatable(key, args).withStyle(ChatFormatting.RED));
		HuntService.openGuildScreen(player);
	}
}
