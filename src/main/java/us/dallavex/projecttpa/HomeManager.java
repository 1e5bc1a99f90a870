/*
 * Saves named homes for each player in homes.yml as Locations at homes.<uuid>.<lowercased name>.
 * Every set or delete is written to disk at once. Teleporting is handed to the plugin's TPA
 * manager with a "home" warmup. The number of homes is limited by settings.max-homes unless the
 * player holds projecttpa.unlimited.
 */
package us.dallavex.projecttpa;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class HomeManager {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private File file;
    private YamlConfiguration homeConfig;

    public HomeManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        loadHomes();
    }

    public void loadHomes() {
        file = new File(plugin.getDataFolder(), "homes.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) { e.printStackTrace(); }
        }
        // Reloading replaces the in-memory data with the file's contents, so changes never saved
        // are discarded.
        homeConfig = YamlConfiguration.loadConfiguration(file);
    }

    public void saveHomes() {
        try { homeConfig.save(file); }
        catch (IOException e) { e.printStackTrace(); }
    }

    public void setHome(Player p, String name) {
        // A dot would split the name into nested sections, so such a name is refused.
        if (name.contains(".")) { configManager.sendMessage(p, "invalid-name"); return; }
        String uuid = p.getUniqueId().toString();
        int maxHomes = configManager.getInt("max-homes");
        Set<String> currentHomes = getHomeList(p);

        // Overwriting an existing name is always allowed. For example, with max-homes 3 and homes
        // a, b, c, setting "A" replaces a, while setting "d" is refused. If the setting is
        // missing, getInt gives 0, so any new home is refused for players without the permission.
        if (!currentHomes.contains(name.toLowerCase()) && currentHomes.size() >= maxHomes && !p.hasPermission("projecttpa.unlimited")) {
            configManager.sendMessage(p, "max-homes-reached");
            return;
        }

        // Names are lowercased, so "Base" and "base" are the same home; the message still shows
        // the casing the player typed.
        homeConfig.set("homes." + uuid + "." + name.toLowerCase(), p.getLocation());
        saveHomes();
        configManager.sendMessage(p, "home-set", "name", name);
    }

    public void deleteHome(Player p, String name) {
        String uuid = p.getUniqueId().toString();
        String path = "homes." + uuid + "." + name.toLowerCase();

        if (homeConfig.contains(path)) {
            // Setting null removes the key, and the following save drops it from the file.
            homeConfig.set(path, null);
            saveHomes();
            configManager.sendMessage(p, "home-deleted", "name", name);
        } else {
            configManager.sendMessage(p, "home-not-found");
        }
    }

    public void teleportHome(Player p, String name) {
        String uuid = p.getUniqueId().toString();
        // getLocation returns null when no home exists under that name, which leads to the
        // not-found message.
        Location loc = homeConfig.getLocation("homes." + uuid + "." + name.toLowerCase());
        if (loc != null) {
            ((ProjectTPA) plugin).getTpaManager().teleportWithWarmup(p, loc, "home");
        } else {
            configManager.sendMessage(p, "home-not-found");
        }
    }

    public Set<String> getHomeList(Player p) {
        String uuid = p.getUniqueId().toString();
        // A player with no homes has no section, so an empty set is returned. getKeys(false) lists
        // only the home names, not the Location fields under them.
        if (homeConfig.getConfigurationSection("homes." + uuid) == null) return Collections.emptySet();
        return homeConfig.getConfigurationSection("homes." + uuid).getKeys(false);
    }
}
