// Stand-in for the boss mod's twilightforest.entity.monster.LichMinion: the undead a lich summons in its
// second phase; it chases its target and strikes in melee.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import twilightforest.entity.boss.Lich;

public class LichMinion extends Monster {
    /** The lich that summoned it. */
    public Lich master;

    public LichMinion(EntityType<? extends LichMinion> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25D);
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true));
    }
}
