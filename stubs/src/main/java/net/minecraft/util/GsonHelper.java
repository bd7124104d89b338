// Stand-in for Minecraft 1.21.1: GsonHelper, typed JSON member reads with defaults and "expected X" syntax errors.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/**
 * Holds only a subset of Minecraft's GsonHelper reads, and convertToJsonArray is private here,
 * while Minecraft makes it public.
 */
public class GsonHelper {
    /**
     * Names only the kind of element and gives plain "null" for both a missing and a JSON null
     * value. Minecraft's getType tells those two apart and quotes a shortened copy of the value,
     * so error messages here are shorter.
     */
    private static String getType(JsonElement e) {
        if (e == null || e.isJsonNull()) return "null";
        if (e.isJsonArray()) return "an array";
        if (e.isJsonObject()) return "an object";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return "a number";
        if (p.isBoolean()) return "a boolean";
        return "a string";
    }

    private static JsonSyntaxException missing(String key, String what) {
        return new JsonSyntaxException("Missing " + key + ", expected to find " + what);
    }

    private static JsonSyntaxException wrong(String key, String what, JsonElement e) {
        return new JsonSyntaxException("Expected " + key + " to be " + what + ", was " + getType(e));
    }

    private static String convertToString(JsonElement e, String key) {
        if (e.isJsonPrimitive()) return e.getAsString();
        throw wrong(key, "a string", e);
    }

    public static String getAsString(JsonObject o, String key) {
        if (o.has(key)) return convertToString(o.get(key), key);
        throw missing(key, "a string");
    }

    public static String getAsString(JsonObject o, String key, String fallback) {
        return o.has(key) ? convertToString(o.get(key), key) : fallback;
    }

    private static boolean convertToBoolean(JsonElement e, String key) {
        if (e.isJsonPrimitive()) return e.getAsBoolean();
        throw wrong(key, "a Boolean", e);
    }

    public static boolean getAsBoolean(JsonObject o, String key, boolean fallback) {
        return o.has(key) ? convertToBoolean(o.get(key), key) : fallback;
    }

    private static JsonPrimitive number(JsonElement e, String key, String what) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsJsonPrimitive();
        throw wrong(key, what, e);
    }

    public static int getAsInt(JsonObject o, String key, int fallback) {
        return o.has(key) ? number(o.get(key), key, "a Int").getAsInt() : fallback;
    }

    public static float getAsFloat(JsonObject o, String key, float fallback) {
        return o.has(key) ? number(o.get(key), key, "a Float").getAsFloat() : fallback;
    }

    public static double getAsDouble(JsonObject o, String key, double fallback) {
        return o.has(key) ? number(o.get(key), key, "a Double").getAsDouble() : fallback;
    }

    public static JsonObject convertToJsonObject(JsonElement e, String key) {
        if (e.isJsonObject()) return e.getAsJsonObject();
        throw wrong(key, "a JsonObject", e);
    }

    public static JsonObject getAsJsonObject(JsonObject o, String key) {
        if (o.has(key)) return convertToJsonObject(o.get(key), key);
        throw missing(key, "a JsonObject");
    }

    public static JsonObject getAsJsonObject(JsonObject o, String key, JsonObject fallback) {
        return o.has(key) ? convertToJsonObject(o.get(key), key) : fallback;
    }

    private static JsonArray convertToJsonArray(JsonElement e, String key) {
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw wrong(key, "a JsonArray", e);
    }

    public static JsonArray getAsJsonArray(JsonObject o, String key) {
        if (o.has(key)) return convertToJsonArray(o.get(key), key);
        throw missing(key, "a JsonArray");
    }

    public static JsonArray getAsJsonArray(JsonObject o, String key, JsonArray fallback) {
        return o.has(key) ? convertToJsonArray(o.get(key), key) : fallback;
    }
}
