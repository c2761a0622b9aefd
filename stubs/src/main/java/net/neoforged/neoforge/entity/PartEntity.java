// Stand-in for NeoForge's net.neoforged.neoforge.entity.PartEntity: an entity that is a part of a
// bigger parent entity (its own box, not in the level's entity list).
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public abstract class PartEntity<T extends Entity> extends Entity {
    protected PartEntity(T parent, String name, float width, float height) {
        super(new EntityType<>(name, width, height), parent.level());
    }
}
