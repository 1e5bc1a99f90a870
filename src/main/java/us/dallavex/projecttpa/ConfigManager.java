/*
 * Reads the plugin's config.yml and turns its message strings into chat output. The constructor
 * writes the default file if none exists and then loads it. Each getter adds a fixed section
 * prefix to the key it is given: "settings.", "sounds." or "messages.". Messages are MiniMessage
 * text, and sendMessage puts the configured prefix in front before parsing. Edits to the file take
 * effect only after reload().
 */
package us.dallavex.projecttpa;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {
    private final JavaPlugin plugin;
    /**
     * Cached reference that every getter reads; reload() replaces it, so changes on disk are not
     * seen until then.
     */
    private FileConfiguration config;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // The default file has to exist before reload(), so the first load finds the shipped
        // defaults instead of an empty configuration.
        plugin.saveDefaultConfig();
        reload();
    }

    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public int getInt(String path) {
        // Bukkit returns 0 for a missing path, so a missing "settings.max-homes" reads as 0.
        return config.getInt("settings." + path);
    }

    public String getString(String path) {
        return config.getString("settings." + path);
    }

    public String getSound(String key) {
        return config.getString("sounds." + key);
    }

    public Component getComponent(String key) {
        String msg = config.getString("messages." + key);
        // A missing or empty message gives an empty component, and no prefix is added here, unlike
        // sendMessage.
        if (msg == null || msg.isEmpty()) return Component.empty();
        return mm.deserialize(msg);
    }

    public void sendMessage(CommandSender sender, String key, TagResolver... placeholders) {
        if (sender == null) return;
        String msg = config.getString("messages." + key);
        // A message that is missing or only whitespace is skipped silently, so blanking a key in
        // the file turns that message off.
        if (msg == null || msg.trim().isEmpty()) return;

        String prefix = config.getString("messages.prefix", "");
        // The prefix is joined before parsing, so tags left open in the prefix style the message
        // too, and placeholders resolve in both parts. For example, with prefix "[TPA] ", message
        // "Home <name> set" and name=base, the player sees "[TPA] Home base set".
        Component component = mm.deserialize(prefix + msg, placeholders);

        sender.sendMessage(component);
    }

    public void sendMessage(CommandSender sender, String key, String placeholderKey, String value) {
        // Placeholder.parsed treats the value as MiniMessage, so any tags in it are rendered
        // rather than shown as literal text.
        sendMessage(sender, key, Placeholder.parsed(placeholderKey, value));
    }

    public void sendMessage(CommandSender sender, String key) {
        sendMessage(sender, key, new TagResolver[0]);
    }
}
