// Stand-in for Minecraft 1.21.1: what a server loads before its levels: the data-driven registries and the dimensions the data packs name.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class WorldLoader {
    private WorldLoader() {
    }

    /** Damage types (vanilla ones, then data/<ns>/damage_type), configured features (the vanilla trees) and structures (none generate here). */
    public static RegistryAccess load(ResourceManager resources) {
        RegistryAccess.Writable access = new RegistryAccess.Writable();
        Registry<DamageType> damageTypes = access.add(new Registry<>(Registries.DAMAGE_TYPE));
        DamageTypes.bootstrap(damageTypes::register);
        DamageTypes.bootstrapTags((tag, key) -> damageTypes.bindTag(tag, key.location()));
        for (Map.Entry<ResourceLocation, JsonObject> e : json(resources, "damage_type").entrySet()) {
            JsonObject o = e.getValue();
            damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, e.getKey()),
                    new DamageType(o.get("message_id").getAsString(), o.get("exhaustion").getAsFloat()));
        }
        Registry<ConfiguredFeature<?, ?>> features = access.add(new Registry<>(Registries.CONFIGURED_FEATURE));
        TreeFeatures.bootstrap(features::register);
        access.add(new Registry<>(Registries.STRUCTURE));
        return access;
    }

    /** The overworld and every dimension under data/<ns>/dimension. */
    public static Set<ResourceKey<Level>> dimensions(ResourceManager resources) {
        Set<ResourceKey<Level>> out = new LinkedHashSet<>();
        out.add(Level.OVERWORLD);
        for (ResourceLocation id : json(resources, "dimension").keySet()) out.add(ResourceKey.create(Registries.DIMENSION, id));
        return out;
    }

    private static Map<ResourceLocation, JsonObject> json(ResourceManager resources, String folder) {
        Map<ResourceLocation, JsonObject> out = new java.util.LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : resources.listResources(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            try (Reader reader = e.getValue().openAsReader()) {
                out.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException ex) {
                throw new java.io.UncheckedIOException("Couldn't read " + e.getKey(), ex);
            }
        }
        return out;
    }
}
