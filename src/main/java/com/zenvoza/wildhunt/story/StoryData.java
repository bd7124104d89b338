/*
 * Turns datapack JSON into records for story chapters, dialogue graphs and cutscenes, and writes
 * cutscene shots to a network buffer. Each parse method walks one JSON document and reads required
 * keys through GsonHelper, which throws when one is missing. Optional keys are filled with
 * defaults, so a caller must catch failures per file. Dialogue nodes refer to each other only by
 * name, through Choice.next and Dialogue.start, and those names are not checked against the node
 * map here.
 */
package com.zenvoza.wildhunt.story;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/** Parsed story definitions (chapters, dialogue graphs, cutscenes). */
public final class StoryData {
    private StoryData() {}

    /**
     * Each of dialogue, hunt and delivery is null when its key is absent from the JSON, and npc
     * defaults to an empty string.
     */
    public record Step(String type, String npc, ResourceLocation dialogue,
                       ResourceLocation hunt, ResourceLocation delivery) {
        /**
         * The type checks are exact, case-sensitive string matches, so a type such as "Talk" makes
         * all three return false.
         */
        public boolean isTalk() {
            return "talk".equals(type);
        }

        public boolean isHunt() {
            return "hunt".equals(type);
        }

        public boolean isDeliver() {
            return "deliver".equals(type);
        }
    }

    public record Chapter(String id, String titleKey, List<Step> steps) {}

    /**
     * Chapters keep file order and need "id", "title" and a "steps" array, and each step needs
     * "type". Nothing here catches, so one bad entry throws and loses the whole file.
     */
    public static List<Chapter> parseChapters(JsonObject json) {
        List<Chapter> out = new ArrayList<>();
        for (JsonElement e : GsonHelper.getAsJsonArray(json, "chapters")) {
            JsonObject c = e.getAsJsonObject();
            List<Step> steps = new ArrayList<>();
            for (JsonElement se : GsonHelper.getAsJsonArray(c, "steps")) {
                JsonObject s = se.getAsJsonObject();
                String type = GsonHelper.getAsString(s, "type");
                // An id is parsed only when its key is present, so a missing key yields null while
                // a malformed id string throws.
                steps.add(new Step(
                        type,
                        GsonHelper.getAsString(s, "npc", ""),
                        s.has("dialogue") ? ResourceLocation.parse(GsonHelper.getAsString(s, "dialogue")) : null,
                        s.has("hunt") ? ResourceLocation.parse(GsonHelper.getAsString(s, "hunt")) : null,
                        s.has("delivery") ? ResourceLocation.parse(GsonHelper.getAsString(s, "delivery")) : null));
            }
            out.add(new Chapter(GsonHelper.getAsString(c, "id"),
                    GsonHelper.getAsString(c, "title"), steps));
        }
        return out;
    }

    public record Choice(String textKey, String next, List<String> actions, String anim) {}

    public record Node(String id, List<String> lineKeys, List<Choice> choices,
                       List<String> actions, String anim) {}

    /**
     * node returns null for any name not in the map, including the empty string a choice gets when
     * it has no "next".
     */
    public record Dialogue(ResourceLocation id, String speakerKey, String start,
                           Map<String, Node> nodes) {
        public Node node(String name) {
            return nodes.get(name);
        }
    }

    /**
     * Each entry of the required "nodes" object becomes a Node named by its JSON key, in file
     * order. The speaker is required, and the start node name defaults to "start".
     */
    public static Dialogue parseDialogue(ResourceLocation id, JsonObject json) {
        Map<String, Node> nodes = new LinkedHashMap<>();
        JsonObject ns = GsonHelper.getAsJsonObject(json, "nodes");
        for (Map.Entry<String, JsonElement> entry : ns.entrySet()) {
            JsonObject n = entry.getValue().getAsJsonObject();
            List<Choice> choices = new ArrayList<>();
            // Missing choices, lines or actions become empty lists rather than null.
            if (n.has("choices")) {
                for (JsonElement ce : n.getAsJsonArray("choices")) {
                    JsonObject c = ce.getAsJsonObject();
                    choices.add(new Choice(
                            GsonHelper.getAsString(c, "text"),
                            GsonHelper.getAsString(c, "next", ""),
                            strings(c, "actions"),
                            GsonHelper.getAsString(c, "anim", "")));
                }
            }
            nodes.put(entry.getKey(), new Node(entry.getKey(), strings(n, "lines"),
                    choices, strings(n, "actions"), GsonHelper.getAsString(n, "anim", "")));
        }
        return new Dialogue(id, GsonHelper.getAsString(json, "speaker"),
                GsonHelper.getAsString(json, "start", "start"), nodes);
    }

    /**
     * Returns an empty list when the key is absent; a value that is not an array throws.
     */
    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /**
     * write and read must keep the same field order, because the buffer carries no names: varint
     * ticks, anchor, nine floats for from, to and look, then the title and subtitle keys.
     */
    public record Shot(int ticks, String anchor, float[] from, float[] to, float[] look,
                       String titleKey, String subtitleKey) {
        public void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(ticks);
            buf.writeUtf(anchor);
            for (float[] v : new float[][] {from, to, look}) {
                buf.writeFloat(v[0]);
                buf.writeFloat(v[1]);
                buf.writeFloat(v[2]);
            }
            buf.writeUtf(titleKey);
            buf.writeUtf(subtitleKey);
        }

        public static Shot read(RegistryFriendlyByteBuf buf) {
            int ticks = buf.readVarInt();
            String anchor = buf.readUtf();
            float[][] v = new float[3][3];
            for (int i = 0; i < 3; i++) {
                v[i][0] = buf.readFloat();
                v[i][1] = buf.readFloat();
                v[i][2] = buf.readFloat();
            }
            return new Shot(ticks, anchor, v[0], v[1], v[2], buf.readUtf(), buf.readUtf());
        }
    }

    /**
     * params is the whole effect object, so it still holds the "at" and "type" keys beside any
     * effect-specific ones.
     */
    public record Effect(int at, String type, JsonObject params) {}

    public record Cutscene(ResourceLocation id, List<Shot> shots, List<Effect> effects) {
        /**
         * Sums shot lengths only, so shots of 60 and 40 ticks give 100, whatever the effects' "at"
         * values.
         */
        public int totalTicks() {
            int t = 0;
            for (Shot s : shots) {
                t += s.ticks();
            }
            return t;
        }
    }

    /**
     * A shot that omits ticks gets 60, one without an anchor gets "player", and missing titles
     * become empty strings. Effects are optional, each needs a "type", and "at" defaults to 0.
     */
    public static Cutscene parseCutscene(ResourceLocation id, JsonObject json) {
        List<Shot> shots = new ArrayList<>();
        for (JsonElement e : GsonHelper.getAsJsonArray(json, "shots")) {
            JsonObject s = e.getAsJsonObject();
            shots.add(new Shot(
                    GsonHelper.getAsInt(s, "ticks", 60),
                    GsonHelper.getAsString(s, "anchor", "player"),
                    vec(s, "from"), vec(s, "to"), vec(s, "look"),
                    GsonHelper.getAsString(s, "title", ""),
                    GsonHelper.getAsString(s, "subtitle", "")));
        }
        List<Effect> effects = new ArrayList<>();
        if (json.has("effects")) {
            for (JsonElement e : json.getAsJsonArray("effects")) {
                JsonObject o = e.getAsJsonObject();
                effects.add(new Effect(GsonHelper.getAsInt(o, "at", 0),
                        GsonHelper.getAsString(o, "type"), o));
            }
        }
        return new Cutscene(id, shots, effects);
    }

    /**
     * A missing key gives the origin; a present array needs at least three numeric elements, or
     * a.get throws.
     */
    private static float[] vec(JsonObject o, String key) {
        if (!o.has(key)) {
            return new float[] {0, 0, 0};
        }
        JsonArray a = o.getAsJsonArray(key);
        return new float[] {a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }
}
