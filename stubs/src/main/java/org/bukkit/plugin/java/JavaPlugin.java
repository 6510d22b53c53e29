// Stand-in for the Bukkit server API, not the real one: a plug-in with its commands and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private ConfigurationSection config;

    /** Called by the server before {@link #onEnable()}. */
    public void init(File dataFolder, Map<String, PluginCommand> commands) {
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * A missing file gives an empty section, and no defaults from a bundled config.yml are
     * attached, unlike Bukkit's JavaPlugin.
     */
    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        Map<String, Object> values = new LinkedHashMap<>();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object loaded = new Yaml().load(in);
                if (loaded instanceof Map) {
                    values = keysAsStrings((Map<?, ?>) loaded);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = new ConfigurationSection(values);
    }

    /** A hand-written key such as 1 is read as the string "1", as the plug-in's paths expect. */
    private static Map<String, Object> keysAsStrings(Map<?, ?> map) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            values.put(String.valueOf(entry.getKey()), value instanceof Map ? keysAsStrings((Map<?, ?>) value) : value);
        }
        return values;
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dataFolder.mkdirs();
        try (Writer out = Files.newBufferedWriter(new File(dataFolder, "config.yml").toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(getConfig().getValues(), out);
        } catch (IOException e) {
            // Bukkit's saveConfig logs a failed save rather than throwing.
            throw new UncheckedIOException(e);
        }
    }
}
