// Stand-in (not the real Spigot API): a world holding entities and the blocks set in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.boss.DragonBattle;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntitySpawnEvent;

public class World {
    public enum Environment { NORMAL, THE_END }

    private final String name;
    private final Environment environment;
    private final DragonBattle battle;
    private final List<Entity> entities = new ArrayList<>();
    final Map<List<Integer>, Material> blocks = new HashMap<>();
    private long ticks;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.battle = environment == Environment.THE_END ? new DragonBattle(this) : null;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public DragonBattle getEnderDragonBattle() {
        return battle;
    }

    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity e : getEntities()) {
            if (cls.isInstance(e)) {
                found.add(cls.cast(e));
            }
        }
        return found;
    }

    /** Fires EntitySpawnEvent first; a cancelled spawn is not added to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        T entity;
        try {
            entity = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + cls, e);
        }
        entity.teleport(new Location(this, location.getX(), location.getY(), location.getZ()));
        EntitySpawnEvent event = new EntitySpawnEvent(entity);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            addEntity(entity);
        }
        return entity;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type.getEntityClass());
    }

    public synchronized void addEntity(Entity entity) {
        entities.add(entity);
    }

    public synchronized void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Destroys the end crystals within twice the power of the centre. */
    public boolean createExplosion(Location loc, float power) {
        // Unlike Bukkit, where an explosion damages nearby blocks and entities, this stub only
        // removes end crystals and always returns true.
        for (EnderCrystal crystal : getEntitiesByClass(EnderCrystal.class)) {
            if (crystal.getLocation().distance(loc) <= power * 2) {
                crystal.remove();
            }
        }
        return true;
    }

    public void strikeLightningEffect(Location loc) {
        // Nothing is shown to players here, unlike Bukkit, which displays a lightning flash; this
        // stub only logs the position at FINE level.
        Bukkit.getLogger().fine("Lightning at " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public synchronized Material getBlockType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    public synchronized void setBlockType(int x, int y, int z, Material type) {
        if (type == Material.AIR) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), type);
        }
    }

    /** The chunks that hold a block set in this world. */
    public synchronized Chunk[] getLoadedChunks() {
        Set<List<Integer>> keys = new LinkedHashSet<>();
        for (List<Integer> pos : blocks.keySet()) {
            keys.add(List.of(pos.get(0) >> 4, pos.get(2) >> 4));
        }
        return keys.stream().map(k -> new Chunk(this, k.get(0), k.get(1))).toArray(Chunk[]::new);
    }

    /** Every 10 ticks a dragon with an end crystal within 32 blocks regains 1 health. */
    public void tick() {
        if (++ticks % 10 != 0) {
            return;
        }
        for (EnderDragon dragon : getEntitiesByClass(EnderDragon.class)) {
            boolean crystalNear = getEntitiesByClass(EnderCrystal.class).stream()
                    .anyMatch(c -> c.getLocation().distance(dragon.getLocation()) <= 32);
            if (crystalNear && !dragon.isDead() && dragon.getHealth() < dragon.getMaxHealth()) {
                EntityRegainHealthEvent event = new EntityRegainHealthEvent(dragon, 1,
                        EntityRegainHealthEvent.RegainReason.ENDER_CRYSTAL);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    dragon.setHealth(Math.min(dragon.getMaxHealth(), dragon.getHealth() + event.getAmount()));
                }
            }
        }
    }
}
