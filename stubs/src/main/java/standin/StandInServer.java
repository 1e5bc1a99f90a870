// Stand-in for a Minecraft server: loads one plugin jar, ticks 20 times a second and lets a person act
// as players by typing lines at its console. It plays the host's part for the plugin and no more.
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the Minecraft server's part for one plugin: load reads plugin.yml, registers its commands
 * and enables the main class, while run turns console lines into joins, moves, deaths, clicks and
 * commands fired as Bukkit events through the shared plugin manager. One clock drives the
 * schedulers, and main interleaves standard input with ticks until a stop line ends the loop.
 */
public class StandInServer implements Server {
    private final File folder;
    private final boolean echo;
    private final Clock clock = new Clock();
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world", 0.5, 64, 0.5);
    /** Everyone who has joined, online or not, by lowercased name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    /** What the console has been sent, as plain text. */
    public final List<String> consoleSeen = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(Component message) {
            consoleSeen.add(PlainTextComponentSerializer.plainText().serialize(message));
            print("[console] " + consoleSeen.get(consoleSeen.size() - 1));
        }
    };
    private JavaPlugin plugin;
    private boolean realtime;
    private long nextTick;

    /** A server whose plugins/ folder is under the given folder; echo prints what everyone sees. */
    public StandInServer(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml through the loader, creates the main class, gives it its setup and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml");
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Each command is also reachable in the plugin-prefixed form, e.g. projecttpa:tpa.
            declared.keySet().forEach(c -> {
                PluginCommand command = new PluginCommand(c.toString());
                commands.put(c.toString().toLowerCase(), command);
                commands.put(name.toLowerCase() + ":" + c.toString().toLowerCase(), command);
            });
        }
        plugin = (JavaPlugin) Class.forName(description.get("main").toString(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), commands);
        print("Enabling " + name + " " + description.get("version"));
        // Only onEnable is called here, whereas a real server first calls onLoad on every plugin
        // before enabling it.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        plugin.onDisable();
        print("Server stopped");
    }

    /** One tick; at the console the ticks are paced at 20 a second. */
    public void tick() {
        if (realtime) {
            long wait = nextTick - System.currentTimeMillis();
            if (wait > 0) {
                try { Thread.sleep(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            nextTick = Math.max(nextTick, System.currentTimeMillis()) + 50;
        }
        clock.tick();
    }

    public void ticks(long count) {
        for (long i = 0; i < count; i++) tick();
    }

    /** Runs one console line; false when the line stops the server. Mistakes in the line are printed, or thrown without echo. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        if (line.isBlank() || w[0].startsWith("#")) return true;
        print("> " + line.trim());
        try {
            switch (w[0]) {
                case "stop" -> { return false; }
                case "wait" -> ticks(Math.round(Double.parseDouble(w[1]) * 20));
                case "join" -> join(w[1]);
                // Going offline here fires no PlayerQuitEvent, unlike a real disconnect, so plugin
                // quit listeners never run.
                case "quit" -> {
                    player(w[1]).closeInventory();
                    player(w[1]).setOnline(false);
                }
                case "perm" -> player(w[1]).addPermission(w[2]);
                case "move" -> move(player(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                case "die" -> die(player(w[1]));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
                case "give" -> give(player(w[1]), Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "inv" -> inventory(player(w[1]));
                case "status" -> status(player(w[1]));
                default -> {
                    if (w[0].startsWith("/")) command(console, line.trim().substring(1));
                    else if (w.length > 1 && w[1].startsWith("/")) command(player(w[0]), line.trim().substring(w[0].length()).trim().substring(1));
                    else print("Unknown line: " + line.trim());
                }
            }
        } catch (RuntimeException e) {
            if (!echo) throw e; // a test hears of its own mistake
            print("Cannot run that line: " + e);
        }
        return true;
    }

    /** The online player with exactly this name. */
    public Player player(String name) {
        Player p = players.get(name.toLowerCase());
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Joins at the world's spawn the first time; the UUID comes from the name, so a rejoin is the same player. */
    public Player join(String name) {
        Player p = players.computeIfAbsent(name.toLowerCase(), key -> new Player(name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                world.getSpawnLocation(), clock::forEntity, line -> print("[" + name + "] " + line)));
        p.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    /** Types a command line (without its slash) as the sender; the label is the first word as typed. */
    public void command(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null) sender.sendMessage("Unknown command: " + parts[0]);
        else cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void move(Player p, double x, double y, double z) {
        Location from = p.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        pluginManager.callEvent(new PlayerMoveEvent(p, from, to));
        // The player always ends at the typed spot: unlike a real server, a cancelled event does
        // not hold them back, and a plugin changing the event's destination has no effect.
        p.setLocation(to);
    }

    private void die(Player p) {
        p.show("died at " + p.getLocation());
        pluginManager.callEvent(new PlayerDeathEvent(p));
        p.getActivePotionEffects().forEach(effect -> p.removePotionEffect(effect.getType()));
        Location spawn = p.getRespawnLocation() != null ? p.getRespawnLocation() : world.getSpawnLocation();
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, spawn);
        pluginManager.callEvent(respawn);
        p.setLocation(respawn.getRespawnLocation());
        p.show("respawned at " + p.getLocation());
    }

    /** A click the plugin leaves uncancelled takes the menu's item into the player's inventory. */
    private void click(Player p, int slot, boolean shift) {
        InventoryView view = p.getOpenInventory();
        if (view == null) throw new IllegalStateException(p.getName() + " has no menu open");
        InventoryClickEvent event = new InventoryClickEvent(view, slot, shift);
        pluginManager.callEvent(event);
        ItemStack item = view.getTopInventory().getItem(slot);
        // In the game a plain click picks the item onto the cursor and only a shift-click moves it
        // into the inventory, but here both kinds put it straight into the inventory.
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(slot, null);
            p.getInventory().addItem(item);
            p.show("took " + item);
        }
    }

    private void give(Player p, Material type, int amount) {
        if (amount <= 0) return;
        p.getInventory().addItem(new ItemStack(type, amount)).values().forEach(rest -> p.getWorld().dropItem(p.getLocation(), rest));
    }

    private void inventory(Player p) {
        ItemStack[] contents = p.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) print("  " + (slot < 36 ? "slot " + slot : slot < 40 ? "armor " + (slot - 36) : "off hand") + ": " + contents[slot]);
        }
    }

    private void status(Player p) {
        print("  at " + p.getLocation() + ", respawn " + p.getRespawnLocation() + ", effects " + p.getActivePotionEffects());
    }

    private void print(String line) {
        if (echo) System.out.println(line);
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return clock; }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() { return clock; }

    @Override
    public Player getPlayer(String name) {
        Player best = null;
        for (Player p : getOnlinePlayers()) {
            String own = p.getName().toLowerCase();
            if (own.equals(name.toLowerCase())) return p;
            if (own.startsWith(name.toLowerCase()) && (best == null || own.length() < best.getName().length())) best = p;
        }
        return best;
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    /**
     * Only the one world named exactly "world" exists, and the match is case-sensitive, unlike
     * Bukkit, which ignores case in world names.
     */
    @Override
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    /** Loads the jar named on the command line, or the one in plugins/, then runs standard input line by line. */
    public static void main(String[] args) throws Exception {
        File folder = new File(".").getAbsoluteFile();
        File[] found = new File(folder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        File jar = args.length > 0 ? new File(args[0]) : found != null && found.length > 0 ? found[0] : null;
        if (jar == null || !jar.isFile()) {
            System.err.println("Give the plugin jar, or put it in " + new File(folder, "plugins"));
            System.exit(1);
        }
        StandInServer server = new StandInServer(folder, true);
        server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        server.realtime = true;
        while (true) {
            String line = lines.poll();
            if (line == null) server.tick();
            else if (!server.run(line)) break;
        }
        server.stop();
    }
}
