// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

public final class Bukkit {

    /** The stand-in server's worlds by name, filled by {@link Server}. */
    static final Map<String, World> worlds = new HashMap<>();

    private Bukkit() {
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }
}
