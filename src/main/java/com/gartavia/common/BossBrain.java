/*
 * Server-side helper that a boss subclass extends, supplying its knockback factor and ally test.
 * Hazards are queued and swept by tickHazards, with additions made during a sweep held back until
 * it ends. Hits use the mob's attack attribute times a multiplier, and pushes combine the skill
 * knockback with the victim's resistance. Area and segment queries share one victim filter that
 * leaves out the mob itself, dead entities, allies, and creative or spectator players. Ground
 * lookups and VFX packets round out what skills and hazards need.
 */
package com.gartavia.common;

import com.gartavia.GartaVia;
import com.gartavia.network.BossNetwork;
import com.gartavia.network.VfxPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared boss logic: the hazard queue, attribute modifiers, damage with the mob's own attack
 * attribute, knockback, segment/area victim queries, ground queries and VFX packets.
 */
public abstract class BossBrain<E extends Mob> {
    protected final E mob;
    /**
     * Active hazards; each one stays only while its tick returns true.
     */
    private final List<BossHazard> hazards = new ArrayList<>();
    /**
     * Hazards added mid-sweep; moved into hazards once the sweep finishes.
     */
    private final List<BossHazard> pendingHazards = new ArrayList<>();
    private boolean tickingHazards;

    protected BossBrain(E mob) {
        this.mob = mob;
    }

    public E mob() {
        return mob;
    }

    /**
     * Precondition: the mob is in a ServerLevel, otherwise this cast throws ClassCastException.
     */
    public ServerLevel level() {
        return (ServerLevel) mob.level();
    }

    /**
     * Base push strength; knockScale multiplies it by what the victim's knockback resistance
     * leaves over.
     */
    protected abstract double skillKnockback();

    /**
     * Entities for which this returns true are dropped from every victim query.
     */
    protected abstract boolean isAlly(LivingEntity target);

    // ---------------------------------------------------------------- hazards

    protected void tickHazards() {
        // While the flag is set, addHazard writes to pendingHazards, so a hazard that spawns
        // another does not change the list removeIf is iterating.
        tickingHazards = true;
        hazards.removeIf(hazard -> !hazard.tick(this));
        tickingHazards = false;
        if (!pendingHazards.isEmpty()) {
            GartaVia.debug("Boss {} queued {} hazards spawned during hazard tick",
                    mob.getId(), pendingHazards.size());
            // Buffered hazards join after the sweep and get their first tick on the next call.
            hazards.addAll(pendingHazards);
            pendingHazards.clear();
        }
    }

    /**
     * Hazards added while the hazard list is being ticked are buffered instead of
     * mutating the list being swept.
     */
    public void addHazard(BossHazard hazard) {
        if (tickingHazards) pendingHazards.add(hazard);
        else hazards.add(hazard);
    }

    protected void clearHazards() {
        // Buffered hazards are cleared too, so nothing queued during a sweep survives.
        hazards.clear();
        pendingHazards.clear();
    }

    // --------------------------------------------------------------- modifiers

    /**
     * Replaces a permanent multiplied-total modifier unless the amount is unchanged; a zero
     * amount just removes it. Optionally keeps the current health ratio.
     */
    protected void applyModifier(Holder<Attribute> attribute, UUID id, String name,
                                 double amount, boolean keepHealthRatio) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // A mob without this attribute is left unchanged.
        if (instance == null) return;
        // The same UUID always gives the same key, so repeated calls replace the modifier instead
        // of stacking it.
        Identifier key = Identifier.fromNamespaceAndPath("gartavia", id.toString());
        AttributeModifier existing = instance.getModifier(key);
        // An amount equal within 1e-6 returns early, skipping removal, re-adding and the health
        // adjustment.
        if (existing != null && Math.abs(existing.amount() - amount) < 1.0E-6) return;
        // The ratio is read before max health changes: at 50 of 100 health, a new 0.5 multiplier
        // raises max to 150, and health becomes 75.
        float ratio = healthRatio();
        instance.removeModifier(key);
        if (Math.abs(amount) > 1.0E-6) {
            instance.addPermanentModifier(new AttributeModifier(
                    key, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (keepHealthRatio) mob.setHealth(mob.getMaxHealth() * ratio);
    }

    /** Transient modifiers are not saved with the mob; only positive amounts are applied. */
    protected void applyTransient(Holder<Attribute> attribute, UUID id, String name, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return;
        Identifier key = Identifier.fromNamespaceAndPath("gartavia", id.toString());
        // Removing first means an amount of zero or less just clears the modifier.
        instance.removeModifier(key);
        if (amount > 0.0D) instance.addTransientModifier(new AttributeModifier(
                key, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    public float healthRatio() {
        // Max health is floored at 1 so the division stays defined; 30 of 120 gives 0.25.
        return mob.getHealth() / Math.max(1.0F, mob.getMaxHealth());
    }

    /** Live target that is not a creative or spectator player, or null. */
    @Nullable
    public LivingEntity target() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || target.isRemoved()) return null;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return null;
        return target;
    }

    // ------------------------------------------------------------------ damage

    /** The mob's current attack damage attribute value. */
    public double attack() {
        return mob.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    public boolean damage(LivingEntity victim, double multiplier) {
        // A non-positive multiplier returns false without calling hurtServer.
        if (multiplier <= 0.0D) return false;
        // Damage is attack() times multiplier, attributed as a mob attack by this mob; attack 12
        // with multiplier 1.5 deals 18.
        return victim.hurtServer(level(), mob.damageSources().mobAttack(mob),
                (float) (attack() * multiplier));
    }

    /** The skill's knockback times the victim's own (1 − knockback resistance). */
    public double knockScale(LivingEntity victim) {
        // Resistance of 1 or more clamps to 0; with skill knockback 2 and resistance 0.25 the
        // scale is 1.5.
        return skillKnockback()
                * Math.max(0.0D, 1.0D - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
    }

    public void knock(LivingEntity victim, double dirX, double dirZ, double out, double up) {
        double scale = knockScale(victim);
        if (scale <= 0.0D) return;
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A victim standing almost exactly on the origin gets a random horizontal direction so the
        // push is never zero-length.
        if (len < 1.0E-4D) {
            float angle = mob.getRandom().nextFloat() * Mth.TWO_PI;
            dirX = Mth.cos(angle);
            dirZ = Mth.sin(angle);
            len = 1.0D;
        }
        // The horizontal direction is normalized before multiplying by out, so only out and scale
        // set its strength.
        victim.push(dirX / len * out * scale, up * scale, dirZ / len * out * scale);
        // Marks the victim so its changed velocity is sent to clients.
        victim.hurtMarked = true;
    }

    public void knockFrom(LivingEntity victim, Vec3 origin, double out, double up) {
        // The push points from the origin toward the victim.
        knock(victim, victim.getX() - origin.x, victim.getZ() - origin.z, out, up);
    }

    // ----------------------------------------------------------------- victims

    public List<LivingEntity> victims(AABB box) {
        return level().getEntitiesOfClass(LivingEntity.class, box, this::isVictim);
    }

    public List<LivingEntity> victimsAround(Vec3 center, double horizontal, double vertical) {
        // The box is only a coarse filter; the circle test below trims its corners.
        AABB box = new AABB(center.x - horizontal, center.y - vertical, center.z - horizontal,
                center.x + horizontal, center.y + vertical, center.z + horizontal);
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity victim : victims(box)) {
            double dx = victim.getX() - center.x;
            double dz = victim.getZ() - center.z;
            // Only horizontal distance counts here: with horizontal 3, a victim at dx 2 and dz 2.5
            // gives 10.25 > 9 and is left out, while height is bounded only by the box.
            if (dx * dx + dz * dz <= horizontal * horizontal) result.add(victim);
        }
        return result;
    }

    public List<LivingEntity> victimsOnSegment(Vec3 start, Vec3 end, double radius) {
        // The extra block of margin lets victims whose edge, not centre, reaches the segment still
        // be found.
        AABB box = new AABB(start, end).inflate(radius + 1.0D);
        Vec3 delta = end.subtract(start);
        double lenSqr = delta.lengthSqr();
        List<LivingEntity> result = new ArrayList<>();
        for (LivingEntity victim : victims(box)) {
            // Victims are measured from their mid-height.
            Vec3 point = victim.position().add(0.0D, victim.getBbHeight() * 0.5D, 0.0D);
            // t projects the point onto the segment, clamped to its ends; a zero-length segment
            // uses start.
            double t = lenSqr <= 1.0E-6D ? 0.0D
                    : Mth.clamp(point.subtract(start).dot(delta) / lenSqr, 0.0D, 1.0D);
            Vec3 closest = start.add(delta.scale(t));
            double allowed = radius + victim.getBbWidth() * 0.5D;
            // Reach is radius plus half the width, with a quarter height squared added; radius 1,
            // width 0.6, height 1.8 give 1.69 + 0.81 = 2.5, about 1.58 blocks.
            if (closest.distanceToSqr(point) <= allowed * allowed
                    + victim.getBbHeight() * victim.getBbHeight() * 0.25D) {
                result.add(victim);
            }
        }
        return result;
    }

    private boolean isVictim(LivingEntity victim) {
        return victim != mob && victim.isAlive() && !isAlly(victim) && (!(victim instanceof Player player)
                || (!player.isCreative() && !player.isSpectator()));
    }

    // ------------------------------------------------------------------ ground

    /**
     * Top of the first collision shape found scanning down from two blocks above the
     * reference height over twelve blocks; falls back to the reference height.
     */
    public double groundY(double x, double z, double reference) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // With reference 64.3 the scan checks y 66 down to 55.
        int start = Mth.floor(reference) + 2;
        for (int y = start; y > start - 12; y--) {
            pos.set(Mth.floor(x), y, Mth.floor(z));
            BlockState state = level().getBlockState(pos);
            // Air and blocks without a collision shape are passed over.
            if (state.isAir()) continue;
            VoxelShape shape = state.getCollisionShape(level(), pos);
            // Returns the shape's top, so a bottom slab at y 63 gives 63.5 and a full block gives
            // 64.
            if (!shape.isEmpty()) return y + shape.max(Direction.Axis.Y);
        }
        return reference;
    }

    public Vec3 ground(Vec3 position) {
        return new Vec3(position.x, groundY(position.x, position.z, position.y), position.z);
    }

    // ------------------------------------------------------------------ wires

    public void send(int kind, CompoundTag data) {
        // Wraps kind and data in a VfxPacket for BossNetwork to send around this mob.
        BossNetwork.sendAround(mob, new VfxPacket(kind, data));
    }

    public static void putVec(CompoundTag tag, String key, Vec3 vec) {
        // Keys are the prefix plus x, y and z; prefix c gives cx, cy and cz.
        tag.putDouble(key + "x", vec.x);
        tag.putDouble(key + "y", vec.y);
        tag.putDouble(key + "z", vec.z);
    }

    public void shake(Vec3 center, float multiplier, float radius, int duration) {
        // Shake data: centre under prefix c, strength s, radius r and duration d.
        CompoundTag d = new CompoundTag();
        putVec(d, "c", center);
        d.putFloat("s", multiplier);
        d.putFloat("r", radius);
        d.putInt("d", duration);
        send(VfxPacket.SHAKE, d);
    }
}
