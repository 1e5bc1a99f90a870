/*
 * Runs a prison: a single prison location and one record per prisoner, stored in prison.yml under
 * prisoners.<uuid>. imprisonPlayer saves the target's position, respawn point and inventory to
 * disk, clears the inventory, gives a prison pickaxe and teleports the target. unprisonPlayer
 * keeps only ore-type items the prisoner gathered, deletes the record, and restores the saved
 * items after sending the player back. isImprisoned checks only whether a record exists, and
 * GuiManager relies on it to block menus. checkAndApplyEffects reapplies effects and respawn point
 * to someone already recorded.
 */
package us.dallavex.projecttpa;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PrisonManager {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private File file;
    private YamlConfiguration prisonConfig;

    /**
     * Item types a prisoner keeps on release: ores, raw drops, gems and similar materials. Every
     * other item in the inventory at release time is discarded.
     */
    private final Set<Material> ALLOWED_ORES = Set.of(
            Material.DIAMOND, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.RAW_IRON, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.RAW_GOLD, Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
            Material.RAW_COPPER, Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.COAL, Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
            Material.LAPIS_LAZULI, Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.REDSTONE, Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
            Material.EMERALD, Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE,
            Material.NETHER_QUARTZ_ORE, Material.QUARTZ,
            Material.ANCIENT_DEBRIS, Material.NETHERITE_SCRAP, Material.AMETHYST_SHARD
    );

    public PrisonManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        loadPrisonData();
    }

    public void loadPrisonData() {
        file = new File(plugin.getDataFolder(), "prison.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) { e.printStackTrace(); }
        }
        // Replaces the in-memory records with the file's contents, so changes never saved are
        // discarded.
        prisonConfig = YamlConfiguration.loadConfiguration(file);
    }

    public void savePrisonData() {
        try {
            prisonConfig.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPrisonLocation(Player p) {
        // The prison point is wherever the calling player is standing, including the direction
        // they face.
        prisonConfig.set("prison-location", p.getLocation());
        savePrisonData();
        configManager.sendMessage(p, "prison-location-set");
    }

    public Location getPrisonLocation() {
        return prisonConfig.getLocation("prison-location");
    }

    public boolean isImprisoned(Player p) {
        // A record counts even if it holds only some of its fields.
        return prisonConfig.contains("prisoners." + p.getUniqueId().toString());
    }

    /**
     * Does nothing for players who are not recorded; for prisoners it restores effects and respawn
     * point.
     */
    public void checkAndApplyEffects(Player p) {
        if (isImprisoned(p)) {
            applyPrisonEffects(p);
            Location prisonLoc = getPrisonLocation();
            if (prisonLoc != null) {
                p.setRespawnLocation(prisonLoc, true);
            }
        }
    }

    private void applyPrisonEffects(Player p) {
        // A duration of -1 means infinite. Amplifiers start at zero, so 10 is Saturation XI and 4
        // is Resistance V, which blocks all damage. Both boolean flags turn off ambient display
        // and particles.
        p.addPotionEffect(new PotionEffect(PotionEffectType.SATURATION, -1, 10, false, false));
        p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, -1, 4, false, false));
        p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, -1, 1, false, false));
    }

    private void removePrisonEffects(Player p) {
        // Removing by type also removes these effects if they came from somewhere else.
        p.removePotionEffect(PotionEffectType.SATURATION);
        p.removePotionEffect(PotionEffectType.RESISTANCE);
        p.removePotionEffect(PotionEffectType.REGENERATION);
    }

    private ItemStack getPrisonPickaxe() {
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pick.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Prison Pickaxe", NamedTextColor.RED));
            // The true flag allows levels past the normal limit, although these levels are all
            // standard maximums.
            meta.addEnchant(Enchantment.EFFICIENCY, 5, true);
            meta.addEnchant(Enchantment.UNBREAKING, 3, true);
            meta.addEnchant(Enchantment.FORTUNE, 3, true);
            meta.addEnchant(Enchantment.MENDING, 1, true);
            meta.setUnbreakable(true);
            pick.setItemMeta(meta);
        }
        return pick;
    }

    public void imprisonPlayer(Player sender, Player target) {
        Location prisonLoc = getPrisonLocation();
        // The location is checked first, so nothing is saved or taken when no prison has been set.
        if (prisonLoc == null) {
            configManager.sendMessage(sender, "prison-location-not-set");
            return;
        }

        String uuid = target.getUniqueId().toString();

        // A second imprisonment is refused before anything is overwritten, so the first saved
        // inventory is never lost.
        if (isImprisoned(target)) {
            configManager.sendMessage(sender, "already-prisoned");
            return;
        }

        prisonConfig.set("prisoners." + uuid + ".return-location", target.getLocation());

        // The old spawn is stored only when one exists; its absence on release means the respawn
        // point is cleared.
        Location oldSpawn = target.getRespawnLocation();
        if (oldSpawn != null) {
            prisonConfig.set("prisoners." + uuid + ".old-spawn", oldSpawn);
        }

        List<ItemStack> savedItems = new ArrayList<>();
        // Empty slots are skipped, so slot positions are not kept; items come back later through
        // addItem in list order.
        for (ItemStack item : target.getInventory().getStorageContents()) {
            if (item != null) savedItems.add(item);
        }

        List<ItemStack> armor = new ArrayList<>();
        for (ItemStack item : target.getInventory().getArmorContents()) {
            if (item != null) armor.add(item);
        }

        List<ItemStack> extra = new ArrayList<>();
        for (ItemStack item : target.getInventory().getExtraContents()) {
            if (item != null) extra.add(item);
        }

        prisonConfig.set("prisoners." + uuid + ".inventory.main", savedItems);
        prisonConfig.set("prisoners." + uuid + ".inventory.armor", armor);
        prisonConfig.set("prisoners." + uuid + ".inventory.extra", extra);
        // Written to disk before the inventory is cleared, so the items are already on file when
        // they leave the player.
        savePrisonData();

        target.getInventory().clear();
        // Passing null empties the armor slots and, on the next line, the extra slots.
        target.getInventory().setArmorContents(null);
        target.getInventory().setExtraContents(null);

        configManager.sendMessage(target, "prison-items-taken");

        target.getInventory().addItem(getPrisonPickaxe());

        // Respawn point, effects and confirmation messages follow only a successful teleport. The
        // saved record, cleared inventory and pickaxe stay in place either way.
        target.teleportAsync(prisonLoc).thenAccept(success -> {
            if (success) {
                target.setRespawnLocation(prisonLoc, true);
                applyPrisonEffects(target);
                configManager.sendMessage(sender, "prison-set", "target", target.getName());
                configManager.sendMessage(target, "prison-active");
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void unprisonPlayer(Player sender, Player target) {
        String uuid = target.getUniqueId().toString();

        if (!prisonConfig.contains("prisoners." + uuid)) {
            configManager.sendMessage(sender, "not-prisoned");
            return;
        }

        List<ItemStack> prisonLoot = new ArrayList<>();
        // getContents covers every slot, including armor. For example, a stack of 32 raw iron is
        // kept, while the prison pickaxe and any cobblestone are lost when the inventory is
        // cleared next.
        for (ItemStack item : target.getInventory().getContents()) {
            if (item != null && ALLOWED_ORES.contains(item.getType())) {
                prisonLoot.add(item);
            }
        }

        target.getInventory().clear();
        target.getInventory().setArmorContents(null);
        target.getInventory().setExtraContents(null);

        Location returnLoc = prisonConfig.getLocation("prisoners." + uuid + ".return-location");
        Location oldSpawn = prisonConfig.getLocation("prisoners." + uuid + ".old-spawn");

        // getList returns null for a missing list; restoreItems skips null lists.
        List<ItemStack> mainItems = (List<ItemStack>) prisonConfig.getList("prisoners." + uuid + ".inventory.main");
        List<ItemStack> armorItems = (List<ItemStack>) prisonConfig.getList("prisoners." + uuid + ".inventory.armor");
        List<ItemStack> extraItems = (List<ItemStack>) prisonConfig.getList("prisoners." + uuid + ".inventory.extra");

        // The record is removed and saved before the items come back, so isImprisoned is already
        // false from here on.
        prisonConfig.set("prisoners." + uuid, null);
        savePrisonData();
        removePrisonEffects(target);

        if (oldSpawn != null) {
            target.setRespawnLocation(oldSpawn, true);
        } else {
            // Passing null clears the respawn point for players who had none before.
            target.setRespawnLocation(null, true);
        }

        if (returnLoc != null) {
            // The callback does not check success, so items and messages follow whether or not the
            // teleport worked.
            target.teleportAsync(returnLoc).thenAccept(success -> {
                restoreItems(target, mainItems, armorItems, extraItems, prisonLoot);
                configManager.sendMessage(sender, "prison-unset", "target", target.getName());
                configManager.sendMessage(target, "prison-released");
            });
        } else {
            restoreItems(target, mainItems, armorItems, extraItems, prisonLoot);
            configManager.sendMessage(sender, "prison-unset", "target", target.getName());
            configManager.sendMessage(target, "prison-released");
            // Sent to the sender as a raw string with a legacy colour code, not through a
            // configurable message.
            sender.sendMessage("§cWarning: No return location found.");
        }
    }

    /**
     * Items are added in this order: armor, extra, main, then loot. Everything goes through
     * addItem, so armor returns to storage slots and is not worn. Whatever does not fit is dropped
     * at the player's feet, and itemsDropped records this for the final notice.
     */
    private void restoreItems(Player p, List<ItemStack> main, List<ItemStack> armor, List<ItemStack> extra, List<ItemStack> loot) {
        boolean itemsDropped = false;

        if (armor != null && !armor.isEmpty()) {
            // addItem returns what did not fit, keyed by index in the passed array; an empty map
            // means everything fit.
            HashMap<Integer, ItemStack> leftOver = p.getInventory().addItem(armor.toArray(new ItemStack[0]));
            if (!leftOver.isEmpty()) {
                for (ItemStack is : leftOver.values()) {
                    p.getWorld().dropItem(p.getLocation(), is);
                    itemsDropped = true;
                }
            }
        }

        if (extra != null && !extra.isEmpty()) {
            HashMap<Integer, ItemStack> leftOver = p.getInventory().addItem(extra.toArray(new ItemStack[0]));
            if (!leftOver.isEmpty()) {
                for (ItemStack is : leftOver.values()) {
                    p.getWorld().dropItem(p.getLocation(), is);
                    itemsDropped = true;
                }
            }
        }

        if (main != null && !main.isEmpty()) {
            HashMap<Integer, ItemStack> leftOver = p.getInventory().addItem(main.toArray(new ItemStack[0]));
            if (!leftOver.isEmpty()) {
                for (ItemStack is : leftOver.values()) {
                    p.getWorld().dropItem(p.getLocation(), is);
                    itemsDropped = true;
                }
            }
        }

        if (loot != null && !loot.isEmpty()) {
            HashMap<Integer, ItemStack> leftOver = p.getInventory().addItem(loot.toArray(new ItemStack[0]));
            if (!leftOver.isEmpty()) {
                for (ItemStack is : leftOver.values()) {
                    p.getWorld().dropItem(p.getLocation(), is);
                    itemsDropped = true;
                }
            }
            // Sent whenever there was loot, even if part of it was dropped.
            p.sendMessage(Component.text("Allowed prison resources have been added to your inventory.", NamedTextColor.GREEN));
        }

        // Always sent, even when nothing was saved to return.
        configManager.sendMessage(p, "prison-items-returned");
        if (itemsDropped) {
            configManager.sendMessage(p, "prison-items-dropped");
        }
    }
}
