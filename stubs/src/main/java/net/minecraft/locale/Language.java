// Stand-in for Minecraft 1.21.1: Language, the current translation table (key -> text); a missing key renders as itself.
package net.minecraft.locale;

import java.util.Map;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    // A language over a fixed table (the host loads the lang JSON files into one).
    public static Language fromMap(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
