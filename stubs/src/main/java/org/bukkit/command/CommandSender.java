// Stand-in for the Paper API: whoever types a command, a player or the console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface CommandSender {
    String getName();

    boolean hasPermission(String permission);

    void sendMessage(Component message);

    /** A message with legacy section-sign colour codes. */
    default void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }
}
