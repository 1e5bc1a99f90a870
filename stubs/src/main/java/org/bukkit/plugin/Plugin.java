// Stand-in for the Paper API: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
