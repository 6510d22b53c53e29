// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    private ChatColor() {
    }

    /** Turns the given char followed by a colour or format code into '§' and that code in lower case. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        Pattern code = Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);
        return code.matcher(text).replaceAll(m -> "§" + m.group(1).toLowerCase());
    }
}
