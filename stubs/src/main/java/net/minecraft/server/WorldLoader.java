// Stand-in for Minecraft 1.21.1: what a server loads before its levels: the data-driven registries and the dimensions the data packs name.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class WorldLoader {
    private WorldLoader() {
    }

    /** Damage types (vanilla ones, then data/<ns>/damage_type, with the tags under data/<ns>/tags/damage_type), configured features (the vanilla trees) and structures (none generate here). */
    public static RegistryAccess load(ResourceManager resources) {
        // The registries are filled at once and returned here, while the game's WorldLoader.load
        // works asynchronously from a whole load config and returns a future.
        RegistryAccess.Writable access = new RegistryAccess.Writable();
        Registry<DamageType> damageTypes = access.add(new Registry<>(Registries.DAMAGE_TYPE));
        // The vanilla damage types come from code here, while the game reads them from its
        // built-in data pack like any other data-driven entry.
        DamageTypes.bootstrap(damageTypes::register);
        DamageTypes.bootstrapTags((tag, key) -> damageTypes.bindTag(tag, key.location()));
        for (Map.Entry<ResourceLocation, JsonObject> e : json(resources, "damage_type").entrySet()) {
            JsonObject o = e.getValue();
            damageTypes.register(ResourceKey.create(Registries.DAMAGE_TYPE, e.getKey()),
                    new DamageType(o.get("message_id").getAsString(), o.get("exhaustion").getAsFloat()));
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : json(resources, "tags/damage_type").entrySet()) {
            TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, e.getKey());
            for (JsonElement member : e.getValue().getAsJsonArray("values")) damageTypes.bindTag(tag, ResourceLocation.parse(member.getAsString()));
        }
        Registry<ConfiguredFeature<?, ?>> features = access.add(new Registry<>(Registries.CONFIGURED_FEATURE));
        // Only the vanilla tree features are registered, unlike the game, which loads every
        // configured feature the data packs define.
        TreeFeatures.bootstrap(features::register);
        // The structure registry stays empty, so no structure exists here, unlike the game, whose
        // data packs fill it.
        access.add(new Registry<>(Registries.STRUCTURE));
        return access;
    }

    /** A level to make: its dimension and the flat layers of block its chunks are generated with, bottom up. */
    public record Dimension(ResourceKey<Level> key, List<BlockState> layers) {}

    /**
     * The overworld (plain flat ground: bedrock, stone, three dirt and grass on top at y 63) and every dimension under
     * data/<ns>/dimension (a flat generator's "layers": [{"block", "height"}], none for a void one).
     */
    public static List<Dimension> dimensions(ResourceManager resources) {
        List<Dimension> out = new ArrayList<>();
        // The overworld here is flat ground, unlike the game's noise-generated terrain.
        out.add(new Dimension(Level.OVERWORLD, overworldLayers()));
        for (Map.Entry<ResourceLocation, JsonObject> e : json(resources, "dimension").entrySet()) {
            out.add(new Dimension(ResourceKey.create(Registries.DIMENSION, e.getKey()), flatLayers(e.getValue())));
        }
        return out;
    }

    private static List<BlockState> overworldLayers() {
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.BEDROCK.defaultBlockState());
        for (int y = -63; y < 60; y++) layers.add(Blocks.STONE.defaultBlockState());
        for (int i = 0; i < 3; i++) layers.add(Blocks.DIRT.defaultBlockState());
        layers.add(Blocks.GRASS_BLOCK.defaultBlockState());
        return layers;
    }

    private static List<BlockState> flatLayers(JsonObject dimension) {
        List<BlockState> layers = new ArrayList<>();
        JsonObject generator = dimension.getAsJsonObject("generator");
        // A dimension without a minecraft:flat generator gets no layers and so stays empty, where
        // the game would generate terrain with that generator.
        if (generator == null || !"minecraft:flat".equals(generator.get("type").getAsString())) return layers;
        for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) {
            JsonObject o = layer.getAsJsonObject();
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(o.get("block").getAsString())).defaultBlockState();
            for (int i = 0; i < o.get("height").getAsInt(); i++) layers.add(state);
        }
        return layers;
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
