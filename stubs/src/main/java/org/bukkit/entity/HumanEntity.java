// Stand-in for the Paper API: an entity that can click in a menu.
package org.bukkit.entity;

public interface HumanEntity {}
