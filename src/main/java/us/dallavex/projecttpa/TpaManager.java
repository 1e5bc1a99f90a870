/*
 * Keeps teleport requests, cooldowns, blocks, /back locations and warmups per player UUID, and
 * carries out the teleports. sendRequest stores one pending request per target and schedules its
 * expiry, and acceptRequest or denyRequest consumes it. Accepting a request, and the public
 * teleportWithWarmup overloads, lead to startWarmup. startWarmup counts down on the moving
 * player's scheduler and then calls executeTeleport, while cancelWarmup, called on movement, stops
 * it. executeTeleport records the player's position as the /back location before moving them.
 */
package us.dallavex.projecttpa;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TpaManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;

    /**
     * Maps a target to the one player whose request is pending for it. A new request to the same
     * target replaces the old one.
     */
    private final Map<UUID, UUID> tpaRequests = new ConcurrentHashMap<>();
    /**
     * Maps a target to TPA or TPAHERE. Entries are always put and removed together with
     * tpaRequests.
     */
    private final Map<UUID, String> requestType = new ConcurrentHashMap<>();
    /**
     * The /back destination per player, overwritten on each death, each teleport event and each
     * executed teleport.
     */
    private final Map<UUID, Location> lastLocations = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of each sender's last stored request.
     */
    private final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Players who refuse requests; a missing entry counts as not blocked.
     */
    private final Map<UUID, Boolean> blocked = new ConcurrentHashMap<>();
    /**
     * The running warmup countdown per player. Having an entry here is what isWarmingUp reports.
     */
    private final Map<UUID, ScheduledTask> warmupTasks = new ConcurrentHashMap<>();
    /**
     * The expiry timer of each target's pending request, cancelled when a newer request replaces it.
     */
    private final Map<UUID, ScheduledTask> expiryTasks = new ConcurrentHashMap<>();

    public TpaManager(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    private void playSound(Player p, String key) {
        String soundName = config.getSound(key);
        if (soundName == null || soundName.isEmpty()) return;
        try {
            // Config names are lowercased, and in a name with no dot underscores become dots, e.g.
            // "ENTITY_PLAYER_LEVELUP" becomes "entity.player.levelup". A name with a dot is a key
            // as written, e.g. "block.note_block.pling". A name containing ":" is parsed as a full
            // namespaced key. Unknown or malformed names play nothing.
            String cleanName = soundName.contains(".") ? soundName.toLowerCase() : soundName.toLowerCase().replace("_", ".");
            NamespacedKey nsKey = cleanName.contains(":") ? NamespacedKey.fromString(cleanName) : NamespacedKey.minecraft(cleanName);
            Sound sound = Registry.SOUNDS.get(nsKey);
            if (sound != null) p.playSound(p.getLocation(), sound, 1f, 1f);
        } catch (Exception ignored) {}
    }

    public void sendRequest(Player sender, Player target, boolean here) {
        // The block is checked before the cooldown, so a refused request does not start the
        // sender's cooldown.
        if (blocked.getOrDefault(target.getUniqueId(), false)) {
            config.sendMessage(sender, "target-blocked");
            return;
        }

        if (!sender.hasPermission("projecttpa.bypass")) {
            // With no entry, lastUse is 0, so a first request passes. For cooldown-seconds 30 and
            // a last request 12.5 seconds ago, remaining is (30000 - 12500) / 1000 = 17, because
            // the integer division drops the fraction.
            long lastUse = cooldowns.getOrDefault(sender.getUniqueId(), 0L);
            long cooldownTime = config.getInt("cooldown-seconds") * 1000L;

            if (System.currentTimeMillis() - lastUse < cooldownTime) {
                long remaining = (cooldownTime - (System.currentTimeMillis() - lastUse)) / 1000L;
                config.sendMessage(sender, "cooldown", "time", String.valueOf(remaining));
                return;
            }
        }

        tpaRequests.put(target.getUniqueId(), sender.getUniqueId());
        requestType.put(target.getUniqueId(), here ? "TPAHERE" : "TPA");
        // The cooldown starts only once the request is stored.
        cooldowns.put(sender.getUniqueId(), System.currentTimeMillis());

        config.sendMessage(sender, "request-sent", "target", target.getName());
        playSound(sender, "request-sent");

        config.sendMessage(target, here ? "request-received-here" : "request-received", "sender", sender.getName());

        // When clicked, the buttons run /tpaaccept and /tpadeny as the target, and on hover they
        // show text from the config.
        Component acceptBtn = config.getComponent("click-to-accept")
                .clickEvent(ClickEvent.runCommand("/tpaaccept"))
                .hoverEvent(HoverEvent.showText(config.getComponent("click-hover-accept")));
        Component denyBtn = config.getComponent("click-to-deny")
                .clickEvent(ClickEvent.runCommand("/tpadeny"))
                .hoverEvent(HoverEvent.showText(config.getComponent("click-hover-deny")));

        target.sendMessage(acceptBtn.append(Component.text("  ")).append(denyBtn));
        playSound(target, "request-received");

        // The delay is in ticks, e.g. request-expire-seconds 60 gives 1200. The timer of the
        // request this one replaces is cancelled, so a newer request keeps its full lifetime.
        ScheduledTask expiry = plugin.getServer().getGlobalRegionScheduler().runDelayed(plugin, (task) -> {
            // The timer removes the request only if the same sender still holds it, so it never
            // clears a newer request from someone else.
            if (tpaRequests.containsKey(target.getUniqueId()) && tpaRequests.get(target.getUniqueId()).equals(sender.getUniqueId())) {
                tpaRequests.remove(target.getUniqueId());
                requestType.remove(target.getUniqueId());
            }
        }, config.getInt("request-expire-seconds") * 20L);
        ScheduledTask replaced = expiryTasks.put(target.getUniqueId(), expiry);
        if (replaced != null) replaced.cancel();
    }

    public void acceptRequest(Player target) {
        // Both entries are removed before any check, so the request is used up even when the
        // sender has gone offline.
        UUID senderUUID = tpaRequests.remove(target.getUniqueId());
        String type = requestType.remove(target.getUniqueId());

        if (senderUUID == null) {
            config.sendMessage(target, "no-request");
            playSound(target, "error");
            return;
        }

        Player sender = plugin.getServer().getPlayer(senderUUID);
        if (sender == null || !sender.isOnline()) {
            config.sendMessage(target, "player-offline");
            return;
        }

        config.sendMessage(target, "request-accepted");
        config.sendMessage(sender, "request-accepted-target", "target", target.getName());

        // TPA moves the sender to the target, and TPAHERE moves the target to the sender. Both
        // follow the other player's position as read when the teleport runs, not when the request
        // was made.
        if ("TPA".equals(type)) {
            teleportWithWarmup(sender, target);
        } else {
            teleportWithWarmup(target, sender);
        }
    }

    public void denyRequest(Player target) {
        // Denying also clears the request first, and the sender is told only if still online.
        UUID senderUUID = tpaRequests.remove(target.getUniqueId());
        requestType.remove(target.getUniqueId());

        if (senderUUID == null) {
            config.sendMessage(target, "no-request");
            return;
        }

        config.sendMessage(target, "request-denied");
        playSound(target, "click");

        Player sender = plugin.getServer().getPlayer(senderUUID);
        if (sender != null && sender.isOnline()) {
            config.sendMessage(sender, "request-denied-target", "target", target.getName());
            playSound(sender, "error");
        }
    }

    /**
     * Both overloads feed startWarmup, one with a fixed destination and one with a player to
     * follow.
     */
    public void teleportWithWarmup(Player player, Location staticDest, String type) {
        startWarmup(player, staticDest, null);
    }

    public void teleportWithWarmup(Player player, Player targetEntity) {
        startWarmup(player, null, targetEntity);
    }

    private void startWarmup(Player player, Location staticDest, Player targetEntity) {
        int seconds = config.getInt("warmup-seconds");

        // A warmup of zero or less, or the bypass permission, teleports at once. No entry goes
        // into warmupTasks, so movement cannot cancel it.
        if (seconds <= 0 || player.hasPermission("projecttpa.bypass.warmup")) {
            executeTeleport(player, staticDest, targetEntity);
            return;
        }

        // The one-element array holds the count that the repeating lambda decrements. The task
        // first runs after 1 tick, then every 20 ticks. With warmup-seconds 3, it shows 3, 2 and 1
        // at ticks 1, 21 and 41 and teleports at tick 61.
        final int[] countdown = {seconds};
        ScheduledTask task = player.getScheduler().runAtFixedRate(plugin, (t) -> {
            // If the player or the followed target goes offline, the warmup ends and its entry is
            // freed without a teleport.
            if (!player.isOnline()) {
                t.cancel();
                warmupTasks.remove(player.getUniqueId());
                return;
            }

            if (targetEntity != null && !targetEntity.isOnline()) {
                t.cancel();
                warmupTasks.remove(player.getUniqueId());
                config.sendMessage(player, "player-offline");
                return;
            }

            if (countdown[0] <= 0) {
                t.cancel();
                warmupTasks.remove(player.getUniqueId());
                executeTeleport(player, staticDest, targetEntity);
            } else {
                config.sendMessage(player, "teleporting-actionbar", "time", String.valueOf(countdown[0]));
                playSound(player, "teleport-start"); // Specific sound for countdown
                countdown[0]--;
            }
        }, null, 1L, 20L);

        // A warmup already running is cancelled, so only the newest one teleports.
        ScheduledTask previous = warmupTasks.put(player.getUniqueId(), task);
        if (previous != null) previous.cancel();
    }

    private void executeTeleport(Player player, Location staticDest, Player targetEntity) {
        // The position before leaving is stored for /back before the teleport starts.
        setLastLocation(player, player.getLocation());

        if (targetEntity != null) {

            // The target's location is read on the target's own scheduler, then the teleport is
            // issued on the player's scheduler, so each entity is touched through the scheduler
            // that owns it. The location is a snapshot, so movement by the target after this point
            // is not followed.
            targetEntity.getScheduler().run(plugin, (targetTask) -> {
                if (!targetEntity.isOnline()) return;
                final Location targetLoc = targetEntity.getLocation();

                player.getScheduler().run(plugin, (playerTask) -> {
                    if (!player.isOnline()) return;
                    // teleportAsync completes later. The success feedback runs only when it
                    // reports true, and a failed teleport gives no message.
                    player.teleportAsync(targetLoc).thenAccept(success -> {
                        if (success) onTeleportSuccess(player);
                    });
                }, null);

            }, null);
        } else {
            player.teleportAsync(staticDest).thenAccept(success -> {
                if (success) onTeleportSuccess(player);
            });
        }
    }

    private void onTeleportSuccess(Player p) {
        config.sendMessage(p, "teleported");
        playSound(p, "teleport-success");
        // Spawns 30 portal particles, spread 0.5, 1 and 0.5 blocks around the arrival point.
        p.getWorld().spawnParticle(Particle.PORTAL, p.getLocation(), 30, 0.5, 1, 0.5);
    }

    public void cancelWarmup(Player player) {
        // Removing the entry makes isWarmingUp false at once. The moved message is sent only if a
        // warmup was actually running.
        ScheduledTask task = warmupTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
            config.sendMessage(player, "moved");
            playSound(player, "error");
        }
    }

    public void toggleBlock(Player p) {
        // The message follows the old state, so a first call blocks the player and reports
        // tpa-blocked.
        boolean isBlocked = blocked.getOrDefault(p.getUniqueId(), false);
        blocked.put(p.getUniqueId(), !isBlocked);
        config.sendMessage(p, isBlocked ? "tpa-unblocked" : "tpa-blocked");
    }

    public void setLastLocation(Player p, Location loc) {
        lastLocations.put(p.getUniqueId(), loc);
    }

    public Location getLastLocation(Player p) {
        return lastLocations.get(p.getUniqueId());
    }

    /**
     * ProjectTPA checks this on every move, so the block comparison runs only for players with a
     * running countdown.
     */
    public boolean isWarmingUp(Player player) {
        return warmupTasks.containsKey(player.getUniqueId());
    }
}
