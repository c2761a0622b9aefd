// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a spec of typed values
// in push/pop sections, kept in a TOML file through night-config. A missing file is written with
// every key, its default and its comments; a present file is read, and a value out of its range,
// of the wrong type or an unknown enum name falls back to its default.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Loader side: reads the file into the values, or writes it with the defaults when missing. */
    public void load(Path file) {
        if (Files.exists(file)) {
            CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR);
            for (ConfigValue<?> value : values) {
                value.accept(read.get(value.path));
            }
            return;
        }
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            value.accept(null);
            config.set(value.path, value.defaultValue instanceof Enum<?> e ? e.name() : value.defaultValue);
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach(config::setComment);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** The comment belongs to the next section pushed or value defined. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue, raw -> raw instanceof Boolean b ? b : null));
        }

        /**
         * A number outside min..max falls back to the default, and the file keeps the bad value,
         * whereas NeoForge clamps it into the range and saves the corrected file.
         */
        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key, defaultValue, raw ->
                    (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key, defaultValue, raw ->
                    raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        /**
         * Only an exact name, case included, is accepted; NeoForge's defineEnum by default also
         * accepts a name in other casing.
         */
        public <T extends Enum<T>> EnumValue<T> defineEnum(String key, T defaultValue) {
            return add(new EnumValue<>(key, defaultValue, raw -> {
                for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equals(raw)) {
                        return constant;
                    }
                }
                return null;
            }));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.path = new ArrayList<>(path);
            // The key stays one path element even when it holds dots; NeoForge's define splits a
            // dotted key into nested sections.
            value.path.add(value.key);
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public static class ConfigValue<T> {
        final String key;
        final T defaultValue;
        /** Gives the checked value, or null when the raw value read is not acceptable. */
        private final Function<Object, T> check;
        List<String> path;
        String comment;
        T value;

        ConfigValue(String key, T defaultValue, Function<Object, T> check) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.check = check;
            this.value = defaultValue;
        }

        void accept(Object raw) {
            T checked = check.apply(raw);
            value = checked != null ? checked : defaultValue;
        }

        /**
         * Before any load this gives the default, unlike NeoForge, which throws an
         * IllegalStateException when a value is read before its config is loaded.
         */
        public T get() {
            return value;
        }

        /** Loader and test side: sets the value in memory only; the next load reads the file again. */
        public void set(T newValue) {
            value = newValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, Boolean defaultValue, Function<Object, Boolean> check) {
            super(key, defaultValue, check);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String key, Integer defaultValue, Function<Object, Integer> check) {
            super(key, defaultValue, check);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key, Double defaultValue, Function<Object, Double> check) {
            super(key, defaultValue, check);
        }
    }

    public static final class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String key, T defaultValue, Function<Object, T> check) {
            super(key, defaultValue, check);
        }
    }
}
