// Stand-in for the Paper API: a row of item slots, filled the way the game stacks items.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;

public class Inventory {
    protected final ItemStack[] slots;
    private final Component title;
    /** addItem fills only the slots before this one. */
    private final int storageSize;

    public Inventory(int size, Component title) { this(size, title, size); }

    protected Inventory(int size, Component title, int storageSize) {
        this.slots = new ItemStack[size];
        this.title = title;
        this.storageSize = storageSize;
    }

    public int getSize() { return slots.length; }

    public Component getTitle() { return title; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item == null ? null : item.clone(); }

    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() { Arrays.fill(slots, null); }

    /** Tops up similar stacks, then fills empty slots; gives what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null element fails here with NullPointerException, whereas Paper checks each
            // argument and throws IllegalArgumentException.
            int left = items[i].getAmount();
            int max = items[i].getType().getMaxStackSize();
            for (int s = 0; s < storageSize && left > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(items[i]) && slots[s].getAmount() < max) {
                    int moved = Math.min(left, max - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    left -= moved;
                }
            }
            for (int s = 0; s < storageSize && left > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = items[i].clone();
                    slots[s].setAmount(Math.min(left, max));
                    left -= slots[s].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftOver.put(i, rest);
            }
        }
        return leftOver;
    }
}
