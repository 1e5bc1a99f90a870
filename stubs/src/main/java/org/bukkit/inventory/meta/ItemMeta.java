// Stand-in for the Paper API: an item's name, lore, enchantments, unbreakable flag and plugin data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Paper's ItemMeta is an interface with subtypes for particular item kinds; this stub is one
 * concrete class used for every item.
 */
public class ItemMeta implements Cloneable {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }

    public void displayName(Component name) { this.displayName = name; }

    public List<Component> lore() { return lore; }

    public void lore(List<Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }

    /** Levels above the enchantment's normal maximum need ignoreLevelRestriction; these stand-ins have no maximum. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public String plainName() { return displayName == null ? null : PlainTextComponentSerializer.plainText().serialize(displayName); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && m.enchants.equals(enchants) && m.unbreakable == unbreakable && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchants, unbreakable); }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("name", MM.serialize(displayName));
        if (lore != null) map.put("lore", lore.stream().map(MM::serialize).toList());
        Map<String, Object> levels = new LinkedHashMap<>();
        enchants.forEach((e, level) -> levels.put(e.getKey().toString(), level));
        if (!levels.isEmpty()) map.put("enchants", levels);
        if (unbreakable) map.put("unbreakable", true);
        if (!data.isEmpty()) map.put("data", data.serialize());
        return map;
    }

    public static ItemMeta deserialize(Map<?, ?> map) {
        ItemMeta meta = new ItemMeta();
        if (map.get("name") != null) meta.displayName = MM.deserialize(map.get("name").toString());
        if (map.get("lore") instanceof List<?> lines) {
            List<Component> lore = new ArrayList<>();
            lines.forEach(line -> lore.add(MM.deserialize(line.toString())));
            meta.lore(lore);
        }
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> meta.enchants.put(Enchantment.byKey(key.toString()), ((Number) level).intValue()));
        }
        meta.unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
        if (map.get("data") instanceof Map<?, ?> data) meta.data = PersistentDataContainer.deserialize(data);
        return meta;
    }
}
