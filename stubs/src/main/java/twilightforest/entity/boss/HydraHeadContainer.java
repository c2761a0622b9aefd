// Stand-in for the boss mod's twilightforest.entity.boss.HydraHeadContainer: one head slot of the Hydra.
// A head runs through timed states (bite, flame, mortar, roar chains ending in IDLE), is placed around the
// body and faces the target while attacking; it is severed when it has taken too much damage and regrows
// when its respawn counter runs out.
package twilightforest.entity.boss;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import twilightforest.init.TFSounds;

public class HydraHeadContainer {
    /** Each state lasts its ticks, then passes to the next one; the last of a chain passes to IDLE. */
    public enum State {
        IDLE(10, true), BITE_BEGINNING(20, false), BITE_READY(10, false), BITING(5, false), BITE_ENDING(10, true),
        FLAME_BEGINNING(20, false), FLAMING(40, false), FLAME_ENDING(10, true),
        MORTAR_BEGINNING(15, false), MORTAR_SHOOTING(20, false), MORTAR_ENDING(10, true),
        ROAR_START(10, false), ROAR_RAWR(30, true);

        private final int ticks;
        private final boolean last;

        State(int ticks, boolean last) {
            this.ticks = ticks;
            this.last = last;
        }
    }

    private static final float MAX_DAMAGE = 120.0F;
    private static final int OWN_REGROW = 200;
    /** Yaw of each head's place around the body, from the body's facing; heads 0-2 are in front. */
    private static final float[] SPREAD = {0, -35, 35, -70, 70, -105, 105};

    private int ticksNeeded = State.IDLE.ticks;
    private int ticksProgress;
    private final int headNum;
    private final Hydra hydra;
    public final HydraHead headEntity;
    private State currentState = State.IDLE;
    @Nullable private State nextState;
    private boolean active;
    private float damageTaken;
    private int respawnCounter = -1;

    public HydraHeadContainer(Hydra hydra, int headNum, boolean active) {
        this.hydra = hydra;
        this.headNum = headNum;
        this.active = active;
        this.headEntity = new HydraHead(hydra, this);
    }

    public boolean isActive() { return active; }
    public float getDamageTaken() { return damageTaken; }
    public void setNextState(State state) { nextState = state; }
    /** The current state ends on the next advanceHeadState. */
    public void endCurrentAction() { ticksProgress = ticksNeeded; }
    public void setRespawnCounter(int ticks) { respawnCounter = ticks; }
    boolean isIdle() { return currentState == State.IDLE && nextState == null; }

    void tick() {
        headEntity.tick();
        if (!active && respawnCounter > 0 && --respawnCounter == 0) {
            active = true;
            damageTaken = 0.0F;
            currentState = State.IDLE;
            nextState = null;
        }
        if (active) advanceHeadState();
        place();
        if (!active) return;
        setHeadFacing();
        executeAttacks();
        addMouthParticles();
    }

    /** Counts the state's ticks; when it is done, enters the next state (a set one first) at progress 0. */
    protected void advanceHeadState() {
        if (++ticksProgress < ticksNeeded) return;
        currentState = nextState != null ? nextState : currentState.last ? State.IDLE : State.values()[currentState.ordinal() + 1];
        nextState = null;
        ticksProgress = 0;
        ticksNeeded = currentState.ticks;
    }

    /** Around the body at its place, lunging along its view while biting, drooping when severed. */
    private void place() {
        Vec3 at = hydra.position().add(Vec3.directionFromRotation(0.0F, hydra.getYRot() + SPREAD[headNum]).scale(3.0D));
        if (!active) at = at.add(0.0D, 1.0D, 0.0D);
        else if (currentState == State.BITING) at = at.add(0.0D, 4.0D, 0.0D).add(headEntity.getViewVector(1.0F).scale(4.0D));
        else at = at.add(0.0D, headNum < 3 ? 6.0D : 5.0D, 0.0D);
        headEntity.setPos(at);
    }

    /** Turns (a few degrees a tick) to the target while attacking, else to its rest pose. */
    protected void setHeadFacing() {
        LivingEntity target = hydra.getTarget();
        float yaw = hydra.getYRot() + SPREAD[headNum] * 0.5F;
        float pitch = currentState == State.ROAR_RAWR ? -30.0F : 10.0F;
        if (target != null && currentState != State.IDLE && currentState.ordinal() < State.ROAR_START.ordinal()) {
            Vec3 from = headEntity.position().add(0.0D, 1.0D, 0.0D);
            Vec3 to = target.getBoundingBox().getCenter();
            yaw = (float) Math.toDegrees(Mth.atan2(to.z - from.z, to.x - from.x)) - 90.0F;
            pitch = (float) Math.toDegrees(Mth.atan2(from.y - to.y, Math.hypot(to.x - from.x, to.z - from.z)));
        }
        headEntity.setYRot(Mth.approachDegrees(headEntity.getYRot(), yaw, 6.0F));
        headEntity.setXRot(Mth.approachDegrees(headEntity.getXRot(), pitch, 4.0F));
    }

    /** A bite hits the target near the mouth as it starts; flaming burns everyone in its cone every 5 ticks. */
    protected void executeAttacks() {
        if (!(hydra.level() instanceof ServerLevel level)) return;
        Vec3 look = headEntity.getViewVector(1.0F);
        Vec3 mouth = headEntity.position().add(0.0D, 1.0D, 0.0D).add(look.scale(3.0D));
        LivingEntity target = hydra.getTarget();
        if (currentState == State.BITING && ticksProgress == 0 && target != null && target.position().distanceTo(mouth) < 3.0D) {
            hydra.doHurtTarget(level, target);
        }
        if (currentState == State.FLAMING && ticksProgress % 5 == 0) {
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, headEntity.getBoundingBox().inflate(14.0D),
                    e -> e != hydra && e.getBoundingBox().getCenter().subtract(mouth).normalize().dot(look) > 0.95D
                            && e.getBoundingBox().getCenter().distanceTo(mouth) < 12.0D)) {
                if (victim.hurtServer(level, hydra.damageSources().mobAttack(hydra), 3.0F)) victim.setRemainingFireTicks(100);
            }
        }
    }

    /** The stand-in level draws no particles: the breath is heard from the mouth instead. */
    protected void addMouthParticles() {
        if (currentState == State.FLAMING && ticksProgress % 10 == 0) headEntity.playSound(TFSounds.HYDRA_SHOOT.get(), 1.0F, 1.0F);
    }

    /** Damage taken by the head, passed on to the body; past the limit the head is severed and regrows later. */
    boolean hurt(ServerLevel level, DamageSource source, float amount) {
        if (!active) return false;
        damageTaken += amount;
        if (damageTaken > MAX_DAMAGE) {
            active = false;
            respawnCounter = OWN_REGROW;
        }
        return hydra.hurtServer(level, source, amount);
    }
}
