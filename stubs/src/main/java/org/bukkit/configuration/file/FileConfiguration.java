// Stand-in for the game server's plug-in API: a plug-in's YAML config, with defaults, on dotted paths.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults;

    public FileConfiguration(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                // Read or parse errors throw here; Bukkit's loadConfiguration logs them and
                // returns an empty config.
                flatten("", new Yaml().load(Files.readString(file.toPath())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void flatten(String prefix, Object value) {
        if (value instanceof Map<?, ?> section) {
            section.forEach((key, child) -> flatten(prefix + key + ".", child));
        } else if (value != null) {
            // Bukkit's set(path, null) removes a value, but here set stores null, which get then
            // returns in place of the default.
            values.put(prefix.substring(0, prefix.length() - 1), value);
        }
    }

    /** The config stands for its own options. */
    public FileConfiguration options() {
        return this;
    }

    public void copyDefaults(boolean value) {
        copyDefaults = value;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    private Object get(String path) {
        return values.getOrDefault(path, defaults.get(path));
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean bool && bool;
    }

    public String getString(String path) {
        // A path with no value and no default gives the text "null" here; Bukkit's getString
        // returns null.
        return String.valueOf(get(path));
    }

    /** Writes the values as nested YAML, and every missing default when copyDefaults is set. */
    @SuppressWarnings("unchecked")
    public void save() {
        if (copyDefaults) {
            defaults.forEach(values::putIfAbsent);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        values.forEach((path, value) -> {
            Map<String, Object> section = root;
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++) {
                section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
            }
            section.put(keys[keys.length - 1], value);
        });
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(root));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
