// Stand-in for NeoForge's ModConfigSpec: typed config values with ranges, read from a TOML file.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** The values in the order they were defined. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Makes the values return the loaded numbers. The map holds one entry per value, keyed by its
     * dotted path; each entry must pass that value's {@link ConfigValue#check}.
     */
    public void acceptLoaded(Map<String, ?> loadedValues) {
        Map<ConfigValue<?>, Object> checked = new HashMap<>();
        for (ConfigValue<?> value : values) {
            Object raw = loadedValues.get(value.getPath());
            Object accepted = value.check(raw);
            if (accepted == null) {
                throw new IllegalArgumentException("Invalid value for " + value.getPath() + ": " + raw);
            }
            checked.put(value, accepted);
        }
        checked.forEach(ConfigValue::set);
        loaded = true;
    }

    public static final class Builder {
        private final Deque<String> groups = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment = "";

        public Builder push(String name) {
            groups.addLast(name);
            return this;
        }

        public Builder pop() {
            if (groups.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            groups.removeLast();
            return this;
        }

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, min <= max && defaultValue >= min && defaultValue <= max);
            return add(new IntValue(path(name), defaultValue, takeComment(), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, min <= max && defaultValue >= min && defaultValue <= max);
            return add(new DoubleValue(path(name), defaultValue, takeComment(), min, max));
        }

        public ModConfigSpec build() {
            if (!groups.isEmpty()) {
                throw new IllegalStateException("build() with unclosed push(): " + groups);
            }
            return new ModConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(groups);
            path.add(name);
            String dotted = String.join(".", path);
            for (ConfigValue<?> value : values) {
                if (value.getPath().equals(dotted)) {
                    throw new IllegalArgumentException("Config value defined twice: " + dotted);
                }
            }
            return path;
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = "";
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private static void checkRange(String name, boolean valid) {
            if (!valid) {
                throw new IllegalArgumentException("Bad range or default for config value " + name);
            }
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private volatile T current;

        private ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @Override
        public T get() {
            T value = current;
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        /** The dotted path, e.g. "machines.buffer". */
        public String getPath() {
            // Gives the dotted string, whereas NeoForge's getPath returns the list of parts, which
            // here is getPathParts.
            return String.join(".", path);
        }

        /** The path split into its parts, e.g. ["machines", "buffer"]. */
        public List<String> getPathParts() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The comment lines joined with '\n'; empty when none was given. */
        public String getComment() {
            return comment;
        }

        public abstract T getMin();

        public abstract T getMax();

        /** The raw value as this value's type when it has that type and is in range, otherwise null. */
        public abstract T check(Object raw);

        @SuppressWarnings("unchecked")
        private void set(Object value) {
            current = (T) value;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        private IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        public Integer getMin() {
            return min;
        }

        @Override
        public Integer getMax() {
            return max;
        }

        @Override
        public Integer check(Object raw) {
            // TOML integers may come back as Long; decimals are the wrong type.
            if (raw instanceof Integer || raw instanceof Long) {
                long value = ((Number) raw).longValue();
                return value >= min && value <= max ? (int) value : null;
            }
            return null;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        private DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        @Override
        public Double getMin() {
            return min;
        }

        @Override
        public Double getMax() {
            return max;
        }

        @Override
        public Double check(Object raw) {
            // A whole number such as "1" is read as an integer and still counts.
            if (raw instanceof Double || raw instanceof Float || raw instanceof Integer || raw instanceof Long) {
                double value = ((Number) raw).doubleValue();
                return value >= min && value <= max ? value : null;
            }
            return null;
        }
    }
}
