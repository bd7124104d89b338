/*
 * Holds the current story content and rebuilds it whenever its three reload listeners run. Each
 * apply parses its directory's files, logs and skips any that fail, then swaps in a new
 * unmodifiable collection. The static getters read those collections, so callers see empty results
 * until the first reload and the new data after each later one.
 */
package com.zenvoza.wildhunt.story;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.zenvoza.wildhunt.WildHunt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * Loads story content from datapacks ({@code data/<ns>/story/chapters.json},
 * {@code dialogue/*.json}, {@code cutscene/*.json}) with standard reload
 * listeners.
 */
public final class StoryManager {
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Reads every file under the "story" directory but uses only ones whose path is exactly
     * "chapters", from any namespace.
     */
    public static final SimpleJsonResourceReloadListener CHAPTERS =
            new SimpleJsonResourceReloadListener(GSON, "story") {
                @Override
                protected void apply(Map<ResourceLocation, JsonElement> files,
                                     ResourceManager manager, ProfilerFiller profiler) {
                    // Each chapters file that parses replaces loaded, so if several namespaces
                    // provide one, only the last parsed survives. A file that fails leaves the
                    // earlier value in place.
                    List<StoryData.Chapter> loaded = Collections.emptyList();
                    for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
                        if (!entry.getKey().getPath().equals("chapters")) {
                            continue;
                        }
                        try {
                            loaded = StoryData.parseChapters(entry.getValue().getAsJsonObject());
                        } catch (Exception e) {
                            WildHunt.LOGGER.error("Bad story chapters {}: {}", entry.getKey(), e.getMessage());
                        }
                    }
                    // Assigned even when no file matched, so removing the file clears the chapters
                    // on the next reload.
                    StoryManager.chapters = Collections.unmodifiableList(loaded);
                    WildHunt.LOGGER.info("Loaded {} story chapter(s)", StoryManager.chapters.size());
                }
            };

    public static final SimpleJsonResourceReloadListener DIALOGUES =
            new SimpleJsonResourceReloadListener(GSON, "dialogue") {
                @Override
                protected void apply(Map<ResourceLocation, JsonElement> files,
                                     ResourceManager manager, ProfilerFiller profiler) {
                    Map<ResourceLocation, StoryData.Dialogue> loaded = new LinkedHashMap<>();
                    // The file id becomes the dialogue id, such as ns:intro for
                    // dialogue/intro.json, and a bad file is logged and left out.
                    files.forEach((id, json) -> {
                        try {
                            loaded.put(id, StoryData.parseDialogue(id, json.getAsJsonObject()));
                        } catch (Exception e) {
                            WildHunt.LOGGER.error("Bad dialogue {}: {}", id, e.getMessage());
                        }
                    });
                    StoryManager.dialogues = Collections.unmodifiableMap(loaded);
                    WildHunt.LOGGER.info("Loaded {} dialogue(s)", StoryManager.dialogues.size());
                }
            };

    public static final SimpleJsonResourceReloadListener CUTSCENES =
            new SimpleJsonResourceReloadListener(GSON, "cutscene") {
                @Override
                protected void apply(Map<ResourceLocation, JsonElement> files,
                                     ResourceManager manager, ProfilerFiller profiler) {
                    // Same pattern as dialogues: a bad cutscene file is logged with its message
                    // and dropped while the others still load.
                    Map<ResourceLocation, StoryData.Cutscene> loaded = new LinkedHashMap<>();
                    files.forEach((id, json) -> {
                        try {
                            loaded.put(id, StoryData.parseCutscene(id, json.getAsJsonObject()));
                        } catch (Exception e) {
                            WildHunt.LOGGER.error("Bad cutscene {}: {}", id, e.getMessage());
                        }
                    });
                    StoryManager.cutscenes = Collections.unmodifiableMap(loaded);
                    WildHunt.LOGGER.info("Loaded {} cutscene(s)", StoryManager.cutscenes.size());
                }
            };

    /**
     * These start empty, so lookups before the first reload return nothing instead of failing. The
     * listeners assign them only when apply runs, after class initialization.
     */
    private static List<StoryData.Chapter> chapters = Collections.emptyList();
    private static Map<ResourceLocation, StoryData.Dialogue> dialogues = Collections.emptyMap();
    private static Map<ResourceLocation, StoryData.Cutscene> cutscenes = Collections.emptyMap();

    private StoryManager() {}

    public static List<StoryData.Chapter> chapters() {
        return chapters;
    }

    @Nullable
    public static StoryData.Chapter chapter(int index) {
        // Out-of-range indices, including the -1 from chapterOfHunt, give null rather than
        // throwing.
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    @Nullable
    public static StoryData.Dialogue dialogue(ResourceLocation id) {
        return dialogues.get(id);
    }

    @Nullable
    public static StoryData.Cutscene cutscene(ResourceLocation id) {
        return cutscenes.get(id);
    }

    /** Index of the chapter containing the given hunt step, or -1. */
    public static int chapterOfHunt(ResourceLocation huntId) {
        // Scans chapters in order and returns the first chapter with a matching hunt step. A
        // hunt-type step without a hunt id never matches, because huntId.equals(null) is false.
        for (int i = 0; i < chapters.size(); i++) {
            for (StoryData.Step s : chapters.get(i).steps()) {
                if (s.isHunt() && huntId.equals(s.hunt())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
