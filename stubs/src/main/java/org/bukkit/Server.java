// Stand-in for the Paper API: what the plugin and the other stand-in types ask of the server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    GlobalRegionScheduler getGlobalRegionScheduler();

    /** The online player with this name, or else the online player whose name starts with it. */
    Player getPlayer(String name);

    /** The online player with this UUID, or null. */
    Player getPlayer(UUID id);

    Collection<Player> getOnlinePlayers();

    World getWorld(String name);
}
