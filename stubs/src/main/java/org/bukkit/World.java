// Stand-in for the Paper API: a world that shows particles and dropped items to the players in it.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Location spawn;

    public World(String name, double x, double y, double z) {
        this.name = name;
        this.spawn = new Location(this, x, y, z);
    }

    public String getName() { return name; }

    public Location getSpawnLocation() { return spawn.clone(); }

    /**
     * Spawns nothing and ignores the offsets. Like dropItem, it only tells this world's players.
     */
    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY, double offsetZ) {
        showAll("particles " + particle + " x" + count + " at " + at);
    }

    public void dropItem(Location at, ItemStack item) {
        showAll("dropped " + item + " at " + at);
    }

    private void showAll(String line) {
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (p.getWorld() == this) p.show(line);
        }
    }
}
