/*
 * Runs a /warp command for players that saves named teleport points in the plugin config, groups
 * them into categories, and lists or uses them. Warp names and category keys are upper-cased
 * before they become config keys, so names typed in any case find the same entry. A warp lives
 * under "Warps.<NAME>" with X, Y, Z, World, Yaw, Pitch, Category and an optional Name, and a
 * category lives under "Category.<KEY>" with a Warps list and an optional Name. The create, delete
 * and setcategory branches edit both sides, and each editing branch calls saveConfig before it
 * replies.
 */
package me.prisavel.warp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as the plugin and as the executor for the "warp" command, which onEnable binds to this
 * object.
 */
public class Core extends JavaPlugin implements CommandExecutor {

    public HashMap<String, Long> cooldowns = new HashMap<>();

    /**
     * Runs at plugin start, so the command handler and the Permission-Warps default are in place
     * before any player can use /warp.
     */
    public void onEnable() {
        getCommand("warp").setExecutor(this);
        // Writes the default to config.yml, so that a reload keeps it.
        if (!getConfig().isSet("Permission-Warps")) {
            getConfig().set("Permission-Warps", true);
            saveConfig();
        }
    }

    /**
     * Branches on args[0] and replies through chat messages. Every path returns true, so Bukkit
     * never prints the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            // Senders that are not players, such as the console, get no reply, because every
            // branch needs a location or a teleport target.
            return true;
        }

        Player p = (Player) sender;

        if (args.length < 1) {
            // Builds a map from category key to warp names. The put sits inside the inner loop, so
            // a category whose Warps list is empty never gets an entry and is left out of the
            // listing. For example, DEFAULT with [SPAWN, SHOP] gives DEFAULT -> [SPAWN, SHOP].
            HashMap<String, List<String>> warps = new HashMap<>();
            // Before any warp has been created there is no "Category" section, and only the header
            // is shown.
            if (getConfig().isSet("Category"))
            for (String s : getConfig().getConfigurationSection("Category").getKeys(false)) {
                List<String> cwarps = new ArrayList<>();
                for (String warp : getConfig().getStringList("Category." + s + ".Warps")) {
                    cwarps.add(warp);
                    warps.put(s, cwarps);
                }
            }
            List<String> messages = new ArrayList<>();
            messages.add("§9§lWarps§8:");
            String message = "";
            // HashMap iteration order is not defined, so the order of the category lines can
            // differ from the order in config.yml.
            for (String s : warps.keySet()) {
                //category
                if (getConfig().isSet("Category." + s + ".Name")) {
                    String name = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Category." + s + ".Name"));
                    // A custom category Name gets its '&' colour codes translated, and §r resets
                    // its formatting before the arrow. Without a Name, the lower-cased key is
                    // shown in green.
                    message = "  " + name + "§r §6§l» §r";
                } else message = "  §a§l" + s.toLowerCase() + " §6§l» §r";

                String listofwarps = "";
                if (warps.get(s) == null) {
                    listofwarps = " Non";
                }

                // Each warp adds " name§8," to the line, using its display Name if one is set and
                // otherwise its stored key in aqua.
                for (String pl : warps.get(s)) {
                    if (getConfig().isSet("Warps." + pl + ".Name")) {
                        String plname = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Warps." + pl + ".Name"));
                        listofwarps = listofwarps + " " + plname + "§8,";
                    } else listofwarps = listofwarps + " §b" + pl + "§8,";
                }

                message = message + listofwarps;
                // Drops the final character, the trailing comma. For example, SPAWN and SHOP give
                // " §bSPAWN§8, §bSHOP§8,", which becomes " §bSPAWN§8, §bSHOP§8", and the leftover
                // §8 code shows nothing.
                message = message.substring(0, message.length() - 1);
                messages.add(message);
            }
            // Blank lines above and below set the listing apart from other chat.
            p.sendMessage(" ");
            for (String s : messages) {
                p.sendMessage(s);
            }
            p.sendMessage(" ");
            return true;
        }

        // Without Warps.admin, "reload" is not rejected. It is a subcommand keyword below, so it is
        // not looked up as a warp, and no branch answers it.
        if (args[0].equalsIgnoreCase("reload") && p.hasPermission("Warps.admin")) {
            reloadConfig();
            p.sendMessage("§aYou have reloaded the config!");
            return true;
        }

        // A single argument that is not a subcommand keyword is read as a warp name.
        if (args.length < 2 && !(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("setwname") || args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("delete") || args[0].equalsIgnoreCase("setcategory") || args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("setname"))) {
            // Upper-casing matches how create stores keys, so "/warp spawn" reads Warps.SPAWN.
            String givenName = args[0].toUpperCase();
            // With Permission-Warps false, a defined warp is used with no permission check.
            if (!getConfig().getBoolean("Permission-Warps") && getConfig().isSet("Warps." + givenName + ".World")) {
                double x = getConfig().getDouble("Warps." + givenName + ".X");
                double y = getConfig().getDouble("Warps." + givenName + ".Y");
                double z = getConfig().getDouble("Warps." + givenName + ".Z");
                // The world is looked up by its stored name each time the warp is used.
                World w = Bukkit.getWorld(getConfig().getString("Warps." + givenName + ".World"));
                // Yaw and pitch are read as doubles and narrowed to float, because the Location
                // constructor takes them as float after x, y and z.
                float pitch = (float) getConfig().getDouble("Warps." + givenName + ".Pitch");
                float yaw = (float) getConfig().getDouble("Warps." + givenName + ".Yaw");
                p.teleport(new Location(w, x, y, z, yaw, pitch));
                p.sendMessage("§aYou have teleported to " + givenName.toLowerCase() + "!");
                return true;

            } else if (getConfig().isSet("Warps." + givenName + ".World")) {
                // The permission node uses the upper-cased name. For example, "/warp spawn" checks
                // "Warps.warp.SPAWN".
                if (p.hasPermission("Warps.warp." + givenName)) {
                    double x = getConfig().getDouble("Warps." + givenName + ".X");
                    double y = getConfig().getDouble("Warps." + givenName + ".Y");
                    double z = getConfig().getDouble("Warps." + givenName + ".Z");
                    World w = Bukkit.getWorld(getConfig().getString("Warps." + givenName + ".World"));
                    float pitch = (float) getConfig().getDouble("Warps." + givenName + ".Pitch");
                    float yaw = (float) getConfig().getDouble("Warps." + givenName + ".Yaw");
                    p.teleport(new Location(w, x, y, z, yaw, pitch));
                    p.sendMessage("§aYou have teleported to " + givenName.toLowerCase() + "!");
                    return true;
                } else {
                    p.sendMessage("§cYou don't have permission to use this warp!");
                    return true;
                }
            } else {
                // A warp counts as defined only while its World key is set, and delete clears that
                // key, so a deleted warp gets this reply.
                p.sendMessage("§cThat warp has not been defined yet!");
                return true;
            }
        } else {
            // Help needs no permission and lists all subcommands except reload.
            if (args[0].equalsIgnoreCase("help")) {
                p.sendMessage("§a§lWarp Help ");
                p.sendMessage("  §a§l» §8/§awarp list");
                p.sendMessage("  §a§l» §8/§awarp <name>");
                p.sendMessage("  §a§l» §8/§awarp create <name>");
                p.sendMessage("  §a§l» §8/§awarp delete <name>");
                p.sendMessage("  §a§l» §8/§awarp setwname <warp> <name>");
                p.sendMessage("  §a§l» §8/§awarp setname <category> <name>");
                p.sendMessage("  §a§l» §8/§awarp setcategory <warp> <category>");
                return true;

            } else if (args[0].equalsIgnoreCase("setwname")) {
                // The argument count is checked before the permission, so a short command shows
                // the usage line even to players without Warps.admin.
                if (args.length < 3) {
                    p.sendMessage("§9§l» §8/§awarp setwname <warp> <name>");
                    return true;
                }
                if (!p.hasPermission("Warps.admin")) {
                    p.sendMessage("§cSorry, but you can't do this.");
                    return true;
                }
                String warp = args[1].toUpperCase();

                // A warp's existence is tested through its X key, which create always writes.
                if (getConfig().isSet("Warps." + warp + ".X")) {
                    String name = args[2];
                    // Underscores become spaces because one command argument cannot hold a space,
                    // and the colour codes are translated before saving. For example,
                    // "&6Main_Spawn" is stored as "§6Main Spawn".
                    getConfig().set("Warps." + warp + ".Name", ChatColor.translateAlternateColorCodes('&', name.replace("_", " ")));
                    saveConfig();
                    p.sendMessage("§aYou have changed " + warp + " name to " + ChatColor.translateAlternateColorCodes('&', name.replace("_", " ")));
                    return true;
                } else p.sendMessage("§cCould not find warp!");
                return true;

            } else if (args[0].equalsIgnoreCase("delete")) {

                if (args.length < 2) {
                    p.sendMessage("§9§l» §8/§awarp delete <name>");
                    return true;
                }
                String name = args[1];
                if (p.hasPermission("Warps.admin")) {
                    // Upper-casing is needed because category lists hold the upper-cased names
                    // that create writes.
                    name = name.toUpperCase();


                    // Setting a key to null removes it from the config. Only these six keys are
                    // cleared: Name and Category under Warps.<NAME> stay, and a later create with
                    // the same name reads that Category.
                    getConfig().set("Warps." + name + ".X", null);
                    getConfig().set("Warps." + name + ".Y", null);
                    getConfig().set("Warps." + name + ".Z", null);
                    getConfig().set("Warps." + name + ".World", null);
                    getConfig().set("Warps." + name + ".Yaw", null);
                    getConfig().set("Warps." + name + ".Pitch", null);


                    // Any category list holding the name has it removed.
                    if (getConfig().isSet("Category"))
                    for (String s : getConfig().getConfigurationSection("Category").getKeys(false)) {
                        for (String cwarp : getConfig().getStringList("Category." + s + ".Warps")) {
                            // Matching is exact on the upper-cased name, and the list is read
                            // again before the name is removed from it and written back.
                            if (name.equals(cwarp)) {
                                List<String> warps = getConfig().getStringList("Category." + s + ".Warps");
                                warps.remove(name);
                                getConfig().set("Category." + s + ".Warps", warps);
                            }
                        }
                    }
                    // Saves once after the scan, so the cleared keys reach disk even when no category
                    // list held the warp.
                    saveConfig();
                    // The reply repeats the name as typed, not in upper case.
                    p.sendMessage("§aYou have deleted warp " + args[1] + "!");
                    return true;
                } else p.sendMessage("§cSorry, but you don't have permission to do this!");

                return true;

            } else if (args[0].equalsIgnoreCase("setcategory")) {

                // Here the permission is checked before the argument count, so non-admins get the
                // refusal even when arguments are missing.
                if (p.hasPermission("Warps.admin")) {
                    if (args.length < 3) {
                        p.sendMessage("§9§l» §8/§awarp setcategory <warp> <category>");
                        return true;
                    }
                    String cat = args[2].toUpperCase();
                    String warp = args[1].toUpperCase();

                    // The warp must exist, judged by its X key, before it can be moved to a
                    // category.
                    if (!getConfig().isSet("Warps." + warp + ".X")) {
                        p.sendMessage("§cThat is not a warp!");
                        return true;
                    }

                    // Chooses between adding to a category that already has a Warps list and
                    // creating a new list. Both branches first take the warp out of its old
                    // category.
                    if (getConfig().isSet("Category." + cat + ".Warps")) {

                        // Removes the warp from every category list that holds it, saving after
                        // each removal, so it ends up in only one category.
                        for (String s : getConfig().getConfigurationSection("Category").getKeys(false)) {
                            for (String cwarp : getConfig().getStringList("Category." + s + ".Warps")) {
                                if (warp.equals(cwarp)) {
                                    List<String> warps = getConfig().getStringList("Category." + s + ".Warps");
                                    warps.remove(cwarp);
                                    getConfig().set("Category." + s + ".Warps", warps);
                                    saveConfig();
                                }
                            }
                        }

                        // Also clears the warp from the category recorded on the warp itself.
                        String oldcat = getConfig().getString("Warps." + warp + ".Category");
                        List<String> owarp = getConfig().getStringList("Category." + oldcat + ".Warps");
                        owarp.remove(warp);
                        getConfig().set("Category." + oldcat + ".Warps", owarp);

                        // The contains check stops a warp from being listed twice when it is moved
                        // into a category it already belongs to.
                        List<String> warps = getConfig().getStringList("Category." + cat + ".Warps");
                        if (!warps.contains(warp)) {
                            warps.add(warp);
                        }
                        getConfig().set("Category." + cat + ".Warps", warps);

                        // Records the category on the warp, which create and later setcategory
                        // calls read to find the old list. For example, "/warp setcategory spawn
                        // hubs" removes SPAWN from DEFAULT, adds it to Category.HUBS.Warps, and
                        // sets Warps.SPAWN.Category to HUBS.
                        getConfig().set("Warps." + warp + ".Category", cat);
                        saveConfig();
                        p.sendMessage("§aYou have set " + warp.toLowerCase() + " category!");
                    } else {
                        // The target category has no Warps list yet, so after the same removal a
                        // new list is made holding only this warp.
                        for (String s : getConfig().getConfigurationSection("Category").getKeys(false)) {
                            for (String cwarp : getConfig().getStringList("Category." + s + ".Warps")) {
                                if (warp.equals(cwarp)) {
                                    List<String> warps = getConfig().getStringList("Category." + s + ".Warps");
                                    warps.remove(cwarp);
                                    getConfig().set("Category." + s + ".Warps", warps);
                                    saveConfig();
                                }
                            }
                        }

                        String oldcat = getConfig().getString("Warps." + warp + ".Category");
                        List<String> owarp = getConfig().getStringList("Category." + oldcat + ".Warps");
                        owarp.remove(warp);
                        getConfig().set("Category." + oldcat + ".Warps", owarp);

                        // A fresh list is used because there is no earlier list to keep.
                        List<String> warps = new ArrayList<>();
                        warps.add(warp);
                        getConfig().set("Category." + cat + ".Warps", warps);

                        getConfig().set("Warps." + warp + ".Category", cat);
                        saveConfig();
                        p.sendMessage("§aYou have set " + warp.toLowerCase() + " category!");

                    }
                } else p.sendMessage("§cSorry, but you don't have permission to do this!");

                return true;

            } else if (args[0].equalsIgnoreCase("setname")) {
                if (args.length < 3) {
                    p.sendMessage("§9§l» §8/§awarp setname <category> <name>");
                    return true;
                }
                if (!p.hasPermission("Warps.admin")) {
                    p.sendMessage("§cSorry, but you can't do this.");
                    return true;
                }
                // Category keys are upper-cased as setcategory stores them, so "/warp setname hubs
                // ..." reaches Category.HUBS.
                String cat = args[1].toUpperCase();

                // A category counts as existing once its Warps key is set, even if warps have
                // since moved out and left the list empty.
                if (getConfig().isSet("Category." + cat + ".Warps")) {
                    String name = args[2];
                    getConfig().set("Category." + cat + ".Name", ChatColor.translateAlternateColorCodes('&', name.replace("_", " ")));
                    saveConfig();
                    p.sendMessage("§aYou have changed " + cat + " name to " + ChatColor.translateAlternateColorCodes('&', name.replace("_", " ")));
                    return true;
                } else {
                    p.sendMessage("§cCould not find category! Please set a warp to this category before changing its name!");
                }
                return true;

            } else if (args[0].equalsIgnoreCase("list")) {
                // Same listing as the no-argument case, with the same ordering and empty-category
                // behaviour.
                HashMap<String, List<String>> warps = new HashMap<>();
                if (getConfig().isSet("Category"))
                for (String s : getConfig().getConfigurationSection("Category").getKeys(false)) {
                    List<String> cwarps = new ArrayList<>();
                    for (String warp : getConfig().getStringList("Category." + s + ".Warps")) {
                        cwarps.add(warp);
                        warps.put(s, cwarps);
                    }
                }
                List<String> messages = new ArrayList<>();
                messages.add("§9§lWarps§8:");
                String message = "";
                for (String s : warps.keySet()) {
                    //category
                    if (getConfig().isSet("Category." + s + ".Name")) {
                        String name = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Category." + s + ".Name"));
                        message = "  " + name + "§r §6§l» §r";
                    } else message = "  §a§l" + s.toLowerCase() + " §6§l» §r";

                    String listofwarps = "";
                    if (warps.get(s) == null) {
                        listofwarps = " Non";
                    }

                    for (String pl : warps.get(s)) {
                        if (getConfig().isSet("Warps." + pl + ".Name")) {
                            String plname = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Warps." + pl + ".Name"));
                            listofwarps = listofwarps + " " + plname + "§8,";
                        } else listofwarps = listofwarps + " §b" + pl + "§8,";
                    }

                    message = message + listofwarps;
                    message = message.substring(0, message.length() - 1);
                    messages.add(message);
                }
                p.sendMessage(" ");
                for (String s : messages) {
                    p.sendMessage(s);
                }
                p.sendMessage(" ");
                return true;


            } else if (args[0].equalsIgnoreCase("create")) {

                if (args.length < 2) {
                    p.sendMessage("§9§l» §8/§awarp create <name>");
                    return true;
                }
                String name = args[1];

                if (p.hasPermission("Warps.admin")) {
                    // Upper-casing makes later lookups by any case of the name find this warp.
                    name = name.toUpperCase();

                    Location loc = p.getLocation();

                    // If the name was used before, it is taken out of its old category list first,
                    // because the category is reset to DEFAULT below.
                    if (getConfig().isSet("Warps." + name + ".Category")) {

                        String oldcat = getConfig().getString("Warps." + name + ".Category");

                        List<String> owarp = getConfig().getStringList("Category." + oldcat + ".Warps");
                        owarp.remove(name);
                        getConfig().set("Category." + oldcat + ".Warps", owarp);
                    }

                    // The warp stores the player's current position, world name and facing.
                    getConfig().set("Warps." + name + ".X", loc.getX());
                    getConfig().set("Warps." + name + ".Y", loc.getY());
                    getConfig().set("Warps." + name + ".Z", loc.getZ());
                    getConfig().set("Warps." + name + ".World", loc.getWorld().getName());
                    // Every create, including a re-create of an existing name, puts the warp in
                    // DEFAULT, and the display Name, if any, is kept.
                    getConfig().set("Warps." + name + ".Category", "DEFAULT");
                    getConfig().set("Warps." + name + ".Yaw", loc.getYaw());
                    getConfig().set("Warps." + name + ".Pitch", loc.getPitch());

                    // The contains check keeps the DEFAULT list free of repeats when a warp
                    // already in DEFAULT is created again.
                    List<String> warps = getConfig().getStringList("Category.DEFAULT.Warps");
                    if (!warps.contains(name)) {
                        warps.add(name);
                    }
                    getConfig().set("Category.DEFAULT.Warps", warps);

                    saveConfig();
                    p.sendMessage("§aYou have created warp " + args[1] + "!");
                    return true;
                } else p.sendMessage("§cSorry, but you don't have permission to do this!");

                return true;
            }
        }
        // Reached when two or more arguments match no subcommand, such as "/warp spawn now", which
        // ends with no reply.
        return true;
    }
}
