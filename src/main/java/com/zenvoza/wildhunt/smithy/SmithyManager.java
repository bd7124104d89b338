/*
 * Datapack reload listener for JSON files in the "smithy" folder. Each reload parses every file
 * into a SmithyRecipe, logs and skips those that fail, sorts the rest by required rank and then by
 * id, and swaps in a new read-only map. INSTANCE is the one shared instance that get and all read
 * from.
 */
package com.zenvoza.wildhunt.smithy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.zenvoza.wildhunt.WildHunt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Loads datapack smithy recipes from {@code data/<ns>/smithy/*.json} (reloadable). */
public class SmithyManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final SmithyManager INSTANCE = new SmithyManager();

    /**
     * Empty until the first reload runs, so get returns null and all returns nothing before then.
     */
    private Map<ResourceLocation, SmithyRecipe> recipes = Collections.emptyMap();

    private SmithyManager() {
        super(GSON, "smithy");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<SmithyRecipe> loaded = new ArrayList<>();
        // Each file is parsed inside its own try, so one malformed recipe does not drop the
        // others.
        files.forEach((id, json) -> {
            try {
                loaded.add(SmithyRecipe.fromJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                WildHunt.LOGGER.error("Bad smithy recipe {}: {}", id, e.getMessage());
            }
        });
        // Example order: rank 1 "a:x", rank 1 "a:y", then rank 2 "a:a"; the id tie-break keeps the
        // order stable across reloads.
        loaded.sort(Comparator.comparingInt(SmithyRecipe::rankRequired)
                .thenComparing(r -> r.id().toString()));
        // A LinkedHashMap keeps the sorted order for all().
        Map<ResourceLocation, SmithyRecipe> map = new LinkedHashMap<>();
        loaded.forEach(r -> map.put(r.id(), r));
        // The whole map is replaced rather than edited, so a reader holds either the old map or
        // the new one.
        this.recipes = Collections.unmodifiableMap(map);
        WildHunt.LOGGER.info("Loaded {} smithy recipe(s)", recipes.size());
    }

    @Nullable
    public SmithyRecipe get(ResourceLocation id) {
        return recipes.get(id);
    }

    public Collection<SmithyRecipe> all() {
        // The view belongs to the map current at call time; a later reload swaps the map and
        // leaves an earlier view on the old recipes.
        return recipes.values();
    }
}
