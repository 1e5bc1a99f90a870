/*
 * Plays the TPA plugin through scripted server lines and checks the outcome. Each test types lines
 * such as "alice /tpa bob", "move bob 10 64 10", "perm alice projecttpa.bypass" or "click bob 0",
 * and advances server ticks where timing matters. run feeds those lines, while saw, at, items and
 * data read back four kinds of result: the text a player was shown, where the player stands, what
 * the player holds and what the plugin saved under plugins/ProjectTPA. A fresh server with alice
 * and bob is built before every test in a new folder, so tests share no state. The timed tests
 * treat warmups as done after more than 60 and by 65 ticks, and an unanswered request as gone
 * after 1200 ticks.
 */
package us.dallavex.projecttpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Each test plays the plugin on the stand-in server, which loads it from plugin.yml into a temporary folder. */
class ProjectTPATest {
    /**
     * JUnit gives every test its own empty folder, and the plugin's files live below it. The
     * restart test builds a second server on this same folder so it can read those files back.
     */
    @TempDir
    File dir;
    /**
     * run goes through this field, so once the restart test replaces it, later lines reach the new
     * server.
     */
    StandInServer server;
    /**
     * After a restart these objects belong to the stopped server, which is why that test joins bob
     * again and checks the new object.
     */
    Player alice, bob;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, false);
        // Loading comes before the joins, so the plugin is loaded when alice and bob arrive.
        server.load(getClass().getClassLoader());
        alice = server.join("alice");
        bob = server.join("bob");
    }

    /**
     * Lines go to the server in the given order, so later lines see the effects of earlier ones,
     * e.g. "bob /tpaaccept" after "alice /tpa bob".
     */
    private void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    /**
     * Every line the player was shown is joined into one text, so each part is a substring that
     * may match anywhere and in any order. On failure the message prints the whole transcript.
     */
    private static void saw(Player p, String... parts) {
        String all = String.join("\n", p.seen);
        for (String part : parts) assertTrue(all.contains(part), p.getName() + " did not see \"" + part + "\" in:\n" + all);
    }

    /**
     * Only x and z are compared, as text such as "10.0 10.0", so height and facing are ignored.
     * The values must be exactly equal, e.g. 3.9 does not pass for 3.
     */
    private static void at(Player p, double x, double z) {
        assertEquals(x + " " + z, p.getLocation().getX() + " " + p.getLocation().getZ());
    }

    /**
     * Reads the file from disk on each call, so it shows what the plugin last saved rather than
     * what it holds in memory.
     */
    private YamlConfiguration data(String name) {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/ProjectTPA/" + name));
    }

    /**
     * Empty slots are skipped and each stack becomes its text, e.g. "STONE x64", in slot order.
     * The list therefore counts stacks and checks their order.
     */
    private List<String> items(Player p) {
        return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).map(ItemStack::toString).toList();
    }

    // Job 1, each command also in its plugin-prefixed form, and a command from the console.
    @Test
    void startWritesDataFilesGivesEveryCommandItsExecutorAndRefusesTheConsole() {
        // The four data files must exist straight after loading, before any command has run.
        for (String file : List.of("config.yml", "homes.yml", "warps.yml", "prison.yml")) {
            assertTrue(new File(dir, "plugins/ProjectTPA/" + file).isFile(), file);
        }
        // Each of these 18 commands must answer under both its plain label and projecttpa:label.
        for (String cmd : List.of("tpa", "tpahere", "tpaaccept", "tpadeny", "tpablock", "tpareload", "sethome", "delhome", "home",
                "homes", "setwarp", "delwarp", "warp", "warps", "back", "prison", "unprison", "setprison")) {
            for (String label : List.of(cmd, "projecttpa:" + cmd)) {
                alice.seen.clear();
                run("alice /" + label);
                // Passes when alice got some reply whose first line is not Unknown command. A
                // usage or permission message counts as a reply.
                assertFalse(alice.seen.isEmpty() || alice.seen.get(0).contains("Unknown command"), label);
            }
        }
        // A line with no player name is typed by the console, which must get exactly this one
        // refusal.
        run("/tpa bob");
        assertEquals(List.of("[TPA] Only players can use this command."), server.consoleSeen);
    }

    @Test
    void tpaAsksTheTargetWithClickableButtons() {
        run("alice /tpa bob");
        saw(alice, "Teleport request sent to bob.", "sound: minecraft:entity.item.pickup");
        saw(bob, "alice wants to teleport to you.", "[ACCEPT]  [DENY] {click /tpaaccept} {click /tpadeny}", "sound: minecraft:entity.player.levelup");
    }

    @Test
    void tpaErrors() {
        run("alice /tpa", "alice /tpa zed", "alice /tpa alice", "alice /tpahere");
        saw(alice, "Usage: /tpa <player>", "That player is not online.", "You cannot send a request to yourself.", "Usage: /tpahere <player>");
    }

    @Test
    void cooldownBlocksASecondRequestUnlessBypassed() {
        // The second request comes straight after the first, inside the cooldown.
        run("alice /tpa bob", "alice /tpa bob");
        saw(alice, "Please wait");
        run("perm alice projecttpa.bypass", "alice /tpahere bob");
        saw(bob, "alice wants you to teleport to them.");
    }

    @Test
    void tpahereMovesTheTargetToTheSender() {
        run("move alice 10 64 10", "alice /tpahere bob", "bob /tpaaccept");
        server.ticks(65);
        at(bob, 10, 10);
        at(alice, 10, 10);
    }

    @Test
    void tpaacceptCountsDownThenMovesTheSender() {
        // alice starts at spawn, 0.5,0.5. bob stands at 10,10, the spot alice should reach.
        run("move bob 10 64 10", "alice /tpa bob", "bob /tpaaccept");
        saw(bob, "Request accepted.");
        saw(alice, "bob accepted your request.");
        // After 60 ticks the 3, 2, 1 countdown has run but alice has not moved yet. By tick 65 she
        // has.
        server.ticks(60);
        at(alice, 0.5, 0.5);
        saw(alice, "Teleporting in 3", "Teleporting in 2", "Teleporting in 1");
        server.ticks(5);
        at(alice, 10, 10);
        at(bob, 10, 10);
        saw(alice, "Teleported!", "sound: minecraft:entity.enderman.teleport", "particles PORTAL x30 at world 10.0 64.0 10.0");
        // The accepted request is used up, so a second accept finds nothing.
        run("bob /tpaaccept");
        saw(bob, "You have no pending teleport request.");
    }

    @Test
    void tpaacceptWithTheSenderGoneOrWithoutWarmup() {
        run("alice /tpa bob", "quit alice", "bob /tpaaccept");
        saw(bob, "That player is no longer online.");
        // alice joins again and accepts bob's tpahere. Her warmup bypass makes the move happen
        // within 2 ticks instead of about 60.
        run("join alice", "move bob 7 64 7", "perm bob projecttpa.bypass", "perm alice projecttpa.bypass.warmup", "bob /tpahere alice", "alice /tpaaccept");
        server.ticks(2);
        at(alice, 7, 7);
    }

    @Test
    void warmupIsCancelledByAChangeOfBlockOnly() {
        // Home is set at spawn, 0.5,0.5. The move from 3,3 to 3.9,3.2 stays in block 3,3, because
        // the block is the floor of each coordinate, so the warmup goes on and alice arrives home.
        run("alice /sethome", "move alice 3 64 3", "alice /home", "move alice 3.9 64 3.2");
        server.ticks(65);
        at(alice, 0.5, 0.5);
        // Moving to 1,1 changes the block, so the warmup is cancelled and alice stays at 1,1.
        run("move alice 3 64 3", "alice /home", "move alice 1 64 1");
        server.ticks(65);
        saw(alice, "You moved, teleport cancelled.");
        at(alice, 1, 1);
    }

    @Test
    void tpadenyTellsBothSides() {
        run("alice /tpa bob", "bob /tpadeny");
        saw(bob, "Request denied.");
        saw(alice, "bob denied your request.");
        // Once answered, the request is gone for both deny and accept, so exactly two such replies
        // appear.
        run("bob /tpadeny", "bob /tpaaccept");
        assertEquals(2, bob.seen.stream().filter(l -> l.contains("no pending teleport request")).count());
    }

    @Test
    void unansweredRequestExpires() {
        run("alice /tpa bob");
        server.ticks(1200);
        run("bob /tpaaccept");
        saw(bob, "You have no pending teleport request.");
    }

    @Test
    void newerRequestReplacesTheOlderAndOutlivesItsExpiry() {
        // alice asks at tick 0 and carol at tick 600. The accept at tick 1250 is past 1200 from
        // alice's request but only 650 from carol's, so carol's newer request is still alive and
        // alice hears nothing.
        Player carol = server.join("carol");
        run("alice /tpa bob");
        server.ticks(600);
        run("carol /tpa bob");
        server.ticks(650);
        run("bob /tpaaccept");
        saw(carol, "bob accepted your request.");
        assertFalse(String.join("\n", alice.seen).contains("accepted"));
    }

    @Test
    void tpablockToggles() {
        // No ticks pass between the two requests, yet the second is delivered, so the refused
        // first request did not start alice's cooldown.
        run("bob /tpablock", "alice /tpa bob", "bob /tpablock", "alice /tpa bob");
        saw(bob, "You no longer receive teleport requests.", "You receive teleport requests again.", "alice wants to teleport to you.");
        saw(alice, "That player is not accepting teleport requests.");
    }

    @Test
    void sethomeSavesToHomesYml() {
        // With no name the home is called home. It is saved under homes.<uuid>.home with z 6.
        run("move alice 5 64 6", "alice /sethome");
        saw(alice, "Home home set.");
        assertEquals(6, data("homes.yml").getLocation("homes." + alice.getUniqueId() + ".home").getZ());
    }

    @Test
    void maxHomesAllowsOverwritesAndUnlimited() {
        // The default limit is 3 homes (max-homes: 3, as the reload test shows), so d is refused.
        // A still succeeds because it overwrites a, which shows that home names match regardless
        // of case.
        run("alice /sethome a", "alice /sethome b", "alice /sethome c", "alice /sethome d", "alice /sethome A");
        saw(alice, "You have reached your maximum number of homes.", "Home A set.");
        // With unlimited, d is added, which gives 4 keys: the a/A home, b, c and d.
        run("perm alice projecttpa.unlimited", "alice /sethome d");
        assertEquals(4, data("homes.yml").getConfigurationSection("homes." + alice.getUniqueId()).getKeys(false).size());
    }

    @Test
    void delhomeRemovesTheHome() {
        // Base finds base, so deletion ignores case, and the reply echoes the name as typed. The
        // second delete finds nothing.
        run("alice /sethome base", "alice /delhome Base", "alice /delhome base");
        saw(alice, "Home Base deleted.", "That home does not exist.");
        assertFalse(data("homes.yml").contains("homes." + alice.getUniqueId() + ".base"));
    }

    @Test
    void homeTeleportsWithWarmup() {
        // The failed /home nope does not cancel the warmup already running towards base.
        run("move alice 5 64 5", "alice /sethome base", "move alice 0 64 0", "alice /home base", "alice /home nope");
        saw(alice, "That home does not exist.");
        server.ticks(65);
        at(alice, 5, 5);
    }

    @Test
    void homeWithoutNameGoesToTheOnlyHomeOrOpensTheMenu() {
        // With exactly one home, /home goes there at once. With two homes it opens the Homes menu
        // instead.
        run("perm alice projecttpa.bypass.warmup", "move alice 5 64 5", "alice /sethome a", "move alice 0 64 0", "alice /home");
        at(alice, 5, 5);
        run("alice /sethome b", "alice /home");
        saw(alice, "menu: Homes");
    }

    @Test
    void homesMenuClickTeleports() {
        run("perm alice projecttpa.bypass.warmup", "move alice 5 64 5", "alice /sethome a", "move alice 0 64 0", "alice /homes");
        saw(alice, "menu: Homes", "slot 0: RED_BED x1 (a) [Click to teleport, Shift-Click to delete]");
        run("click alice 0");
        at(alice, 5, 5);
    }

    @Test
    void menuClicksAreCancelledAndShiftClickDeletes() {
        // After a plain click on slot 8 and a shift-click on slot 0, home a is gone. The reopened
        // menu's last two lines are its title and the slot holding b, and no menu item has landed
        // in alice's inventory.
        run("alice /sethome a", "alice /sethome b", "alice /homes", "click alice 8", "click alice 0 shift");
        saw(alice, "Home a deleted.", "sound: ui.button.click");
        assertEquals("menu: Homes", alice.seen.get(alice.seen.size() - 2));
        assertTrue(alice.seen.get(alice.seen.size() - 1).contains("(b)"));
        assertEquals(List.of(), items(alice));
        assertEquals(List.of("b"), List.copyOf(data("homes.yml").getConfigurationSection("homes." + alice.getUniqueId()).getKeys(false)));
    }

    @Test
    void setwarpAndDelwarpNeedAdmin() {
        // setwarp without admin is refused. With admin, a missing name gives usage, and Spawn is
        // stored in lower case as warps.spawn.
        run("alice /setwarp x", "perm alice projecttpa.admin", "alice /setwarp", "alice /delwarp", "alice /setwarp Spawn");
        saw(alice, "You do not have permission to do that.", "Usage: /setwarp <name>", "Usage: /delwarp <name>", "Warp Spawn set.");
        assertTrue(data("warps.yml").contains("warps.spawn"));
        run("alice /delwarp spawn", "alice /delwarp spawn");
        saw(alice, "Warp spawn deleted.", "That warp does not exist.");
        assertFalse(data("warps.yml").contains("warps.spawn"));
    }

    @Test
    void warpAndWarpsMenu() {
        // bob needs no admin to use a warp. Mine was saved as mine, and bob's warmup bypass makes
        // both the /warp and the menu click immediate.
        run("perm alice projecttpa.admin", "move alice 5 64 5", "alice /setwarp Mine", "move alice 0 64 0", "perm bob projecttpa.bypass.warmup",
                "bob /warp mine", "move bob 0 64 0", "bob /warps", "click bob 0");
        at(bob, 5, 5);
        saw(bob, "menu: Warps", "slot 0: COMPASS x1 (mine) [Click to teleport]");
        run("bob /warp", "bob /warp nope");
        saw(bob, "That warp does not exist.");
        // /warp with no name opens the menu, which shows its title and one slot line before the
        // error from /warp nope. That puts the title third from last.
        assertEquals("menu: Warps", bob.seen.get(bob.seen.size() - 3));
    }

    @Test
    void backReturnsFromTeleportAndDeath() {
        run("alice /back");
        saw(alice, "You have no location to go back to.");
        // With her warmup bypass alice lands on bob within 3 ticks. /back then returns her to 2,2.
        run("perm alice projecttpa.bypass.warmup", "move bob 9 64 9", "move alice 2 64 2", "alice /tpa bob", "bob /tpaaccept");
        server.ticks(3);
        run("alice /back");
        at(alice, 2, 2);
        // Dying at 4,4 replaces the back spot, and /back takes her there.
        run("move alice 4 64 4", "die alice", "alice /back");
        saw(alice, "Use /back to return to where you died.");
        at(alice, 4, 4);
    }

    @Test
    void setprisonSavesTheSpot() {
        run("perm alice projecttpa.admin", "move alice 8 64 8", "alice /setprison");
        saw(alice, "Prison location set.");
        assertEquals(8, data("prison.yml").getLocation("prison-location").getX());
    }

    /**
     * Shared setup: the prison spot is 8,8, and bob stands at 3,3 holding 64 stone and 3 diamonds
     * when alice sends him in.
     */
    private void imprisonBob() {
        run("perm alice projecttpa.admin", "move alice 8 64 8", "alice /setprison", "move bob 3 64 3", "give bob STONE 64", "give bob DIAMOND 3",
                "alice /prison bob");
    }

    @Test
    void prisonStripsAndLocksUpThePlayer() {
        // The errors come in order: bob lacks admin, alice gives no name, zed is offline, and no
        // prison location is set yet.
        run("bob /prison alice", "perm alice projecttpa.admin", "alice /prison", "alice /prison zed", "alice /prison bob");
        saw(bob, "You do not have permission to do that.");
        saw(alice, "Usage: /prison <player>", "That player is not online.", "No prison location is set.");
        imprisonBob();
        run("alice /prison bob");
        saw(alice, "bob has been sent to prison.", "That player is already in prison.");
        saw(bob, "Your items have been taken", "You are in prison and cannot do that.");
        // Everything bob held is replaced by one pickaxe, and his respawn point becomes the
        // prison.
        assertEquals(List.of("DIAMOND_PICKAXE x1 (Prison Pickaxe)"), items(bob));
        at(bob, 8, 8);
        assertEquals(8, bob.getRespawnLocation().getX());
        assertEquals("[SATURATION 11 forever, no particles, RESISTANCE 5 forever, no particles, REGENERATION 2 forever, no particles]",
                bob.getActivePotionEffects().toString());
        // The two taken stacks, the stone and the diamonds, are saved in prison.yml.
        assertEquals(2, data("prison.yml").getList("prisoners." + bob.getUniqueId() + ".inventory.main").size());
    }

    @Test
    void prisonerCannotMoveByCommandOrMenu() {
        // bob opens his homes menu before he is jailed. The first click after jailing closes it.
        run("bob /sethome", "bob /homes");
        imprisonBob();
        run("click bob 0");
        saw(bob, "menu closed");
        // Each movement command gives the refusal and nothing else.
        for (String cmd : List.of("tpa alice", "tpahere alice", "tpaaccept", "home", "homes", "warp", "warps", "back")) {
            bob.seen.clear();
            run("bob /" + cmd);
            assertEquals(List.of("chat: [TPA] You are in prison and cannot do that."), bob.seen, cmd);
        }
        run("bob /tpadeny");
        saw(bob, "You have no pending teleport request.");
    }

    @Test
    void unprisonKeepsOnlyAllowedOresAndRestoresTheRest() {
        imprisonBob();
        // In prison bob gains 5 diamonds and 10 dirt. On release the 3 saved diamonds and the 5
        // new ones end up as DIAMOND x8 and the stone comes back, while the dirt and the pickaxe
        // are gone. The second unprison is refused.
        run("give bob DIAMOND 5", "give bob DIRT 10", "alice /unprison bob", "alice /unprison bob");
        assertEquals(List.of("STONE x64", "DIAMOND x8"), items(bob));
        at(bob, 3, 3);
        assertNull(bob.getRespawnLocation());
        assertEquals("[]", bob.getActivePotionEffects().toString());
        saw(alice, "bob has been released from prison.", "That player is not in prison.");
        saw(bob, "You have been released from prison.", "Your items have been returned.");
    }

    @Test
    void unprisonDropsWhatDoesNotFitAndRestoresTheOldRespawn() {
        // bob's own respawn is 1,64,2, and release must restore it.
        bob.setRespawnLocation(new Location(bob.getWorld(), 1, 64, 2), true);
        // 2240 cobblestone is 35 stacks of 64. With imprisonBob's stone and diamonds that makes 37
        // saved stacks, more than the 36 bob ends up holding, and the 2 emeralds got in prison are
        // dropped at 3,3.
        run("give bob COBBLESTONE 2240");
        imprisonBob();
        run("give bob EMERALD 2", "alice /unprison bob");
        saw(bob, "dropped EMERALD x2 at world 3.0 64.0 3.0", "some items were dropped");
        assertEquals(2, bob.getRespawnLocation().getZ());
        assertEquals(36, items(bob).size());
    }

    @Test
    void prisonerGetsEffectsBackOnRespawnAndAfterRestart() throws Exception {
        imprisonBob();
        // A prisoner who dies respawns at the prison with no effects. 5 ticks later all three
        // effects are back.
        run("move bob 20 64 20", "die bob");
        at(bob, 8, 8);
        assertEquals(0, bob.getActivePotionEffects().size());
        server.ticks(5);
        assertEquals(3, bob.getActivePotionEffects().size());
        // A new server on the same folder reads prison.yml, so bob rejoining gets his effects and
        // his prison respawn again.
        server.stop();
        server = new StandInServer(dir, false);
        server.load(getClass().getClassLoader());
        Player again = server.join("bob");
        assertEquals(3, again.getActivePotionEffects().size());
        assertEquals(8, again.getRespawnLocation().getX());
    }

    @Test
    void tpareloadReadsEditedFiles() throws Exception {
        run("alice /tpareload");
        saw(alice, "You do not have permission to do that.");
        File config = new File(dir, "plugins/ProjectTPA/config.yml");
        // Once /tpareload runs, max-homes 1 makes the second home fail, and the hand-written warp
        // far sends alice to 30,30.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("max-homes: 3", "max-homes: 1"));
        Files.writeString(new File(dir, "plugins/ProjectTPA/warps.yml").toPath(),
                "warps:\n  far:\n    ==: Location\n    world: world\n    x: 30\n    y: 64\n    z: 30\n");
        run("perm alice projecttpa.admin", "perm alice projecttpa.bypass.warmup", "alice /tpareload", "alice /sethome a", "alice /sethome b", "alice /warp far");
        saw(alice, "Config reloaded!", "You have reached your maximum number of homes.");
        at(alice, 30, 30);
    }
}
