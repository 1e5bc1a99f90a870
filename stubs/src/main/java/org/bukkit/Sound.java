// Stand-in for the Paper API: the sounds that config.yml names, the menu click, and one whose key has an underscore.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class Sound {
    /**
     * Only these seven keys are registered, so Registry.SOUNDS finds no other sound here, unlike
     * the game.
     */
    private static final Map<NamespacedKey, Sound> BY_KEY = new HashMap<>();

    public static final Sound ENTITY_ITEM_PICKUP = new Sound("entity.item.pickup");
    public static final Sound ENTITY_PLAYER_LEVELUP = new Sound("entity.player.levelup");
    public static final Sound ENTITY_VILLAGER_NO = new Sound("entity.villager.no");
    public static final Sound UI_BUTTON_CLICK = new Sound("ui.button.click");
    public static final Sound BLOCK_LEVER_CLICK = new Sound("block.lever.click");
    public static final Sound ENTITY_ENDERMAN_TELEPORT = new Sound("entity.enderman.teleport");
    public static final Sound BLOCK_NOTE_BLOCK_PLING = new Sound("block.note_block.pling");

    private final NamespacedKey key;

    private Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key, this);
    }

    static Sound byKey(NamespacedKey key) { return BY_KEY.get(key); }

    @Override
    public String toString() { return key.toString(); }
}
