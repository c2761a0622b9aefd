// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with attributes,
// health, damage, death, mob effects and an AI step that moves it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private int invulnerableTime;
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int blockingCooldown;
    public boolean swinging;
    public int swingTime;
    private Vec3 moveInput = Vec3.ZERO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        this.health = getMaxHealth();
    }

    // ---------------------------------------------------------------- attributes

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getValue();
    }

    // ---------------------------------------------------------------- health

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public float getAbsorptionAmount() { return absorptionAmount; }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /**
     * Deals damage unless the entity is invulnerable to the source. Within the invulnerability
     * window after a hit only the part of a bigger hit that exceeds the last one is dealt.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying() || amount <= 0.0F) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        float absorbed = Math.min(absorptionAmount, dealt);
        absorptionAmount -= absorbed;
        setHealth(health - (dealt - absorbed));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        deathTime = 0;
    }

    // ---------------------------------------------------------------- effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds an effect, or replaces an existing one of the same kind if stronger or longer. */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        if (old != null) old.getEffect().value().removeModifiers(this);
        effects.put(effect.getEffect(), effect);
        effect.getEffect().value().addModifiers(this, effect.getAmplifier());
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = effects.remove(effect);
        if (old != null) effect.value().removeModifiers(this);
        return old != null;
    }

    private void tickEffects() {
        if (!(level() instanceof ServerLevel server)) return;
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tick(server, this)) removeEffect(effect.getEffect());
        }
    }

    /**
     * Moves to the spot, dropped down onto the floor, if it is above the floor and free; the
     * entity stays put and false is returned otherwise.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcast) {
        if (y < level().floorHeight()) return false;
        double fromX = getX(), fromY = getY(), fromZ = getZ();
        teleportTo(x, level().floorHeight(), z);
        if (!level().noCollision(this)) {
            teleportTo(fromX, fromY, fromZ);
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- senses and arms

    /** True when a ray from this entity's eyes to the other's eyes hits no block. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public void swing() {
        swing(InteractionHand.MAIN_HAND);
    }

    // ---------------------------------------------------------------- items

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    /** Starts using (raising) the item in the hand; nothing happens with an empty hand or a shield still knocked down. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || blockingCooldown > 0) return;
        useItem = stack;
        usedItemHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedItemHand; }

    /** Blocking means using an item that blocks attacks (a raised shield) that is not disabled. */
    public boolean isBlocking() {
        return blockingCooldown <= 0 && !useItem.isEmpty() && useItem.get(DataComponents.BLOCKS_ATTACKS) != null;
    }

    /** Lowers the shield and keeps it from blocking for the given ticks. */
    public void disableBlocking(int ticks) {
        stopUsingItem();
        blockingCooldown = ticks;
    }

    // ---------------------------------------------------------------- tick

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (blockingCooldown > 0) blockingCooldown--;
        // An arm swing lasts six ticks.
        if (swinging && ++swingTime >= 6) swinging = false;
        if (health > getMaxHealth()) setHealth(health);
        if (isDeadOrDying()) {
            // The body lingers for 20 ticks, then is removed.
            if (++deathTime >= 20 && !level().isClientSide()) discard();
            return;
        }
        aiStep();
    }

    /** Sets this tick's walking velocity (blocks per tick), which the AI step consumes. */
    public void setMoveInput(Vec3 input) {
        this.moveInput = input;
    }

    /** Effects, the server AI step, then movement (a passenger is carried instead). */
    public void aiStep() {
        tickEffects();
        if (level() instanceof ServerLevel) serverAiStep();
        if (getVehicle() == null) applyMovement(moveInput);
        moveInput = Vec3.ZERO;
    }

    protected void serverAiStep() {
    }
}
