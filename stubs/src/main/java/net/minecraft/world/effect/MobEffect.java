// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: what an effect does each tick and
// which attribute modifier it holds while active.
package net.minecraft.world.effect;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final String name;
    @Nullable
    private final Holder<Attribute> attribute;
    private final double amountPerLevel;
    private final AttributeModifier.Operation operation;

    public MobEffect(String name, @Nullable Holder<Attribute> attribute, double amountPerLevel,
                     AttributeModifier.Operation operation) {
        this.name = name;
        this.attribute = attribute;
        this.amountPerLevel = amountPerLevel;
        this.operation = operation;
    }

    /**
     * The id comes from the effect's name here, while vanilla uses the modifier id given when the
     * attribute modifier is declared.
     */
    private Identifier modifierId() {
        return Identifier.withDefaultNamespace("effect." + name);
    }

    /** Adds the attribute modifier, amountPerLevel times (amplifier + 1). */
    public void addModifiers(LivingEntity entity, int amplifier) {
        AttributeInstance instance = attribute == null ? null : entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(modifierId());
        instance.addTransientModifier(new AttributeModifier(modifierId(), amountPerLevel * (amplifier + 1), operation));
    }

    public void removeModifiers(LivingEntity entity) {
        AttributeInstance instance = attribute == null ? null : entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(modifierId());
    }

    /** Whether the effect acts on this tick of its remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /**
     * Returns nothing here, while vanilla returns a boolean, and false ends the effect early.
     */
    public void applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
    }

    @Override
    public String toString() {
        return name;
    }

    /** Poison: one damage every 25 ticks (halved per level), never below one health. */
    static class Poison extends MobEffect {
        Poison() {
            super("poison", null, 0.0D, AttributeModifier.Operation.ADD_VALUE);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int interval = 25 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public void applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) entity.hurtServer(level, level.damageSources().magic(), 1.0F);
        }
    }
}
