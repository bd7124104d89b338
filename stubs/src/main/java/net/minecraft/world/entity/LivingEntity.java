// Stand-in for Minecraft 1.21.1: LivingEntity: health, attributes, effects, damage and death (with NeoForge's damage, knockback and death events), drops, equipment, item use over ticks, walking physics, riding input.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration, deathTime;
    public int swingTime;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public float attackAnim, oAttackAnim;
    protected boolean jumping;
    protected boolean dead;
    protected int noJumpDelay;
    protected float lastHurt;
    private float speed;
    private float absorptionAmount;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable private DamageSource lastDamageSource;
    private long lastDamageStamp;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    @Nullable private InteractionHand usingHand;
    private float moveDist, nextStep = 1.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.hasSupplier(type)
                ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build();
        this.attributes = new AttributeMap(supplier);
        setHealth(getMaxHealth());
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    /**
     * Lists six attributes; the game's builder also adds gravity, jump_strength,
     * safe_fall_distance, fall_damage_multiplier, scale, max_absorption and more.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    @Override
    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    // ---- health ----

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(getMaxHealth(), health))); }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public boolean isHurt() { return getHealth() > 0.0F && getHealth() < getMaxHealth(); }

    public void heal(float amount) {
        float h = getHealth();
        // No LivingHealEvent is posted here; in NeoForge that event can cancel the heal or change
        // its amount.
        if (h > 0.0F) setHealth(h + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public float getAbsorptionAmount() { return absorptionAmount; }

    /**
     * Only clamped at zero here; the game also caps absorption at the max_absorption attribute.
     */
    public void setAbsorptionAmount(float amount) { this.absorptionAmount = Math.max(0.0F, amount); }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Posts no LivingIncomingDamageEvent and skips shield blocking, both of which the game's
        // hurt applies before any damage is taken.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        if (fresh) {
            markHurt();
            Vec3 from = source.getDirectEntity() != null ? source.getDirectEntity().position() : source.getSourcePosition();
            if (from != null) {
                double dx = from.x - getX();
                double dz = from.z - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (random.nextDouble() - random.nextDouble()) * 0.01;
                    dz = (random.nextDouble() - random.nextDouble()) * 0.01;
                }
                knockback(0.4, dx, dz);
            }
        }
        lastDamageSource = source;
        lastDamageStamp = level().getGameTime();
        // Dies with no totem check; the game first lets a Totem of Undying in either hand cancel
        // the death.
        if (isDeadOrDying()) die(source);
        else if (fresh) playHurtSound(source);
        return true;
    }

    /**
     * Lowers health by the amount left after armor, resistance and absorption: LivingDamageEvent.Pre may change
     * that amount first, and LivingDamageEvent.Post reports what was taken.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float dealt = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount - absorbed)).getNewDamage();
        if (dealt > 0.0F) setHealth(getHealth() - dealt);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, Math.max(0.0F, dealt)));
    }

    /** The vanilla damage types that armor does not reduce. */
    private static final List<ResourceKey<DamageType>> BYPASSES_ARMOR = List.of(DamageTypes.ON_FIRE, DamageTypes.IN_WALL,
            DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.GENERIC, DamageTypes.MAGIC, DamageTypes.WITHER,
            DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // A fixed list stands in for the game's bypasses_armor damage-type tag, which holds more
        // types; the stub also never wears down the armor items.
        for (ResourceKey<DamageType> key : BYPASSES_ARMOR) if (source.is(key)) return amount;
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Math.max(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F);
        effective = Math.min(20.0F, effective);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Keys off bypasses_invulnerability, where the game checks bypasses_effects and
        // bypasses_resistance; the game then also lowers damage by protection enchantments, which
        // this stub leaves out.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) amount = Math.max(0.0F, amount * (1.0F - (resistance.getAmplifier() + 1) * 0.2F));
        return amount;
    }

    /** Pushes away from (x, z) after LivingKnockBackEvent (cancel skips it; listeners may change strength and direction). */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) return;
        strength = event.getStrength();
        x = event.getRatioX();
        z = event.getRatioZ();
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        double len = Math.sqrt(x * x + z * z);
        Vec3 motion = getDeltaMovement();
        double kx = x / len * strength, kz = z / len * strength;
        setDeltaMovement(motion.x / 2.0 - kx, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - kz);
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        if (level().getGameTime() - lastDamageStamp > 40L) lastDamageSource = null;
        return lastDamageSource;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Safe fall height is fixed at 3 blocks here; the game uses the safe_fall_distance and
        // fall_damage_multiplier attributes, plays a fall sound and posts NeoForge's
        // LivingFallEvent first.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    /** Death: LivingDeathEvent first (cancelled, the entity lives on), then kill credit, drops and the death event to clients. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        dead = true;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        if (killer instanceof LivingEntity living && living != this) living.setLastHurtMob(this);
        else if (credit != null) credit.setLastHurtMob(this);
        if (!level().isClientSide && shouldDropLoot()) dropAllDeathLoot(source);
        level().broadcastEntityEvent(this, (byte) 3);
    }

    protected boolean shouldDropLoot() { return true; }

    /** Drops on death, with the doMobLoot rule: the type's loot table (data/<ns>/loot_table/entities/<path>.json), then the entity's own. */
    protected void dropAllDeathLoot(DamageSource source) {
        // Drops only the loot table and custom loot; the game also drops equipment and experience
        // and posts NeoForge's LivingDropsEvent with the collected drops.
        if (!level().getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        dropFromLootTable(source);
        dropCustomDeathLoot(source);
    }

    protected void dropFromLootTable(DamageSource source) {
        if (getServer() == null) return;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        LootTable table = getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())));
        for (ItemStack drop : table.getRandomItems(random)) spawnAtLocation(drop);
    }

    protected void dropCustomDeathLoot(DamageSource source) {}

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public boolean isAttackable() { return true; }

    public boolean attackable() { return isAttackable(); }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && !isSpectator() && isAlive(); }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    // ---- attackers ----

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) this.lastHurtMob = living;
        else this.lastHurtMob = null;
        this.lastHurtMobTimestamp = tickCount;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            onEffectAdded(effect, source);
            return true;
        }
        if (old.update(effect)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
        if (level().isClientSide) return;
        effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
        effect.onEffectStarted(this);
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, @Nullable Entity source) {
        if (!reapply || level().isClientSide) return;
        MobEffect kind = effect.getEffect().value();
        kind.removeAttributeModifiers(attributes);
        kind.addAttributeModifiers(attributes, effect.getAmplifier());
        effect.onEffectStarted(this);
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        if (level().isClientSide) return;
        effect.getEffect().value().removeAttributeModifiers(attributes);
        if (effect.is(MobEffects.ABSORPTION)) setAbsorptionAmount(0.0F);
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        List<MobEffectInstance> ended = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance e = it.next();
            if (!e.tick(this)) {
                it.remove();
                ended.add(e);
            }
        }
        for (MobEffectInstance e : ended) onEffectRemoved(e);
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public Iterable<ItemStack> getArmorSlots() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    /**
     * Always RIGHT here; in the game each subclass picks it, players from their setting and mobs
     * from their left-handed flag.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Moves the attribute modifiers of changed equipment off the old stack and onto the new one. */
    protected void detectEquipmentUpdates() {
        // Posts no LivingEquipmentChangeEvent and sends no equipment update to clients, as the
        // game does for each changed slot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            forEachModifier(before, slot, (attribute, modifier) -> {
                AttributeInstance inst = attributes.getInstance(attribute);
                if (inst != null) inst.removeModifier(modifier.id());
            });
            forEachModifier(now, slot, (attribute, modifier) -> {
                AttributeInstance inst = attributes.getInstance(attribute);
                if (inst != null) inst.addOrUpdateTransientModifier(modifier);
            });
            lastEquipment.put(slot, now.copy());
        }
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    private static void forEachModifier(ItemStack stack, EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        if (!stack.isEmpty()) stack.forEachModifier(slot, action);
    }

    // ---- using items ----

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.getUseDuration(this);
        usingHand = hand;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public InteractionHand getUsedItemHand() { return usingHand == null ? InteractionHand.MAIN_HAND : usingHand; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usingHand = null;
    }

    /** Lets go of the item being used before it finished (a drawn bow): the item's releaseUsing gets the ticks left. */
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.releaseUsing(level(), this, useItemRemaining);
        stopUsingItem();
    }

    private void updateUsingItem() {
        if (!isUsingItem()) return;
        // Compares by identity, so an equal replacement stack stops the use; the game only checks
        // the item is the same and keeps going, and it also calls the item's onUseTick each tick.
        if (getItemInHand(getUsedItemHand()) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining <= 0 && !level().isClientSide) {
            InteractionHand hand = getUsedItemHand();
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(hand, result);
            stopUsingItem();
        }
    }

    // ---- swinging ----

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Swing length is fixed at 6 ticks (3 for restarting); the game changes it with Haste and
        // Mining Fatigue and sends the swing to clients.
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // ---- rotation ----

    @Override
    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    @Override
    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        updateUsingItem();
        if (!level().isClientSide) detectEquipmentUpdates();
        aiStep();
        tickHeadTurn();
        updateSwingTime();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        // Suffocation is the only environmental damage here; the game's baseTick also drains air,
        // drowns, and hurts entities outside the world border.
        if (isAlive() && isInWall()) hurt(damageSources().inWall(), 1.0F);
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying() && !level().isClientSide) tickDeath();
        if (!level().isClientSide) tickEffects();
    }

    /** Turns the body toward the direction of motion (plain version). */
    protected void tickHeadTurn() {
        Vec3 m = getDeltaMovement();
        if (m.x * m.x + m.z * m.z > 0.0025) {
            float target = (float) Math.toDegrees(Math.atan2(m.z, m.x)) - 90.0F;
            yBodyRot += wrapDegrees(target - yBodyRot) * 0.3F;
        }
        float diff = wrapDegrees(getYRot() - yBodyRot);
        if (Math.abs(diff) > 75.0F) yBodyRot += diff - Math.signum(diff) * 75.0F;
    }

    protected static float wrapDegrees(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    public boolean isEffectiveAi() { return !level().isClientSide; }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 m = getDeltaMovement();
        double mx = Math.abs(m.x) < 0.003 ? 0.0 : m.x;
        double my = Math.abs(m.y) < 0.003 ? 0.0 : m.y;
        double mz = Math.abs(m.z) < 0.003 ? 0.0 : m.z;
        setDeltaMovement(mx, my, mz);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && !isImmobile()) {
            if (isInWater()) setDeltaMovement(getDeltaMovement().add(0.0, 0.04, 0.0));
            else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        Vec3 input = new Vec3(xxa, yya, zza);
        if (isPassenger()) {
            fallDistance = 0.0F;
        } else if (isAlive() && getControllingPassenger() instanceof Player player) {
            travelRidden(player, input);
        } else if (isControlledByLocalInstance()) {
            travel(input);
        }
        if (!level().isClientSide) pushEntities();
    }

    protected void serverAiStep() {}

    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isPassengerOfSameVehicle(this))) {
            doPush(other);
        }
    }

    protected void doPush(Entity other) { other.push(this); }

    public void setJumping(boolean jumping) { this.jumping = jumping; }

    /**
     * Fixed at 0.42; the game uses the jump_strength attribute times the block's jump factor, plus
     * 0.1 per Jump Boost level.
     */
    protected float getJumpPower() { return 0.42F; }

    protected void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x, Math.max(getJumpPower(), m.y), m.z);
        if (isSprinting()) {
            double yaw = Math.toRadians(getYRot());
            setDeltaMovement(getDeltaMovement().add(-Math.sin(yaw) * 0.2, 0.0, Math.cos(yaw) * 0.2));
        }
        hasImpulse = true;
    }

    private static final AttributeModifier SPRINTING = new AttributeModifier(
            ResourceLocation.withDefaultNamespace("sprinting"), 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Sprinting raises the movement speed by 30%. */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(SPRINTING.id());
        if (sprinting) speed.addTransientModifier(SPRINTING);
    }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    @Override
    protected double getDefaultGravity() { return 0.08; }

    /** Moves by the input (strafe, up, forward) relative to facing, then applies gravity and drag. */
    public void travel(Vec3 input) {
        if (isInWater() || isInLava()) {
            double drag = isInWater() ? 0.8 : 0.5;
            moveRelative(0.02F, input);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 m = getDeltaMovement().multiply(drag, 0.8, drag);
            double g = getGravity();
            if (g != 0.0) m = m.add(0.0, -g / 16.0, 0.0);
            setDeltaMovement(m);
            if (horizontalCollision && isFree(getBoundingBox().move(m.x, m.y + 0.6, m.z))) setDeltaMovement(m.x, 0.3, m.z);
            return;
        }
        // Fixed plain-block friction; the game reads the block underneath, so ice (0.98) or slime
        // (0.8) change both drag and ground acceleration.
        float blockFriction = 0.6F;
        float friction = onGround() ? blockFriction * 0.91F : 0.91F;
        float accel = onGround() ? getSpeed() * (0.21600002F / (blockFriction * blockFriction * blockFriction)) : 0.02F;
        moveRelative(accel, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double y = m.y;
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) y += (0.05 * (levitation.getAmplifier() + 1) - y) * 0.2;
        else y -= getGravity();
        setDeltaMovement(m.x * friction, y * 0.98, m.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    @Override
    public void move(MoverType type, Vec3 motion) {
        double x0 = getX(), z0 = getZ();
        super.move(type, motion);
        double dx = getX() - x0, dz = getZ() - z0;
        moveDist += (float) Math.sqrt(dx * dx + dz * dz) * 0.6F;
        if (onGround() && moveDist > nextStep && !isSilent()) {
            nextStep = (int) moveDist + 1;
            BlockPos on = getOnPos();
            var state = level().getBlockState(on);
            if (!state.isAir()) playStepSound(on, state);
        }
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}

    // ---- riding ----

    private void travelRidden(Player player, Vec3 input) {
        Vec3 ridden = getRiddenInput(player, input);
        tickRidden(player, ridden);
        if (isControlledByLocalInstance()) {
            setSpeed(getRiddenSpeed(player));
            travel(ridden);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    protected void tickRidden(Player player, Vec3 input) {}

    protected Vec3 getRiddenInput(Player player, Vec3 input) { return input; }

    protected float getRiddenSpeed(Player player) { return getSpeed(); }

    @Override
    public boolean isControlledByLocalInstance() {
        return !level().isClientSide;
    }

    // ---- senses ----

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /**
     * Always false here; the game compares scoreboard teams.
     */
    @Override
    public boolean isAlliedTo(Entity other) { return false; }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    @Nullable
    protected SoundEvent getDeathSound() { return null; }

    protected float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F; }

    protected void playHurtSound(DamageSource source) {
        SoundEvent sound = getHurtSound(source);
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Only event 3 is handled; the game also turns 60, which tickDeath sends, into poof
        // particles and passes other ids up to Entity.
        if (id == 3) {
            SoundEvent sound = getDeathSound();
            if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
        }
    }

    // ---- NBT ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance e : activeEffects.values()) list.add(e.save());
            tag.put("active_effects", list);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes", Tag.TAG_LIST) && !level().isClientSide) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance e = MobEffectInstance.load(list.getCompound(i));
                if (e != null) activeEffects.put(e.getEffect().value(), e);
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
