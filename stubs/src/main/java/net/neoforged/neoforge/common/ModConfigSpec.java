// Stand-in for NeoForge 21.1: a config spec built from defines; values hold their default until set or loaded, and the spec loads and saves a flat TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Reads {@code path} when it exists (bad or out-of-range entries are corrected), else takes the defaults; then writes the file back. */
    public void load(Path path) {
        this.file = path;
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(path)) {
            try {
                for (String line : Files.readAllLines(path)) {
                    String l = line.strip();
                    int eq = l.indexOf('=');
                    // Section headers are skipped and everything after '=' is kept, quotes and
                    // inline comments included, so "count = 5 # note" gives "5 # note". That fails
                    // to parse and the default is used. Real TOML reads 5 there, and it puts keys
                    // under a [table] header into that table.
                    if (l.isEmpty() || l.startsWith("#") || l.startsWith("[") || eq < 0) continue;
                    raw.put(l.substring(0, eq).strip(), l.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) {
            v.load(raw.get(v.path));
        }
        save();
    }

    /** Writes every value to the loaded file; a spec that was never loaded keeps its values in memory only. */
    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> v : values) {
            for (String c : v.comment) out.append("#").append(c).append('\n');
            out.append(v.path).append(" = ").append(v.get()).append("\n\n");
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            this.comment = lines;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public abstract static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String path;
        private final T defaultValue;
        private String[] comment = new String[0];
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T get() { return value == null ? defaultValue : value; }

        public void set(T value) { this.value = value; }

        private void load(String text) { this.value = text == null ? null : parse(text); }

        /** The value read from the file, corrected the way the spec corrects it; null when unreadable. */
        abstract T parse(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }

        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        Integer parse(String text) {
            try {
                return Math.max(min, Math.min(max, Integer.parseInt(text)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        Double parse(String text) {
            try {
                return Math.max(min, Math.min(max, Double.parseDouble(text)));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
