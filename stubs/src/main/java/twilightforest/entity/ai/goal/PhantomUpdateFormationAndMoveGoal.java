// Stand-in for the boss mod's twilightforest.entity.ai.goal.PhantomUpdateFormationAndMoveGoal: flies each
// knight to its slot of a turning ring around the target; the leader (lowest number) calls waiting knights
// into the ring and every 100 ticks sends a random knight charging; a charge ends on a hit or after 60 ticks.
package twilightforest.entity.ai.goal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.KnightPhantom.Formation;

public class PhantomUpdateFormationAndMoveGoal extends Goal {
    private final KnightPhantom boss;
    private int chargeTicks;

    public PhantomUpdateFormationAndMoveGoal(KnightPhantom boss) {
        this.boss = boss;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = boss.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void tick() {
        LivingEntity target = boss.getTarget();
        if (target == null) return;
        List<KnightPhantom> knights = boss.getNearbyKnights();
        knights.sort(Comparator.comparingInt(KnightPhantom::getNumber));
        if (knights.isEmpty() || knights.get(0) == boss) {
            for (KnightPhantom knight : knights) {
                if (knight.getFormation() == Formation.WAITING_FOR_LEADER) knight.switchToFormation(Formation.CIRCLE);
            }
            if (boss.tickCount % 100 == 0) makeARandomKnightCharge(knights);
        }
        boss.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (boss.isChargingAtPlayer()) {
            boss.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 3.0D);
            boolean hit = boss.isWithinMeleeAttackRange(target);
            if (hit) {
                boss.swing();
                boss.doHurtTarget((ServerLevel) boss.level(), target);
            }
            if (hit || ++chargeTicks > 60) boss.switchToFormation(Formation.WAITING_FOR_LEADER);
            return;
        }
        chargeTicks = 0;
        if (boss.getFormation() != Formation.CIRCLE) return;
        double angle = boss.getNumber() * Mth.TWO_PI / 6.0D + boss.tickCount * 0.03D;
        boss.getMoveControl().setWantedPosition(target.getX() + Math.cos(angle) * 7.0D, target.getY() + 2.0D,
                target.getZ() + Math.sin(angle) * 7.0D, 1.5D);
    }

    protected void makeARandomKnightCharge(List<KnightPhantom> myKnights) {
        if (myKnights.isEmpty()) return;
        myKnights.get(boss.getRandom().nextInt(myKnights.size())).switchToFormation(Formation.CHARGE);
    }
}
