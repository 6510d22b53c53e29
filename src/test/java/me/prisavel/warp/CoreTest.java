/*
 * Drives the Warps plug-in end to end: each test builds a fresh server on an empty temporary
 * plugins folder, joins two players, sends /warp lines through dispatch, and checks both the chat
 * lines sent back and the config.yml written under plugins/Warps. The server reads plugin.yml,
 * creates the plug-in's main class and enables it, so every test starts with no saved warps. The
 * plug-in keeps its config in memory, so tests that hand-edit the file with edit must run /warp
 * reload before the change counts. The disk helper reads the saved file, not the plug-in's memory,
 * so its checks see only what was saved.
 */
package me.prisavel.warp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Runs /warp through plugin.yml and Core as the stand-in server loads them. */
class CoreTest {

    /**
     * JUnit gives each test a new empty folder, so no config.yml carries over from one test to the
     * next.
     */
    @TempDir
    Path plugins;
    Server server;
    /**
     * Both players send their messages into this one list, so run empties it before each command.
     */
    final List<String> said = new ArrayList<>();
    /**
     * Holds Warps.admin and Warps.warp.SPAWN; the test Player lower-cases nodes, so the warp node
     * matches whatever case the plug-in checks with.
     */
    Player admin;
    /**
     * Holds no permission node, which is how the denial cases are reached.
     */
    Player guest;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins.toFile());
        admin = server.join(said::add, "Warps.admin", "Warps.warp.SPAWN");
        guest = server.join(said::add);
    }

    List<String> run(Player player, String line) {
        // Clearing first keeps earlier commands' lines out of the result, and returning a copy
        // keeps that result unchanged when the next run clears the list.
        said.clear();
        server.dispatch(player, line);
        return new ArrayList<>(said);
    }

    Path config() {
        return plugins.resolve("Warps/config.yml");
    }

    /** The value at a dot-separated path of config.yml as it is on disk. */
    Object disk(String path) throws Exception {
        // Every key but the last must lead to a map; a missing last key gives null, as in
        // assertNull(disk("Warps.SHOP")).
        Object value = new Yaml().load(Files.readString(config()));
        for (String key : path.split("\\.")) {
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    void edit(String from, String to) throws Exception {
        // Plain text replace of every match, so from must match the saved YAML exactly, such as
        // "X: 0.0".
        Files.writeString(config(), Files.readString(config()).replace(from, to));
    }

    String where(Player player) {
        return player.getLocation().toString();
    }

    @Test
    void createStoresWhereThePlayerStands() throws Exception {
        // The server handles /tp itself; with five numbers it also sets yaw 90 and pitch 0, which
        // create then saves.
        run(admin, "/tp 10 64 -5 90 0");
        // The warp is typed as spawn and saved under SPAWN, and a new warp goes into the DEFAULT
        // category.
        assertEquals(List.of("§aYou have created warp spawn!"), run(admin, "/warp create spawn"));
        assertEquals(10.0, disk("Warps.SPAWN.X"));
        assertEquals(-5.0, disk("Warps.SPAWN.Z"));
        assertEquals(90.0, disk("Warps.SPAWN.Yaw"));
        assertEquals("world", disk("Warps.SPAWN.World"));
        assertEquals("DEFAULT", disk("Warps.SPAWN.Category"));
        assertEquals(List.of("SPAWN"), disk("Category.DEFAULT.Warps"));
    }

    @Test
    void teleportChecksTheWarpPermissionUnlessTurnedOff() throws Exception {
        run(admin, "/tp 10 64 -5 90 0");
        run(admin, "/warp create spawn");
        run(admin, "/tp 0 70 0");
        // The first line is the test Player's own teleport report, which comes before the
        // plug-in's message.
        assertEquals(List.of("* teleported to world 10.0 64.0 -5.0 yaw 90.0 pitch 0.0", "§aYou have teleported to spawn!"),
                run(admin, "/warp SPAWN"));
        assertEquals(List.of("§cYou don't have permission to use this warp!"), run(guest, "/warp spawn"));
        // The guest stays at the join spot 0 64 0, so the denial also blocked the teleport.
        assertEquals("world 0.0 64.0 0.0 yaw 0.0 pitch 0.0", where(guest));

        // The edit changes only the file; without the reload the plug-in would keep checking the
        // warp permission.
        edit("Permission-Warps: true", "Permission-Warps: false");
        run(admin, "/warp reload");
        // Index 1 skips the teleport report at index 0.
        assertEquals("§aYou have teleported to spawn!", run(guest, "/warp spawn").get(1));
        assertEquals("world 10.0 64.0 -5.0 yaw 90.0 pitch 0.0", where(guest));
    }

    @Test
    void listShowsCategoriesWithTheirWarps() {
        run(admin, "/warp create spawn");
        // The typed &e becomes §e and the underscore a space, as the expected listing shows.
        run(admin, "/warp setwname spawn &eThe_Spawn");
        run(admin, "/warp setname default &cMain");
        // The listing is a blank line, the header, one line per category with its name and then
        // its warps, and a closing blank line.
        List<String> listing = List.of(" ", "§9§lWarps§8:", "  §cMain§r §6§l» §r §eThe Spawn§8", " ");
        assertEquals(listing, run(guest, "/warp"));
        assertEquals(listing, run(guest, "/warp list"));
    }

    @Test
    void freshServerListsTheHeaderAloneAndDeletesWithoutThrowing() {
        List<String> header = List.of(" ", "§9§lWarps§8:", " ");
        assertEquals(header, run(guest, "/warp"));
        assertEquals(header, run(guest, "/warp list"));
        // Deleting a warp that was never made still reports success and throws nothing.
        assertEquals(List.of("§aYou have deleted warp x!"), run(admin, "/warp delete x"));
    }

    @Test
    void deleteRemovesTheWarpAndItsListEntry() throws Exception {
        run(admin, "/warp create spawn");
        // Spawn matches the saved SPAWN, and the warp's name is removed from its category's list,
        // leaving the list empty.
        assertEquals(List.of("§aYou have deleted warp Spawn!"), run(admin, "/warp delete Spawn"));
        assertNull(disk("Warps.SPAWN.X"));
        assertEquals(List.of(), disk("Category.DEFAULT.Warps"));
        assertEquals(List.of("§cThat warp has not been defined yet!"), run(admin, "/warp spawn"));
    }

    @Test
    void setwnameStoresTheTranslatedName() throws Exception {
        run(admin, "/warp create spawn");
        assertEquals(List.of("§aYou have changed SPAWN name to §aMy Base"), run(admin, "/warp setwname spawn &aMy_Base"));
        assertEquals("§aMy Base", disk("Warps.SPAWN.Name"));
    }

    @Test
    void setcategoryMovesTheWarpIntoANewThenAnExistingCategory() throws Exception {
        run(admin, "/warp create spawn");
        run(admin, "/warp create shop");
        // towns is saved as TOWNS and the category is created on first use; the warp leaves
        // DEFAULT.
        assertEquals(List.of("§aYou have set spawn category!"), run(admin, "/warp setcategory spawn towns"));
        assertEquals(List.of("SPAWN"), disk("Category.TOWNS.Warps"));
        assertEquals(List.of("SHOP"), disk("Category.DEFAULT.Warps"));
        assertEquals("TOWNS", disk("Warps.SPAWN.Category"));

        assertEquals(List.of("§aYou have set shop category!"), run(admin, "/warp setcategory shop TOWNS"));
        // Moving a second warp in appends it after the first.
        assertEquals(List.of("SPAWN", "SHOP"), disk("Category.TOWNS.Warps"));
        assertEquals(List.of(), disk("Category.DEFAULT.Warps"));
    }

    @Test
    void setnameNamesAnExistingCategory() throws Exception {
        run(admin, "/warp create spawn");
        assertEquals(List.of("§aYou have changed DEFAULT name to §cMain Warps"), run(admin, "/warp setname default &cMain_Warps"));
        assertEquals("§cMain Warps", disk("Category.DEFAULT.Name"));
    }

    @Test
    void helpListsTheSubcommands() {
        List<String> help = run(guest, "/warp help");
        assertEquals(8, help.size());
        assertEquals("  §a§l» §8/§awarp setcategory <warp> <category>", help.get(7));
    }

    @Test
    void reloadReadsConfigFromDisk() throws Exception {
        run(admin, "/warp create spawn");
        // The admin created spawn at 0 64 0, so X was saved as 0.0; the reload must pick up 25.0.
        edit("X: 0.0", "X: 25.0");
        assertEquals(List.of("§aYou have reloaded the config!"), run(admin, "/warp reload"));
        run(admin, "/warp spawn");
        assertEquals("world 25.0 64.0 0.0 yaw 0.0 pitch 0.0", where(admin));
    }

    @Test
    void reloadBeforeAnyWarpKeepsThePermissionCheck() throws Exception {
        run(admin, "/warp reload");
        // A reload before any save leaves a config.yml whose Permission-Warps is true.
        assertEquals(true, disk("Permission-Warps"));
        run(admin, "/warp create spawn");
        assertEquals(List.of("§cYou don't have permission to use this warp!"), run(guest, "/warp spawn"));
    }

    @Test
    void missingArgumentsGiveTheUsageLine() {
        assertEquals(List.of("§9§l» §8/§awarp create <name>"), run(admin, "/warp create"));
        assertEquals(List.of("§9§l» §8/§awarp delete <name>"), run(admin, "/warp delete"));
        assertEquals(List.of("§9§l» §8/§awarp setwname <warp> <name>"), run(admin, "/warp setwname"));
        // The guest, with too few arguments, gets the usage line and not a denial, so setwname
        // checks its argument count first.
        assertEquals(List.of("§9§l» §8/§awarp setwname <warp> <name>"), run(guest, "/warp setwname spawn"));
        assertEquals(List.of("§9§l» §8/§awarp setname <category> <name>"), run(admin, "/warp setname"));
        assertEquals(List.of("§9§l» §8/§awarp setcategory <warp> <category>"), run(admin, "/warp setcategory spawn"));
    }

    @Test
    void withoutAdminChangesAreDenied() throws Exception {
        run(admin, "/warp create spawn");
        String denied = "§cSorry, but you don't have permission to do this!";
        assertEquals(List.of(denied), run(guest, "/warp create shop"));
        assertEquals(List.of(denied), run(guest, "/warp delete spawn"));
        assertEquals(List.of(denied), run(guest, "/warp setcategory spawn towns"));
        // setwname and setname deny with different wording from create, delete and setcategory.
        assertEquals(List.of("§cSorry, but you can't do this."), run(guest, "/warp setwname spawn x"));
        assertEquals(List.of("§cSorry, but you can't do this."), run(guest, "/warp setname default x"));
        // The denied commands changed nothing on disk.
        assertEquals(List.of("SPAWN"), disk("Category.DEFAULT.Warps"));
        assertNull(disk("Warps.SHOP"));
    }

    @Test
    void unknownWarpsAndCategoriesAreRefused() throws Exception {
        run(admin, "/warp create spawn");
        assertEquals(List.of("§cCould not find warp!"), run(admin, "/warp setwname nowhere x"));
        assertEquals(List.of("§cThat is not a warp!"), run(admin, "/warp setcategory nowhere towns"));
        // A category counts as existing only once a warp has been set to it.
        assertEquals(List.of("§cCould not find category! Please set a warp to this category before changing its name!"),
                run(admin, "/warp setname towns x"));
        assertEquals(List.of("§cThat warp has not been defined yet!"), run(admin, "/warp nowhere"));

        edit("Permission-Warps: true", "Permission-Warps: false");
        run(admin, "/warp reload");
        // An unknown warp is refused with the same text whether the warp permission check is on or
        // off.
        assertEquals(List.of("§cThat warp has not been defined yet!"), run(admin, "/warp nowhere"));
    }
}
