// Stand-in (not the real Spigot API): the ender dragon, 200 base health and a boss bar.
package org.bukkit.entity;

import org.bukkit.boss.BossBar;

public class EnderDragon extends LivingEntity {
    private final BossBar bossBar = new BossBar();

    public EnderDragon() {
        super(200);
    }

    public BossBar getBossBar() {
        return bossBar;
    }
}
