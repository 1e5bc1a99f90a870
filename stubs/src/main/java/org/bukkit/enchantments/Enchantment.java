// Stand-in for the Paper API: the enchantments the prison pickaxe carries.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

/**
 * Only these four enchantments exist in this stub, so byKey gives null for any other vanilla key,
 * which Paper's registry would resolve.
 */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment MENDING = new Enchantment("mending");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key.toString(), this);
    }

    public static Enchantment byKey(String key) { return BY_KEY.get(key); }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.getKey(); }
}
