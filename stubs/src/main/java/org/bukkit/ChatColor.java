// Stand-in for the game server's plug-in API.
package org.bukkit;

public enum ChatColor {
    DARK_RED('4'), BLUE('9'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
