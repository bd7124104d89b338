// Stand-in for Minecraft 1.21.1: the registries reloaded with the data packs; here the loot tables from data/<ns>/loot_table/**.json.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadableServerRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadableServerRegistries.class);
    private static final String FOLDER = "loot_table";

    public static class Holder {
        private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();

        /** Reads every loot table file; a file that fails to parse is logged and left out. */
        public Holder(ResourceManager resources) {
            // Here the Holder reads the loot table files from the resource manager itself, while
            // the game's Holder only wraps registries that the reload has already loaded.
            for (Map.Entry<ResourceLocation, Resource> e : resources.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
                String path = e.getKey().getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                        path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
                try (Reader reader = e.getValue().openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    lootTables.put(id, LootTable.fromJson(json));
                } catch (IOException | RuntimeException ex) {
                    LOGGER.error("Couldn't parse loot table {}", id, ex);
                }
            }
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }
    }
}
