// Stand-in for the Bukkit server API, not the real one: a player who reports what happens to him.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final Consumer<String> out;
    private final Set<String> permissions = new HashSet<>();
    private Location location;

    public Player(Location location, Consumer<String> out, String... permissions) {
        this.location = location;
        this.out = out;
        for (String node : permissions) {
            this.permissions.add(node.toLowerCase());
        }
    }

    @Override
    public void sendMessage(String message) {
        out.accept(message);
    }

    public boolean hasPermission(String node) {
        return permissions.contains(node.toLowerCase());
    }

    public void teleport(Location location) {
        this.location = location;
        // Sends a line to the player's output on each teleport, which Bukkit's Player does not do.
        out.accept("* teleported to " + location);
    }

    public Location getLocation() {
        return location;
    }
}
