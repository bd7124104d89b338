/*
 * Loads every JSON file under the hunts resource directory on each resource reload and parses each
 * into a HuntDefinition. It publishes them as one read-only map, ordered by required rank and then
 * stars. A single shared instance holds the current map. Lookups and iteration read whatever the
 * most recent reload installed, and the map is empty before the first reload.
 */
package com.zenvoza.wildhunt.hunt;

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

/** Reads data/&lt;ns&gt;/hunts/*.json on resource reload and keeps the definitions sorted by rank and stars. */
public class HuntManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final HuntManager INSTANCE = new HuntManager();

    /**
     * apply replaces this map as a whole rather than changing it, so readers see either the old
     * set or the new one.
     */
    private Map<ResourceLocation, HuntDefinition> hunts = Collections.emptyMap();

    private HuntManager() {
        super(GSON, "hunts");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, HuntDefinition> loaded = new LinkedHashMap<>();
        // A file that fails to parse is logged and skipped, and the other files still load.
        files.forEach((id, json) -> {
            try {
                loaded.put(id, HuntDefinition.fromJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                WildHunt.LOGGER.error("Bad hunt definition {}: {}", id, e.getMessage());
            }
        });

        List<HuntDefinition> sorted = new ArrayList<>(loaded.values());
        // List.sort is stable, so hunts with equal rank and stars keep the order the files were
        // iterated in. For example, (rank, stars) pairs (2,1), (1,3), (1,1) come out as (1,1),
        // (1,3), (2,1).
        sorted.sort(Comparator.comparingInt(HuntDefinition::rankRequired)
                .thenComparingInt(HuntDefinition::stars));
        Map<ResourceLocation, HuntDefinition> ordered = new LinkedHashMap<>();
        sorted.forEach(h -> ordered.put(h.id(), h));
        this.hunts = Collections.unmodifiableMap(ordered);
        WildHunt.LOGGER.info("Loaded {} hunt(s)", hunts.size());
    }

    @Nullable
    public HuntDefinition get(ResourceLocation id) {
        // Returns null for an id that the last reload did not load.
        return hunts.get(id);
    }

    public Collection<HuntDefinition> all() {
        return hunts.values();
    }
}
