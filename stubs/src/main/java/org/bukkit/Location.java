// Stand-in for the Paper API: a position in a world, stored in YAML as a map of its fields.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location implements Cloneable {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("world", world == null ? null : world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z);
        map.put("yaw", (double) yaw); map.put("pitch", (double) pitch);
        return map;
    }

    public static Location deserialize(Map<?, ?> map) {
        Object world = map.get("world");
        return new Location(world == null ? null : Bukkit.getServer().getWorld(world.toString()),
                number(map, "x"), number(map, "y"), number(map, "z"), (float) number(map, "yaw"), (float) number(map, "pitch"));
    }

    private static double number(Map<?, ?> map, String key) {
        return map.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    @Override
    public String toString() {
        // Gives the world name and x y z, e.g. "world 10.0 64.0 10.0", with ? for no world. Bukkit
        // prints Location{world=...,x=...} instead.
        return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z;
    }
}
