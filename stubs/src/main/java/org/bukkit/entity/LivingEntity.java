// Stand-in (not the real Spigot API): an entity with health, attributes and a killer.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health;
    private Player killer;

    protected LivingEntity(double maxHealth) {
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(maxHealth));
        this.health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // An attribute the entity lacks is made on first request with value 0; Bukkit gives null
        // instead.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(0));
    }

    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    public double getHealth() {
        return health;
    }

    /** Refuses values outside 0 to the max health, as Bukkit does; 0 kills. */
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health);
        }
        this.health = health;
        if (health == 0 && !dead) {
            dead = true;
            Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
            getWorld().removeEntity(this);
        }
    }

    public void damage(double amount) {
        if (!dead) {
            // No damage event is fired and no armour is counted, unlike Bukkit's damage.
            setHealth(Math.max(0, health - amount));
        }
    }

    @Override
    void takeDamage(double amount, Entity source) {
        if (source instanceof Projectile p && p.getShooter() instanceof Player) {
            source = (Player) p.getShooter();
        }
        if (source instanceof Player p) {
            killer = p;
        }
        damage(amount);
    }

    /** The last player who hurt this entity. */
    public Player getKiller() {
        return killer;
    }
}
