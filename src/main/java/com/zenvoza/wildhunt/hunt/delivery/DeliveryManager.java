/*
 * Acts as a datapack reload listener for the deliveries folder. On each reload it parses every
 * JSON file with DeliveryDefinition.fromJson, logs and skips any file that throws, and swaps in a
 * read-only map ordered by rank required and then by reward rank points. A single shared INSTANCE
 * serves lookups through get and all, and both return nothing until the first reload has applied.
 */
package com.zenvoza.wildhunt.hunt.delivery;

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

/**
 * Reads every delivery definition from the datapacks' {@code deliveries} folder.
 * Sorted on apply by rank requirement, then by reward rank points.
 */
public class DeliveryManager extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();

    public static final DeliveryManager INSTANCE = new DeliveryManager();

    /**
     * The map is replaced as a whole on each apply rather than edited in place.
     */
    private Map<ResourceLocation, DeliveryDefinition> deliveries = Collections.emptyMap();

    private DeliveryManager() {
        super(GSON, "deliveries");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        Map<ResourceLocation, DeliveryDefinition> loaded = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                // getAsJsonObject throws for a file that is not a JSON object, and that error is
                // caught and logged the same way as a bad definition.
                loaded.put(id, DeliveryDefinition.fromJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                WildHunt.LOGGER.error("Bad delivery definition {}: {}", id, e.getMessage());
            }
        });
        List<DeliveryDefinition> sorted = new ArrayList<>(loaded.values());
        // List.sort is stable, so deliveries with equal rank and equal reward points keep the
        // order in which the files were loaded.
        sorted.sort(Comparator.comparingInt(DeliveryDefinition::rankRequired)
                .thenComparingInt(DeliveryDefinition::rewardRankPoints));
        Map<ResourceLocation, DeliveryDefinition> ordered = new LinkedHashMap<>();
        // The map is keyed by the record's id, which fromJson copies from the file id, so the keys
        // match the ones that were loaded.
        sorted.forEach(d -> ordered.put(d.id(), d));
        deliveries = Collections.unmodifiableMap(ordered);
        WildHunt.LOGGER.info("Loaded {} delivery order(s)", deliveries.size());
    }

    @Nullable
    public DeliveryDefinition get(ResourceLocation id) {
        // Returns null for an id that no loaded file defined.
        return deliveries.get(id);
    }

    public Collection<DeliveryDefinition> all() {
        // Returns the values in the sorted order set by apply.
        return deliveries.values();
    }
}
