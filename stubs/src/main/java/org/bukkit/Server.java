// Stand-in for the Bukkit server, not the real one: loads the plug-in that plugin.yml names, with
// one world, "world", and runs players' commands. Its main is a console with one player in it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface. This is a class that also loads and enables the plug-in.
 */
public class Server {

    private final World world = new World("world");
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Reads plugin.yml from the class path, creates its main class and enables it. */
    public Server(File pluginsFolder) throws Exception {
        Bukkit.worlds.put(world.getName(), world);
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        if (declared != null) {
            for (Object name : declared.keySet()) {
                commands.put(name.toString(), new PluginCommand());
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, (String) description.get("name")), commands);
        plugin.onEnable();
    }

    /** A player standing in the world at 0 64 0, holding the given permission nodes. */
    public Player join(Consumer<String> out, String... permissions) {
        return new Player(new Location(world, 0, 64, 0, 0, 0), out, permissions);
    }

    /** Runs "/tp x y z [yaw pitch]" or "/command args" as the player. */
    public void dispatch(Player player, String line) {
        String[] words = line.trim().substring(1).split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (words[0].equals("tp") && (args.length == 3 || args.length == 5)) {
            double[] at = Arrays.stream(args).mapToDouble(Double::parseDouble).toArray();
            float yaw = args.length == 5 ? (float) at[3] : player.getLocation().getYaw();
            float pitch = args.length == 5 ? (float) at[4] : player.getLocation().getPitch();
            player.teleport(new Location(world, at[0], at[1], at[2], yaw, pitch));
        } else if (command != null) {
            command.execute(player, words[0], args);
        } else {
            player.sendMessage("Unknown command.");
        }
    }

    /** The console: the arguments are the player's permission nodes, each input line a command. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Player player = server.join(System.out::println, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("/")) {
                try {
                    server.dispatch(player, line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
