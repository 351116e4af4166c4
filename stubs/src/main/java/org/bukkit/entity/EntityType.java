// Stand-in (not the real Spigot API): the entity kinds the plug-in spawns or meets.
package org.bukkit.entity;

public enum EntityType {
    ENDER_DRAGON(EnderDragon.class), ENDER_CRYSTAL(EnderCrystal.class), EXPERIENCE_ORB(ExperienceOrb.class),
    ARROW(Arrow.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    static EntityType of(Class<?> cls) {
        for (EntityType type : values()) {
            if (type.entityClass == cls) {
                return type;
            }
        }
        return null;
    }
}
