/*
 * Reload listener for the sockets json files, each a flat object of key to socket count. All files
 * are merged into one map, a later file overwriting a key an earlier one set, each count clamped
 * to 0..MAX_SOCKETS, and the result replaces the table in Sigils. What a key means is decided in
 * Sigils.socketCount.
 */
package com.zenvoza.wildhunt.sigil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvoza.wildhunt.WildHunt;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reads {@code data/<namespace>/sockets/*.json}, maps of item id or
 * {@code #weapon} / {@code #armor} / {@code #other_armor} to slot counts, and
 * hands the merge to {@link Sigils}. A bad file is logged and skipped.
 */
public class SocketTable extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final SocketTable INSTANCE = new SocketTable();

    private SocketTable() {
        super(GSON, "sockets");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager resourceManager, ProfilerFiller profiler) {
        var merged = new HashMap<String, Integer>();
        // merged is shared, so a file that fails on one key keeps the keys it had already put.
        files.forEach((id, json) -> {
            try {
                var o = json.getAsJsonObject();
                // Clamped to the range, e.g. 7 becomes 4 and -2 becomes 0.
                for (var key : o.keySet())
                    merged.put(key, Math.max(0, Math.min(Sigils.MAX_SOCKETS, o.get(key).getAsInt())));
            } catch (Exception e) {
                WildHunt.LOGGER.error("Bad socket table {}: {}", id, e.getMessage());
            }
        });
        // The logged size counts distinct keys after merging, not files.
        Sigils.setSockets(merged);
        WildHunt.LOGGER.info("Loaded socket counts for {} entries", merged.size());
    }
}
