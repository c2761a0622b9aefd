// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: a damage type and the
// entity that caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable
    private final Entity entity;

    public DamageSource(DamageType type, @Nullable Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public boolean is(DamageType type) {
        return this.type == type;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
