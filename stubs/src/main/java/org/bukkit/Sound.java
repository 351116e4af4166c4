// Stand-in (not the real Spigot API): the sounds the plug-in's files name.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDER_DRAGON_GROWL
}
