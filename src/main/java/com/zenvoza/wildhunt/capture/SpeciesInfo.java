package com.zenvoza.wildhunt.capture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Static reference data on the species. */
public final class SpeciesInfo {

    /** Tier per species. */
    private static final Map<String, Integer> TIER = Map.of(
            "ashfang", 1, "skarn", 2, "vorrath", 2, "kharzul", 3, "maegroth", 4);

    /** Item-path fragments that mark gear, not a material. */
    private static final String[] NOT_MATERIAL = {"helm", "mail", "greaves", "boots", "spawn_egg"};

    private SpeciesInfo() { }

    /** Tier of a species; 2 for a species not in {@link #TIER}. */
    public static int tier(ResourceLocation species) { return TIER.getOrDefault(species.getPath(), 2); }

    /**
     * The highest species tier a habitat of this level may hold — 0 below level 1,
     * 2 through level 3, 4 from level 4.
     */
    public static int maxTierFor(int habitatLevel) {
        // For example, level 1 gives 2, level 3 gives 2 and level 5 gives 4.
        return habitatLevel <= 0 ? 0 : habitatLevel >= 4 ? 4 : 2;
    }

    public static List<String> species() {
        // A species listed here but missing from TIER falls back to tier 2.
        return List.of("ashfang", "skarn", "vorrath", "kharzul", "maegroth");
    }

    /** The names of every {@code <species>_*} item that isn't gear. */
    public static List<String> materials(ResourceLocation species) {
        List<String> out = new ArrayList<>();
        String prefix = species.getPath() + "_";
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Only items in the wildhunt namespace count.
            if (!"wildhunt".equals(id.getNamespace()) || !id.getPath().startsWith(prefix)) continue;
            boolean gear = false;
            // This is a substring match, so a marker anywhere in the path marks the item as gear.
            for (String marker : NOT_MATERIAL) if (id.getPath().contains(marker)) { gear = true; break; }
            // The result holds display names, not ids, in registry iteration order.
            if (!gear) out.add(item.getDescription().getString());
        }
        return out;
    }
}
