/*
 * Reload listener that turns each sigils json file into a SigilDefinition keyed by its resource
 * id, collects the ones that parse and replaces the whole Sigils definition table in one call. A
 * file that throws is logged and left out.
 */
package com.zenvoza.wildhunt.sigil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.zenvoza.wildhunt.WildHunt;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads {@code data/<namespace>/sigils/*.json} and registers them with
 * {@link Sigils}. One bad file is logged and skipped instead of failing the
 * whole datapack reload.
 */
public class SigilManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final SigilManager INSTANCE = new SigilManager();

    private SigilManager() {
        super(GSON, "sigils");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        var loaded = new LinkedHashMap<ResourceLocation, SigilDefinition>();
        files.forEach((id, json) -> {
            try {
                // Throws when the file isn't a json object, or when fromJson meets an unknown
                // trait key or a colour that isn't hex; the catch keeps the other files loading.
                loaded.put(id, SigilDefinition.fromJson(id, json.getAsJsonObject()));
            } catch (Exception e) {
                WildHunt.LOGGER.error("Bad sigil {}: {}", id, e.getMessage());
            }
        });
        // Replaces rather than merges, so a sigil whose file was removed or failed is gone, and
        // stones carrying its id resolve to null in Sigils.of.
        Sigils.setDefinitions(loaded);
        WildHunt.LOGGER.info("Loaded {} sigil(s)", loaded.size());
    }
}
