/*
 * Acts as the plugin's entry point. onEnable builds the managers, binds every listed command to
 * the single onCommand, and registers this class for events. onCommand rejects non-players and
 * blocks travel commands for imprisoned players. It then switches on the command name, checks
 * permissions and arguments, and hands off to the matching manager. The event handlers feed
 * TpaManager's shared state: deaths and command or plugin teleports record the /back location,
 * movement cancels a running warmup, and joins and respawns pass the player to PrisonManager.
 * getTpaManager lets other managers reach the same TpaManager instance.
 */
package us.dallavex.projecttpa;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class ProjectTPA extends JavaPlugin implements Listener, CommandExecutor {

    private TpaManager tpaManager;
    private HomeManager homeManager;
    private WarpManager warpManager;
    private GuiManager guiManager;
    private ConfigManager configManager;
    private PrisonManager prisonManager;

    @Override
    public void onEnable() {
        // ConfigManager is built first because every other manager receives it. GuiManager comes
        // last because it takes the warp, home and prison managers.
        this.configManager = new ConfigManager(this);
        this.tpaManager = new TpaManager(this, configManager);
        this.homeManager = new HomeManager(this, configManager);
        this.warpManager = new WarpManager(this, configManager);
        this.prisonManager = new PrisonManager(this, configManager);
        this.guiManager = new GuiManager(this, warpManager, homeManager, configManager, prisonManager);

        String[] commands = {"tpa", "tpahere", "tpaaccept", "tpadeny", "tpablock", "tpareload",
                "sethome", "delhome", "home", "homes", "setwarp", "delwarp", "warp", "warps", "back",
                "prison", "unprison", "setprison"};

        // getCommand returns null for a name not declared in the plugin description, so such names
        // are skipped and the enable does not fail.
        for (String cmdName : commands) {
            PluginCommand cmd = getCommand(cmdName);
            if (cmd != null) cmd.setExecutor(this);
        }

        // The plugin itself is the listener, so the @EventHandler methods below receive events
        // only after this registration.
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Any non-player sender gets the player-only message. Every path in this method returns
        // true, so the server never prints a usage line.
        if (!(sender instanceof Player player)) {
            configManager.sendMessage(sender, "player-only");
            return true;
        }

        // Dispatch uses the command's declared name, so an alias or the plugin-prefixed form
        // reaches the same case as the name itself.
        String cmd = command.getName().toLowerCase();

        // An imprisoned player is refused the commands that move them: tpa, tpahere, tpaaccept,
        // home, homes, warp, warps and back. Other commands, such as tpadeny, tpablock and
        // sethome, still run.
        if (prisonManager.isImprisoned(player)) {
            if (cmd.equals("tpa") || cmd.equals("tpahere") || cmd.equals("tpaaccept") || cmd.equals("home") || cmd.equals("homes") || cmd.equals("warp") || cmd.equals("warps") || cmd.equals("back")) {
                configManager.sendMessage(player, "prison-active");
                return true;
            }
        }

        switch (cmd) {
            case "setprison":
                if (!player.hasPermission("projecttpa.admin")) { configManager.sendMessage(player, "no-permission"); return true; }
                prisonManager.setPrisonLocation(player);
                break;

            case "prison":
                if (!player.hasPermission("projecttpa.admin")) { configManager.sendMessage(player, "no-permission"); return true; }
                if (args.length < 1) { configManager.sendMessage(player, "usage-prison"); return true; }
                // Bukkit.getPlayer looks up online players only, so a player who is offline gives
                // player-not-found.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) { configManager.sendMessage(player, "player-not-found"); return true; }
                prisonManager.imprisonPlayer(player, target);
                break;

            case "unprison":
                if (!player.hasPermission("projecttpa.admin")) { configManager.sendMessage(player, "no-permission"); return true; }
                if (args.length < 1) { configManager.sendMessage(player, "usage-unprison"); return true; }
                Player prisoner = Bukkit.getPlayer(args[0]);
                if (prisoner == null) { configManager.sendMessage(player, "player-not-found"); return true; }
                prisonManager.unprisonPlayer(player, prisoner);
                break;

            case "tpa":
                if (args.length < 1) { configManager.sendMessage(player, "usage-tpa"); return true; }
                Player tTarget = Bukkit.getPlayer(args[0]);
                if (tTarget == null) { configManager.sendMessage(player, "player-not-found"); return true; }
                // Comparing UUIDs stops a player from sending a request to themselves.
                if (tTarget.getUniqueId().equals(player.getUniqueId())) {
                    configManager.sendMessage(player, "cannot-tpa-self"); return true;
                }
                // false asks to move the sender to the target. The tpahere case passes true
                // instead, which brings the target to the sender.
                tpaManager.sendRequest(player, tTarget, false);
                break;

            case "tpahere":
                if (args.length < 1) { configManager.sendMessage(player, "usage-tpahere"); return true; }
                Player hTarget = Bukkit.getPlayer(args[0]);
                if (hTarget == null) { configManager.sendMessage(player, "player-not-found"); return true; }
                if (hTarget.getUniqueId().equals(player.getUniqueId())) {
                    configManager.sendMessage(player, "cannot-tpa-self"); return true;
                }
                tpaManager.sendRequest(player, hTarget, true);
                break;

            case "tpaaccept":
                tpaManager.acceptRequest(player);
                break;

            case "tpadeny":
                tpaManager.denyRequest(player);
                break;

            case "tpablock":
                tpaManager.toggleBlock(player);
                break;

            case "tpareload":
                // Reloads the config, then has the home, warp and prison managers load their data
                // again.
                if (player.hasPermission("projecttpa.admin")) {
                    configManager.reload();
                    homeManager.loadHomes();
                    warpManager.loadWarps();
                    prisonManager.loadPrisonData();
                    player.sendMessage("§aConfig reloaded!");
                } else {
                    configManager.sendMessage(player, "no-permission");
                }
                break;

            case "sethome":
                // Without an argument the home is named "home", so a bare /sethome and a bare
                // /delhome act on the same default.
                homeManager.setHome(player, args.length > 0 ? args[0] : "home");
                break;

            case "delhome":
                homeManager.deleteHome(player, args.length > 0 ? args[0] : "home");
                break;

            case "home":
                // With no name, a player with exactly one home goes straight there. Zero or
                // several homes fall through to the homes case and open the GUI. For example,
                // homes {base} teleports to base, while {base, farm} opens the menu.
                if (args.length > 0) {
                    homeManager.teleportHome(player, args[0]);
                    break;
                }

                Set<String> homes = homeManager.getHomeList(player);
                if (homes.size() == 1) {
                    homeManager.teleportHome(player, homes.iterator().next());
                    break;
                }

            // Reached directly by /homes and by fall-through from /home.
            case "homes":
                guiManager.openHomeGUI(player);
                break;

            case "setwarp":
                if (!player.hasPermission("projecttpa.admin")) { configManager.sendMessage(player, "no-permission"); return true; }
                if (args.length < 1) { configManager.sendMessage(player, "usage-setwarp"); return true; }
                warpManager.setWarp(player, args[0]);
                break;

            case "delwarp":
                if (!player.hasPermission("projecttpa.admin")) { configManager.sendMessage(player, "no-permission"); return true; }
                if (args.length < 1) { configManager.sendMessage(player, "usage-delwarp"); return true; }
                warpManager.deleteWarp(player, args[0]);
                break;

            case "warp":
            // warp and warps share one case: with a name it teleports, and without one it opens
            // the warp GUI.
            case "warps":
                if (args.length > 0) {
                    warpManager.teleportWarp(player, args[0]);
                    break;
                }
                guiManager.openWarpGUI(player);
                break;

            case "back":
                // The last location is set on death, on command or plugin teleports, and just
                // before each teleport TpaManager runs. With none recorded, the player gets
                // no-back-location.
                Location last = tpaManager.getLastLocation(player);
                if (last != null) {
                    tpaManager.teleportWithWarmup(player, last, "back");
                } else {
                    configManager.sendMessage(player, "no-back-location");
                }
                break;
        }
        return true;
    }

    /**
     * Every inventory click on the server is passed to GuiManager.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) { guiManager.handleClick(e); }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        // Records the death spot so /back can return the player there after respawning.
        tpaManager.setLastLocation(e.getEntity(), e.getEntity().getLocation());
        configManager.sendMessage(e.getEntity(), "death-back");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Hands each joining player to PrisonManager to check and apply its effects.
        prisonManager.checkAndApplyEffects(e.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        // An imprisoned player respawns at the prison location when one is set; without one, the
        // normal respawn point stands. The effects are applied five ticks later through the
        // scheduler rather than inside the event, once the player has respawned.
        if (prisonManager.isImprisoned(e.getPlayer())) {
            Location prisonLoc = prisonManager.getPrisonLocation();
            if (prisonLoc != null) {
                e.setRespawnLocation(prisonLoc);
                Bukkit.getScheduler().runTaskLater(this, () -> prisonManager.checkAndApplyEffects(e.getPlayer()), 5L);
            }
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        // Only command and plugin teleports count for /back. Other causes, such as portals or
        // ender pearls, leave the stored location unchanged.
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.COMMAND || e.getCause() == PlayerTeleportEvent.TeleportCause.PLUGIN) {
            tpaManager.setLastLocation(e.getPlayer(), e.getFrom());
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if (tpaManager.isWarmingUp(e.getPlayer())) {
            // Only a change of block coordinates cancels the warmup, so turning the head or
            // shifting within a block does not. For example, x 10.2 to 10.8 stays in block 10,
            // while 10.8 to 11.1 cancels.
            if (e.getFrom().getBlockX() != e.getTo().getBlockX() ||
                    e.getFrom().getBlockY() != e.getTo().getBlockY() ||
                    e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
                tpaManager.cancelWarmup(e.getPlayer());
            }
        }
    }

    /**
     * Gives WarpManager, which holds only a JavaPlugin, access to this same TpaManager.
     */
    public TpaManager getTpaManager() {
        return tpaManager;
    }
}
