// Stand-in for the boss mod's twilightforest.entity.boss.BaseTFBoss: the common base of its bosses. Their
// nullable home point, getRestrictionPoint() (a GlobalPos, set by restrictTo), is the Mob stand-in's.
package twilightforest.entity.boss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class BaseTFBoss extends Monster {
    protected BaseTFBoss(EntityType<? extends BaseTFBoss> type, Level level) {
        super(type, level);
    }
}
