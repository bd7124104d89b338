// Stand-in for Minecraft 1.21.1: ComponentJson, the JSON form behind Component.Serializer (text or translate+with, colour and format flags, extra).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import net.minecraft.ChatFormatting;

final class ComponentJson {
    private ComponentJson() {
    }

    static JsonElement write(Component c) {
        // This always writes an object, while Minecraft collapses a plain literal with no style or
        // siblings to a bare JSON string.
        JsonObject o = new JsonObject();
        if (c instanceof MutableComponent m && m.translationKey() != null) {
            o.addProperty("translate", m.translationKey());
            if (m.translationArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : m.translationArgs()) {
                    if (a instanceof Component ac) with.add(write(ac));
                    else if (a instanceof Number n) with.add(n);
                    else if (a instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(a));
                }
                o.add("with", with);
            }
        } else {
            o.addProperty("text", c instanceof MutableComponent m ? m.literalText() : c.getString());
        }
        Style s = c.getStyle();
        // Only colour and the five format flags are written or read, while Minecraft's style JSON
        // also holds font, insertion and click and hover events.
        if (s.getColor() != null) o.addProperty("color", colorName(s.getColor()));
        if (s.bold() != null) o.addProperty("bold", s.bold());
        if (s.italic() != null) o.addProperty("italic", s.italic());
        if (s.underlined() != null) o.addProperty("underlined", s.underlined());
        if (s.strikethrough() != null) o.addProperty("strikethrough", s.strikethrough());
        if (s.obfuscated() != null) o.addProperty("obfuscated", s.obfuscated());
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sib : c.getSiblings()) extra.add(write(sib));
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent read(JsonElement e) {
        if (e.isJsonPrimitive()) return Component.literal(e.getAsString());
        if (e.isJsonArray()) {
            MutableComponent first = null;
            for (JsonElement part : e.getAsJsonArray()) {
                MutableComponent c = read(part);
                if (first == null) first = c;
                else first.append(c);
            }
            if (first == null) throw new JsonParseException("Unexpected empty array of components");
            return first;
        }
        if (!e.isJsonObject()) throw new JsonParseException("Don't know how to turn " + e + " into a Component");
        JsonObject o = e.getAsJsonObject();
        MutableComponent c;
        if (o.has("text")) {
            c = Component.literal(o.get("text").getAsString());
        } else if (o.has("translate")) {
            Object[] args = new Object[0];
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    args[i] = a.isJsonPrimitive() ? primitive(a.getAsJsonPrimitive()) : read(a);
                }
            }
            c = Component.translatable(o.get("translate").getAsString(), args);
        } else {
            throw new JsonParseException("Don't know how to turn " + e + " into a Component");
        }
        Style s = Style.EMPTY;
        if (o.has("color")) s = s.withColor(parseColor(o.get("color").getAsString()));
        s = new Style(s.getColor(), bool(o, "bold"), bool(o, "italic"), bool(o, "underlined"), bool(o, "strikethrough"), bool(o, "obfuscated"));
        c.setStyle(s);
        if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.append(read(x));
        return c;
    }

    private static Object primitive(JsonPrimitive p) {
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        return p.getAsString();
    }

    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsBoolean() : null;
    }

    private static String colorName(int rgb) {
        for (ChatFormatting f : ChatFormatting.values())
            if (f.getColor() != null && f.getColor() == rgb) return f.getName();
        return String.format("#%06X", rgb);
    }

    private static int parseColor(String s) {
        if (s.startsWith("#")) return Integer.parseInt(s.substring(1), 16);
        for (ChatFormatting f : ChatFormatting.values())
            if (f.getColor() != null && f.getName().equals(s)) return f.getColor();
        throw new JsonParseException("Invalid color name: " + s);
    }
}
