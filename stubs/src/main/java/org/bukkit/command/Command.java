// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.command;

public class Command {
}
