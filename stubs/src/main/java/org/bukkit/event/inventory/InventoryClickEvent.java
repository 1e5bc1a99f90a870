// Stand-in for the Paper API: a click on a slot of an open menu; slots past the menu are the player's own.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final boolean shift;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int slot, boolean shift) {
        this.view = view; this.slot = slot; this.shift = shift;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public ItemStack getCurrentItem() {
        int size = view.getTopInventory().getSize();
        return slot < size ? view.getTopInventory().getItem(slot) : view.getPlayer().getInventory().getItem(slot - size);
    }

    public boolean isShiftClick() { return shift; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
