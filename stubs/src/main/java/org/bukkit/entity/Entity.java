// Stand-in (not the real Spigot API): an entity in a world, with metadata and a name.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.metadata.MetadataValue;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private Location location;
    private String customName;
    private boolean glowing;
    protected boolean dead;

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return EntityType.of(getClass());
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location location) {
        World from = this.location == null ? null : getWorld();
        this.location = location.clone();
        if (from != null && from != location.getWorld()) {
            from.removeEntity(this);
            location.getWorld().addEntity(this);
        }
        return true;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    /**
     * The flag is dropped here, unlike Bukkit, where it decides whether the custom name is shown.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public void setMetadata(String key, MetadataValue value) {
        // Each call appends another value here, unlike Bukkit, where a new value from the same
        // owning plug-in replaces the old one.
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /**
     * A hit by another entity, as the game deals it: EntityDamageByEntityEvent first, then, unless
     * cancelled, the damage. An entity without health (a crystal) is destroyed.
     */
    public void damage(double amount, Entity source) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            takeDamage(event.getDamage(), source);
        }
    }

    void takeDamage(double amount, Entity source) {
        remove();
    }
}
