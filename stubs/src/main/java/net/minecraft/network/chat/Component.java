// Stand-in for Minecraft 1.21.1: Component, chat/GUI text (literal or translated, styled, with appended siblings) and its JSON form.
package net.minecraft.network.chat;

import java.util.List;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    // Plain text: own text (translations rendered through Language) followed by the siblings.
    String getString();

    MutableComponent copy();

    FormattedCharSequence getVisualOrderText();

    static MutableComponent literal(String text) {
        return MutableComponent.ofLiteral(text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.ofTranslation(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.ofTranslation(key, args);
    }

    class Serializer {
        private Serializer() {
        }

        public static String toJson(Component c, HolderLookup.Provider registries) {
            return ComponentJson.write(c).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonElement e = JsonParser.parseString(json);
            return e == null || e.isJsonNull() ? null : ComponentJson.read(e);
        }
    }
}
