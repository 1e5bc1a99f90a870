// Stand-in for the Paper API: YAML files through SnakeYAML; locations and items are maps marked with "==".
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE = "==";

    /** Reads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) {
        values.clear();
        // A top level that is not a map leaves the configuration empty here, where Bukkit throws
        // InvalidConfigurationException.
        if (new Yaml().load(contents) instanceof Map<?, ?> map) map.forEach((k, v) -> set(k.toString(), fromYaml(v)));
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<?, ?> map = (Map<?, ?>) toYaml(this);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) map.put(key, toYaml(section.get(key)));
            return map;
        }
        if (value instanceof List<?> list) return list.stream().map(YamlConfiguration::toYaml).collect(Collectors.toList());
        if (value instanceof Location l) return typed("Location", l.serialize());
        if (value instanceof ItemStack i) return typed("ItemStack", i.serialize());
        return value;
    }

    private static Map<String, Object> typed(String type, Map<String, Object> fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(TYPE, type);
        map.putAll(fields);
        return map;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            if ("Location".equals(map.get(TYPE))) return Location.deserialize(map);
            if ("ItemStack".equals(map.get(TYPE))) return ItemStack.deserialize(map);
            ConfigurationSection section = new ConfigurationSection();
            map.forEach((k, v) -> section.set(k.toString(), fromYaml(v)));
            return section;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            // Maps inside lists also become sections here, whereas Bukkit leaves them as plain
            // maps.
            list.forEach(v -> copy.add(fromYaml(v)));
            return copy;
        }
        return value;
    }
}
