// Stand-in for Minecraft's net.minecraft.world.entity.Entity: a thing in the world with an id,
// position, rotation, movement, bounding box, fire and freezing.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final double GRAVITY = 0.08D;

    private final int id = NEXT_ID.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private AABB bb;
    public int tickCount;
    public boolean hurtMarked;
    public boolean needsSync;
    public double fallDistance;
    public boolean noPhysics;
    public boolean horizontalCollision;
    private boolean noGravity;
    private boolean invisible;
    private boolean sprinting;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    private boolean removed;
    private int remainingFireTicks;
    private int ticksFrozen;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0D, 0.0D, 0.0D);
    }

    public int getId() { return id; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }

    /**
     * Always the type's name as plain text here, while vanilla prefers a custom name and otherwise
     * translates the type's description.
     */
    public Component getName() {
        return Component.literal(type.name());
    }

    // ---------------------------------------------------------------- position

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float halfWidth = getBbWidth() * 0.5F;
        this.bb = new AABB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + getBbHeight(), z + halfWidth);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity and resets its previous position and rotation, so it does not interpolate. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    /**
     * Always 0.85 of the height here, while vanilla lets each type set its own eye height, such as
     * 1.62 for a standing player against 1.8 × 0.85 = 1.53 here.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position().distanceToSqr(pos); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---------------------------------------------------------------- rotation

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public float getViewYRot(float partial) { return Mth.lerp(partial, yRotO, yRot); }
    public float getViewXRot(float partial) { return Mth.lerp(partial, xRotO, xRot); }

    public Vec3 getViewVector(float partial) {
        return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial));
    }

    // ---------------------------------------------------------------- movement

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    /** Adds to the velocity; knockback goes through here. */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * Moves by a vector, stopping on the floor of the flat world unless noPhysics is set. A placed
     * block (a wall) stops the move along the axis that runs into it: a horizontal collision.
     */
    public void move(Vec3 motion) {
        // Vanilla collides with the full shape of every block and steps up onto low ones; here
        // nothing else stops a move.
        double ny = y + motion.y;
        double floor = level.floorHeight();
        boolean landed = !noPhysics && motion.y <= 0.0D && ny <= floor;
        double dx = motion.x, dz = motion.z;
        if (!noPhysics && level.hitsPlacedBlock(bb.move(dx, 0.0D, 0.0D))) dx = 0.0D;
        if (!noPhysics && level.hitsPlacedBlock(bb.move(dx, 0.0D, dz))) dz = 0.0D;
        horizontalCollision = dx != motion.x || dz != motion.z;
        if (landed) {
            ny = floor;
            if (deltaMovement.y < 0.0D) deltaMovement = new Vec3(deltaMovement.x, 0.0D, deltaMovement.z);
            fallDistance = 0.0D;
        } else if (motion.y < 0.0D) {
            fallDistance -= motion.y;
        }
        onGround = landed;
        setPos(x + dx, ny, z + dz);
    }

    /**
     * One tick of movement: a walking input (blocks per tick; vertical only without gravity) is
     * blended into the velocity so that it is the steady speed, then the entity moves, and
     * gravity, drag and ground friction apply. Pushes add on top and die away.
     */
    protected void applyMovement(Vec3 input) {
        double friction = onGround ? 0.546D : 0.91D;
        boolean flying = isNoGravity();
        deltaMovement = deltaMovement.add(input.x * (1.0D - friction),
                flying ? input.y * (1.0D - friction) : 0.0D, input.z * (1.0D - friction));
        move(deltaMovement);
        double vy = flying ? deltaMovement.y * friction : (deltaMovement.y - GRAVITY) * 0.98D;
        if (onGround && vy < 0.0D) vy = 0.0D;
        deltaMovement = new Vec3(deltaMovement.x * friction, vy, deltaMovement.z * friction);
    }

    // ---------------------------------------------------------------- flags and riding

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isVehicle() { return !passengers.isEmpty(); }

    @Nullable
    public Entity getVehicle() { return vehicle; }

    /**
     * Always succeeds here, while vanilla refuses when the vehicle cannot take this passenger or
     * the entity cannot ride.
     */
    public boolean startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    // ---------------------------------------------------------------- tick

    public void tick() {
        baseTick();
    }

    /** Stores the previous position and rotation, then handles fire and freezing. */
    public void baseTick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        // Passengers sit on top of their vehicle.
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
        }
        if (level instanceof ServerLevel server) {
            if (remainingFireTicks > 0) {
                if (remainingFireTicks % 20 == 0) hurtServer(server, damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
            // Always one damage here, while vanilla deals five to entity types tagged to take
            // extra freezing damage.
            if (isFullyFrozen() && tickCount % 40 == 0) hurtServer(server, damageSources().freeze(), 1.0F);
        }
        // Outside powder snow the frozen ticks thaw by two a tick.
        if (ticksFrozen > 0) ticksFrozen = Math.max(0, ticksFrozen - 2);
    }

    // ---------------------------------------------------------------- damage

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Only removal counts here, while vanilla also honours the invulnerable flag for damage that
     * does not bypass it.
     */
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isRemoved();
    }

    // ---------------------------------------------------------------- fire and freezing

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen >= getTicksRequiredToFreeze(); }
    /**
     * Always true here, while vanilla excludes entity types tagged as freeze immune.
     */
    public boolean canFreeze() { return true; }

    // ---------------------------------------------------------------- life

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        stopRiding();
        level.removeEntity(this);
    }

    // ---------------------------------------------------------------- sounds and events

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public void gameEvent(Holder<GameEvent> event, @Nullable Entity cause) {
        level.gameEvent(cause, event, position());
    }
}
