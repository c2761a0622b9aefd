package com.gartavia.hydra.skill;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.hazard.MagmaShell;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Mortar: the heads lob molten shells onto the arena from above. The first shots lead the target,
 * the rest scatter around it — a telegraphed rain of impact rings and lingering magma pools.
 */
public final class EmberRain extends HydraSkill {
    private static final int WINDUP = 16;
    private static final int SPEW = 40;
    private static final double AREA = 9.0;    // radius over which the volley scatters
    private static final double RADIUS = 2.0;  // shell impact radius
    private static final float SKY_PITCH = -65.0F;

    /** How many leading shots are aimed at the target before the volley scatters. */
    private static final int AIMED = 3;
    private static final int POOL_TICKS = 40;

    private int shells;
    private int fired;
    private Vec3 focus = Vec3.ZERO;
    private boolean finished;

    public EmberRain(HydraBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "EmberRain";
    }

    @Override
    public void start() {
        // The back heads fire the volley; the front three only stand in if none of those are alive.
        this.heads.addAll(this.brain.aliveHeads(3, 4, 5, 6));
        if (this.heads.isEmpty()) {
            this.heads.addAll(this.brain.aliveHeads(0, 1, 2));
        }
        this.shells = HydraConfig.RAIN_SHELLS.get();
        LivingEntity target = target();
        if (target != null) {
            this.focus = target.position();
        }
        command("MORTAR_BEGINNING", WINDUP);
        sound(TFSounds.HYDRA_ROAR.get(), hydra.position(), 2.5F, 1.3F);
    }

    @Override
    protected boolean tick() {
        // The focus keeps the last known target position, so a lost target still gets shelled
        // where it stood.
        this.heads.removeIf(h -> !this.brain.headAlive(h));
        if (this.heads.isEmpty()) {
            return false;
        }
        LivingEntity target = target();
        if (target != null) {
            this.focus = target.position();
        }
        // Keep the necks pointed skyward through windup and the volley.
        for (int h : this.heads) {
            this.brain.aim(h, yaw(this.brain.headPos(h), this.focus), SKY_PITCH);
        }

        if (this.age == WINDUP) {
            // The shooting state outlasts the volley by four ticks.
            command("MORTAR_SHOOTING", SPEW + 4);
        }
        if (this.age >= WINDUP) {
            // Shells are spread evenly over the volley. With 20 shells, the first tick is due
            // ceil(1·20/40) = 1 and the last is due 20. Past 40 shells, several leave on one tick.
            // Already fired shells are never repeated.
            int due = Math.min(this.shells, (int) Math.ceil((this.age - WINDUP + 1) * this.shells / (double) SPEW));
            RandomSource random = this.hydra.getRandom();
            while (this.fired < due) {
                // Shots rotate through the mouths. The modulo uses the current size because dead
                // heads are dropped each tick.
                int mouth = this.heads.get(this.fired % this.heads.size());
                Vec3 aim = this.focus;
                // With no target, even the first shots scatter.
                if (target != null && this.fired < AIMED) {
                    aim = lead(target, 20.0); // first shots lead the target by 20 ticks
                } else {
                    // Scatter the rest across the area around the focus.
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    // The square root spreads hits evenly over the disc's area instead of bunching
                    // them at the centre.
                    double dist = Math.sqrt(random.nextDouble()) * AREA;
                    aim = aim.add(Math.cos(angle) * dist, 0.0, Math.sin(angle) * dist);
                }
                // A flight of 30 to 41 ticks staggers the impacts.
                int flight = 30 + random.nextInt(12);
                MagmaShell shell = new MagmaShell(this.brain.mouth(mouth), this.brain.ground(aim), flight,
                        RADIUS, HydraConfig.EMBER_RAIN.multiplier.get(), HydraConfig.POOL_MULTIPLIER.get(), POOL_TICKS);
                this.brain.addHazard(shell);
                shell.announce(this.brain);
                // Only every other shot plays a sound.
                if (this.fired % 2 == 0) {
                    sound(TFSounds.HYDRA_SHOOT.get(), this.brain.mouth(mouth), 2.0F, 1.1F + random.nextFloat() * 0.3F);
                }
                this.fired++;
            }
        }

        // One tick earlier the due count already reached the full volley, so no shell is lost by
        // stopping here.
        if (this.age >= WINDUP + SPEW) {
            this.finished = true;
            release("MORTAR_ENDING", 15);
            return false;
        }
        return true;
    }

    @Override
    public void end() {
        // This releases the heads only if the skill was cut short; otherwise tick() already did.
        if (!this.finished) {
            release("MORTAR_ENDING", 15);
        }
    }
}
