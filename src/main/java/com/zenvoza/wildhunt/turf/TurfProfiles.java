package com.zenvoza.wildhunt.turf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvoza.wildhunt.WildHunt;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Per-entity-type parameters for the territory system, read from the
 * {@code turf} data directory and keyed by entity type id.
 *
 * <p>Every field is optional; missing values fall back to defaults.</p>
 */
public final class TurfProfiles extends SimpleJsonResourceReloadListener {

	/** Unknown trait names are ignored on parse. */
	public enum Trait {
		TERRITORIAL, AGGRESSIVE, APEX, ELEMENTAL, BURROWER, FLYER,
		HEAVY, FAST, ARMORED, PACK, CAUTIOUS;

		@Nullable
		static Trait parse(String id) {
			try {
				// Locale.ROOT keeps upper-casing independent of the server's locale.
				return Trait.valueOf(id.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}

	/**
	 * @param traits        what this creature is.
	 * @param radius        territory radius.
	 * @param challenge     decides who intimidates first in a face-off.
	 * @param prefers       traits of creatures it is drawn to.
	 * @param power         multiplier on the momentum its hits earn.
	 * @param edge          extra momentum share against opponents with the given traits.
	 * @param yieldAt       momentum lead against it at which it gives up.
	 * @param intruderStars intruder rating.
	 */
	public record Profile(
		Set<Trait> traits,
		double radius,
		float challenge,
		Set<Trait> prefers,
		float power,
		Map<Trait, Float> edge,
		float yieldAt,
		int intruderStars) {

		/** True if {@code other} has any of the traits this creature prefers. */
		public boolean drawnTo(Profile other) {
			// An empty prefers set is never drawn to anything.
			for (Trait t : prefers) if (other.traits.contains(t)) return true;
			return false;
		}

		/** The momentum bonus this creature gets when it lands a hit on {@code other}. */
		public float edgeOver(Profile other) {
			float total = 0;
			// Edges for every matching trait add up. For example, edge {heavy: 0.2, armored: 0.1}
			// against a heavy, armored target gives 0.3, plus 0.1 if this is an apex and the
			// target is not.
			for (var e : edge.entrySet()) if (other.traits.contains(e.getKey())) total += e.getValue();
			// An apex gets a small bonus against anything that is not one.
			if (traits.contains(Trait.APEX) && !other.traits.contains(Trait.APEX)) total += 0.1f;
			return total;
		}

		/** Cautious species give up sooner than their configured point. */
		public float yields() {
			// For example, the default 12 becomes 8.4 for a cautious creature.
			return traits.contains(Trait.CAUTIOUS) ? yieldAt * 0.7f : yieldAt;
		}
	}

	private static final Gson GSON = new GsonBuilder().create();
	public static final TurfProfiles INSTANCE = new TurfProfiles();

	private static Map<ResourceLocation, Profile> profiles = Map.of();

	private TurfProfiles() {
		super(GSON, "turf");
	}

	@Override
	protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler) {
		Map<ResourceLocation, Profile> loaded = new HashMap<>();
		for (var entry : files.entrySet()) {
			try {
				JsonObject json = GsonHelper.convertToJsonObject(entry.getValue(), "turf profile");
				Set<Trait> traits = traits(json, "traits");
				Map<Trait, Float> edges = new HashMap<>();
				if (json.has("edge")) {
					for (var e : GsonHelper.getAsJsonObject(json, "edge").entrySet()) {
						Trait t = Trait.parse(e.getKey());
						// An unknown trait key is skipped. A non-numeric value throws and drops
						// the whole file.
						if (t != null) edges.put(t, e.getValue().getAsFloat());
					}
				}
				loaded.put(entry.getKey(), new Profile(
					traits,
					GsonHelper.getAsDouble(json, "radius", 26),
					GsonHelper.getAsFloat(json, "challenge", 0.5f),
					traits(json, "prefers"),
					GsonHelper.getAsFloat(json, "power", 1.0f),
					edges,
					GsonHelper.getAsFloat(json, "yield_at", 12),
					GsonHelper.getAsInt(json, "intruder_stars", 0)
				));
			} catch (RuntimeException e) {
				WildHunt.LOGGER.error("Bad turf profile {}: {}", entry.getKey(), e.getMessage());
			}
		}
		// This replaces the map as a whole, so profiles from an earlier load are not kept.
		profiles = loaded;
		WildHunt.LOGGER.info("Loaded {} turf profile(s)", loaded.size());
	}

	private static Set<Trait> traits(JsonObject json, String key) {
		Set<Trait> out = EnumSet.noneOf(Trait.class);
		if (!json.has(key)) return out;
		for (JsonElement e : GsonHelper.getAsJsonArray(json, key)) {
			Trait t = Trait.parse(e.getAsString());
			if (t != null) out.add(t);
		}
		return out;
	}

	/** The profile for this entity's type, or {@code null} if it has none. */
	@Nullable
	public static Profile of(Entity entity) {
		// Keyed by entity type id, matching the namespace and path of the JSON file under turf.
		return profiles.get(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
	}

	public static Map<ResourceLocation, Profile> all() {
		return profiles;
	}
}
