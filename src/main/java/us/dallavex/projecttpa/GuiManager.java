/*
 * Builds chest menus that list server warps or a player's homes, then reacts to clicks in them.
 * Each icon holds its entry name in persistent data under the plugin's "gui_item_id" key.
 * handleClick recognises the menus only by their titles "Warps" and "Homes", so those strings must
 * match where the inventories are created. It reads the stored name back and hands it to
 * WarpManager or HomeManager. Imprisoned players are turned away both when a menu opens and when
 * they click in one.
 */
package us.dallavex.projecttpa;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class GuiManager {
    private final JavaPlugin plugin;
    private final WarpManager warpManager;
    private final HomeManager homeManager;
    private final ConfigManager config;
    private final PrisonManager prisonManager;

    /**
     * Holds the raw warp or home name on each icon, so click handling never depends on the
     * coloured display name.
     */
    private final NamespacedKey dataKey;

    public GuiManager(JavaPlugin plugin, WarpManager warpManager, HomeManager homeManager, ConfigManager config, PrisonManager prisonManager) {
        this.plugin = plugin;
        this.warpManager = warpManager;
        this.homeManager = homeManager;
        this.config = config;
        this.prisonManager = prisonManager;
        this.dataKey = new NamespacedKey(plugin, "gui_item_id");
    }

    public void openWarpGUI(Player player) {
        if (prisonManager.isImprisoned(player)) {
            config.sendMessage(player, "prison-active");
            return;
        }

        Set<String> warps = warpManager.getWarpList();
        // The holder is null, so the title is the only thing that marks this inventory as the warp
        // menu.
        Inventory gui = Bukkit.createInventory(null, getSlotCount(warps.size()), Component.text("Warps"));

        for (String warpName : warps) {
            ItemStack icon = new ItemStack(Material.COMPASS);
            ItemMeta meta = icon.getItemMeta();
            meta.displayName(Component.text(warpName, NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
            meta.lore(List.of(
                    Component.text("Click to teleport", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
            ));

            // This stored name, not the display name, is what handleClick later passes to
            // teleportWarp.
            meta.getPersistentDataContainer().set(dataKey, PersistentDataType.STRING, warpName);
            icon.setItemMeta(meta);
            // addItem fills the first free slot, so icons follow the iteration order of the set.
            gui.addItem(icon);
        }
        player.openInventory(gui);
    }

    public void openHomeGUI(Player player) {
        if (prisonManager.isImprisoned(player)) {
            config.sendMessage(player, "prison-active");
            return;
        }

        // These are the lowercased keys HomeManager stores, so icons show homes in lowercase.
        Set<String> homes = homeManager.getHomeList(player);
        Inventory gui = Bukkit.createInventory(null, getSlotCount(homes.size()), Component.text("Homes"));

        for (String homeName : homes) {
            ItemStack icon = new ItemStack(Material.RED_BED);
            ItemMeta meta = icon.getItemMeta();
            meta.displayName(Component.text(homeName, NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false));

            meta.lore(List.of(
                    Component.text("Click to teleport", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false),
                    Component.text("Shift-Click to delete", NamedTextColor.RED).decoration(TextDecoration.ITALIC, false)
            ));
            // Shift-click deletion and normal teleport in handleClick both rely on this stored
            // key.
            meta.getPersistentDataContainer().set(dataKey, PersistentDataType.STRING, homeName);
            icon.setItemMeta(meta);
            gui.addItem(icon);
        }
        player.openInventory(gui);
    }

    // One spare row below the entries, capped at a double chest
    private int getSlotCount(int count) {
        if (count == 0) return 9;
        // Full rows are rounded up and one extra row is added while under six. Examples: 0 entries
        // gives 9 slots, 9 entries give 18, 10 give 27, 50 give 54, and 60 would need 63 but are
        // capped at 54.
        int rows = (int) Math.ceil(count / 9.0);
        if (rows < 6) rows++;
        return Math.min(rows * 9, 54);
    }

    public void handleClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        // Any view with another title is left alone, so clicks in unrelated inventories are
        // unaffected.
        if (!title.equals("Warps") && !title.equals("Homes")) return;

        // The click is cancelled before any other check, so no item can be moved in or out of
        // these menus, including clicks on empty slots or the player's own inventory.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Imprisonment can begin while the menu is open, so it is checked again at click time.
        if (prisonManager.isImprisoned(player)) {
            player.closeInventory();
            config.sendMessage(player, "prison-active");
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        ItemMeta meta = clicked.getItemMeta();
        // Only icons carrying the tag act, so items from the player's own inventory shown in the
        // same view are ignored.
        if (meta == null || !meta.getPersistentDataContainer().has(dataKey, PersistentDataType.STRING)) return;

        String name = meta.getPersistentDataContainer().get(dataKey, PersistentDataType.STRING);

        if (title.equals("Warps")) {
            player.closeInventory();
            warpManager.teleportWarp(player, name);
        } else if (title.equals("Homes")) {
            // After a shift-click delete the menu is closed and rebuilt, so the removed home
            // disappears from the list at once.
            if (event.isShiftClick()) {
                homeManager.deleteHome(player, name);
                player.playSound(player.getLocation(), "ui.button.click", 1, 1);
                player.closeInventory();
                openHomeGUI(player);
            } else {
                // The menu is closed before the warmup teleport begins.
                player.closeInventory();
                homeManager.teleportHome(player, name);
            }
        }
    }
}
