// Stand-in for the Paper API: a player on the stand-in server, who keeps and prints what they see.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, HumanEntity {
    private final String name;
    private final UUID id;
    private final EntityScheduler scheduler;
    private final Consumer<String> output;
    private final Set<String> permissions = new HashSet<>();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    /** Every line this player has seen: chat, sounds, teleports, menus, particles. */
    public final List<String> seen = new ArrayList<>();
    private boolean online;
    private Location location;
    private Location respawnLocation;
    private InventoryView view;

    /** The scheduler is made for this player, so it can retire tasks once the player is gone. */
    public Player(String name, UUID id, Location location, Function<Player, EntityScheduler> scheduler, Consumer<String> output) {
        this.name = name;
        this.id = id;
        this.location = location;
        this.scheduler = scheduler.apply(this);
        this.output = output;
    }

    /** Records a line this player sees and hands it to the server's output. */
    public void show(String line) {
        seen.add(line);
        output.accept(line);
    }

    @Override
    public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void addPermission(String permission) { permissions.add(permission); }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public Location getLocation() { return location.clone(); }

    /** Puts the player at a spot without any event, as the server does after it has fired them. */
    public void setLocation(Location location) { this.location = location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public Location getRespawnLocation() { return respawnLocation == null ? null : respawnLocation.clone(); }

    /** Null clears the respawn point. */
    public void setRespawnLocation(Location location, boolean force) {
        this.respawnLocation = location == null ? null : location.clone();
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }

    public PlayerInventory getInventory() { return inventory; }

    public EntityScheduler getScheduler() { return scheduler; }

    @Override
    public void sendMessage(Component message) {
        StringBuilder clicks = new StringBuilder();
        collectClicks(message, clicks);
        show("chat: " + PlainTextComponentSerializer.plainText().serialize(message) + clicks);
    }

    private static void collectClicks(Component part, StringBuilder clicks) {
        ClickEvent click = part.clickEvent();
        if (click != null) clicks.append(" {click ").append(click.value()).append('}');
        part.children().forEach(child -> collectClicks(child, clicks));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { show("sound: " + sound); }

    public void playSound(Location at, String sound, float volume, float pitch) { show("sound: " + sound); }

    /** Fires PlayerTeleportEvent with cause PLUGIN, then moves the player; completes with true. */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        Bukkit.getServer().getPluginManager().callEvent(new PlayerTeleportEvent(this, getLocation(), to, PlayerTeleportEvent.TeleportCause.PLUGIN));
        setLocation(to);
        show("teleported to " + to);
        return CompletableFuture.completedFuture(true);
    }

    /** Opens the menu and shows its title, then each filled slot with item name and lore. */
    public InventoryView openInventory(Inventory menu) {
        view = new InventoryView(this, menu);
        show("menu: " + view.getTitle());
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null) continue;
            List<Component> lore = item.getItemMeta().lore();
            show("  slot " + slot + ": " + item + (lore == null ? "" : " "
                    + lore.stream().map(PlainTextComponentSerializer.plainText()::serialize).toList()));
        }
        return view;
    }

    /** The open menu, or null. */
    public InventoryView getOpenInventory() { return view; }

    public void closeInventory() {
        if (view != null) show("menu closed");
        view = null;
    }
}
