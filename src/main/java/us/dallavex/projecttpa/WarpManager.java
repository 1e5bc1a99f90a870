/*
 * Stores named warp locations in warps.yml in the plugin's data folder. It reads the file at
 * construction and on reload, and writes it after every set or delete. Teleports go through the
 * TpaManager of the ProjectTPA instance, so warps share its warmup and /back handling. getWarpList
 * exposes the stored keys.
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

public class WarpManager {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private File file;
    private YamlConfiguration warpConfig;

    public WarpManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        loadWarps();
    }

    public void loadWarps() {
        // A missing file is created empty before loading. The loaded YAML replaces whatever this
        // manager held before.
        file = new File(plugin.getDataFolder(), "warps.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        warpConfig = YamlConfiguration.loadConfiguration(file);
    }

    public void saveWarps() {
        try {
            warpConfig.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setWarp(Player p, String name) {
        // The lowercased key makes lookups case-insensitive, while messages show the name as
        // typed. A dot would act as a path separator and nest the name, so it is refused.
        if (name.contains(".")) { configManager.sendMessage(p, "invalid-name"); return; }
        warpConfig.set("warps." + name.toLowerCase(), p.getLocation());
        saveWarps();
        configManager.sendMessage(p, "warp-set", "name", name);
    }

    public void deleteWarp(Player p, String name) {
        // Names are lowercased as in setWarp, so deleting Spawn removes the warp that was set as
        // spawn.
        if (warpConfig.contains("warps." + name.toLowerCase())) {
            warpConfig.set("warps." + name.toLowerCase(), null);
            saveWarps();
            configManager.sendMessage(p, "warp-deleted", "name", name);
        } else {
            configManager.sendMessage(p, "warp-not-found");
        }
    }

    public void teleportWarp(Player p, String name) {
        Location loc = warpConfig.getLocation("warps." + name.toLowerCase());
        // A found warp starts a warmup through ProjectTPA's TpaManager. The cast needs the plugin
        // passed in to be ProjectTPA.
        if (loc != null) {
            ((ProjectTPA) plugin).getTpaManager().teleportWithWarmup(p, loc, "warp");
        } else {
            configManager.sendMessage(p, "warp-not-found");
        }
    }

    public Set<String> getWarpList() {
        // Keys come back lowercased, as stored, and an empty set is returned when no warp exists
        // yet.
        if (warpConfig.getConfigurationSection("warps") == null) return Collections.emptySet();
        return warpConfig.getConfigurationSection("warps").getKeys(false);
    }
}
