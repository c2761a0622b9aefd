// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the effects in use.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    /**
     * Direct holders, where vanilla registers each effect and hands out registry reference
     * holders.
     */
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect.Poison());
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(
            new MobEffect("slowness", Attributes.MOVEMENT_SPEED, -0.15D, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(
            new MobEffect("weakness", Attributes.ATTACK_DAMAGE, -4.0D, Operation.ADD_VALUE));
    public static final Holder<MobEffect> GLOWING = Holder.direct(
            new MobEffect("glowing", null, 0.0D, Operation.ADD_VALUE));

    private MobEffects() {
    }
}
