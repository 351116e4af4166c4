// Stand-in (not the real Spigot API): a team's colour and entries.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Set<String> entries = new HashSet<>();
    private ChatColor color = ChatColor.RESET;

    public ChatColor getColor() {
        return color;
    }

    /** A format code is refused, as a server does; RESET takes the colour away. */
    public void setColor(ChatColor color) {
        if (color == null || !color.isColor() && color != ChatColor.RESET) {
            throw new IllegalArgumentException("A team colour must be a colour or RESET");
        }
        this.color = color;
    }

    public void addEntry(String entry) {
        entries.add(entry);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }
}
