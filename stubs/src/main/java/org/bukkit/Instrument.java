// Stand-in (not the real Spigot API): the type alone; XSeries' XSound names it in a signature.
package org.bukkit;

public enum Instrument {
}
