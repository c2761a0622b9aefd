// Stand-in for the boss mod's twilightforest.entity.monster.Yeti: the small yetis, allies of the Alpha Yeti;
// it chases its target and strikes in melee.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Yeti extends Monster {
    public Yeti(EntityType<? extends Yeti> type, Level level) {
        super(type, level);
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0D, true));
    }
}
