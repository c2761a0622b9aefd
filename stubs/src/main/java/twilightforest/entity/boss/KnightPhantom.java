// Stand-in for the boss mod's twilightforest.entity.boss.KnightPhantom: one numbered, flying knight of a
// squad. Its weapon follows its number (sword, axe, pick, sword, ...); its formation goal moves it and
// now and then sends one knight charging at the player.
package twilightforest.entity.boss;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import twilightforest.entity.ai.goal.PhantomUpdateFormationAndMoveGoal;

public class KnightPhantom extends BaseTFBoss {
    /** WAITING_FOR_LEADER hovers until the leader's goal calls it into the CIRCLE; CHARGE flies at the player. */
    public enum Formation { WAITING_FOR_LEADER, CIRCLE, CHARGE }

    private int number;
    private Formation formation = Formation.WAITING_FOR_LEADER;
    private boolean chargingAtPlayer;

    public KnightPhantom(EntityType<? extends KnightPhantom> type, Level level) {
        super(type, level);
        setNoGravity(true);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(30.0D);
        setHealth(getMaxHealth());
        goalSelector.addGoal(1, new PhantomUpdateFormationAndMoveGoal(this));
    }

    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public boolean isSwordKnight() { return number % 3 == 0; }
    public boolean isAxeKnight() { return number % 3 == 1; }
    public boolean isPickKnight() { return number % 3 == 2; }

    /** The living knights within 32 blocks, this one included. */
    public List<KnightPhantom> getNearbyKnights() {
        return level().getEntitiesOfClass(KnightPhantom.class, getBoundingBox().inflate(32.0D), KnightPhantom::isAlive);
    }

    public Formation getFormation() { return formation; }
    public boolean isChargingAtPlayer() { return chargingAtPlayer; }

    private void setChargingAtPlayer(boolean charging) { this.chargingAtPlayer = charging; }

    public void switchToFormation(Formation formation) {
        this.formation = formation;
        setChargingAtPlayer(formation == Formation.CHARGE);
    }

    /** Declared here, as the host's is, for the mod's hook; the movement itself is LivingEntity's. */
    @Override
    public void aiStep() {
        super.aiStep();
    }
}
