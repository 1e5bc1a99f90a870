// Stand-in for the Paper API: a menu as one player has it open.
package org.bukkit.inventory;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.Player;

public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }

    public Inventory getTopInventory() { return top; }

    /** The menu's title as plain text. */
    public String getTitle() {
        return top.getTitle() == null ? "" : PlainTextComponentSerializer.plainText().serialize(top.getTitle());
    }
}
