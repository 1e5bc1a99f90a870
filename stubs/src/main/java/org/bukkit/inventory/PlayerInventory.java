// Stand-in for the Paper API: 36 storage slots, then 4 armor slots and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory extends Inventory {
    public PlayerInventory() { super(41, null, 36); }

    public ItemStack[] getStorageContents() { return Arrays.copyOfRange(slots, 0, 36); }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, 36, 40); }

    public ItemStack[] getExtraContents() { return Arrays.copyOfRange(slots, 40, 41); }

    /** Null empties the armor slots. */
    public void setArmorContents(ItemStack[] items) { put(36, 4, items); }

    /** Null empties the off hand. */
    public void setExtraContents(ItemStack[] items) { put(40, 1, items); }

    private void put(int from, int count, ItemStack[] items) {
        for (int i = 0; i < count; i++) setItem(from + i, items != null && i < items.length ? items[i] : null);
    }
}
