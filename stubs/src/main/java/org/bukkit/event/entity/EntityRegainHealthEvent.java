// Stand-in (not the real Spigot API): an entity about to regain health.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    /**
     * ENDER_CRYSTAL is the only reason here; Bukkit's RegainReason has many more.
     */
    public enum RegainReason { ENDER_CRYSTAL }

    private final RegainReason regainReason;
    private double amount;

    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason regainReason) {
        super(entity);
        this.amount = amount;
        this.regainReason = regainReason;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public RegainReason getRegainReason() {
        return regainReason;
    }
}
