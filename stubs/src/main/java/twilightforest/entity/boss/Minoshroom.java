// Stand-in for the boss mod's twilightforest.entity.boss.Minoshroom: the labyrinth's axe-wielding bull. Its own
// attack is its ChargeAttackGoal: it winds up, charges at its target and strikes it on reaching it.
package twilightforest.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import twilightforest.entity.ai.goal.ChargeAttackGoal;
import twilightforest.init.TFSounds;

public class Minoshroom extends BaseTFBoss {
    private boolean charging;

    public Minoshroom(EntityType<? extends Minoshroom> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25D);
        setHealth(getMaxHealth());
        goalSelector.addGoal(1, new ChargeAttackGoal(this, 2.5D));
    }

    public boolean isCharging() { return charging; }
    public void setCharging(boolean charging) { this.charging = charging; }

    @Override
    public void aiStep() {
        super.aiStep();
    }

    /** The axe blow that ends a charge. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playSound(TFSounds.MINOSHROOM_ATTACK.get(), 1.0F, 1.0F);
        return hit;
    }
}
