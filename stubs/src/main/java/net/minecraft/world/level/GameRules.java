// Stand-in for Minecraft 1.21.1: the game rules of a server, each a boolean or int value under a key.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only five boolean rules and no int rules are defined, unlike Minecraft's full set, so getRule
 * gives null for any other key.
 */
public class GameRules {
    private static final Map<Key<?>, Object> DEFAULTS = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_MOBGRIEFING = bool("mobGriefing", true);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = bool("keepInventory", false);
    public static final Key<BooleanValue> RULE_DOMOBLOOT = bool("doMobLoot", true);
    public static final Key<BooleanValue> RULE_DAYLIGHT = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = bool("doWeatherCycle", true);

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Map.Entry<Key<?>, Object> e : DEFAULTS.entrySet()) {
            Value<?> v = e.getValue() instanceof Boolean b ? new BooleanValue(b) : new IntegerValue((Integer) e.getValue());
            rules.put(e.getKey(), v);
        }
    }

    private static Key<BooleanValue> bool(String id, boolean value) {
        Key<BooleanValue> key = new Key<>(id);
        DEFAULTS.put(key, value);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) { return (T) rules.get(key); }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        public String getId() { return id; }

        @Override
        public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public boolean get() { return value; }

        /**
         * Both set methods ignore the server argument; in Minecraft set also runs the rule's
         * change callback with it.
         */
        public void set(boolean value, net.minecraft.server.MinecraftServer server) { this.value = value; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public int get() { return value; }

        public void set(int value, net.minecraft.server.MinecraftServer server) { this.value = value; }
    }
}
