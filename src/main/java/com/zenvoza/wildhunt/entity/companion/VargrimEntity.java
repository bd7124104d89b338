package com.zenvoza.wildhunt.entity.companion;

import com.zenvoza.wildhunt.item.VargrimGearItem;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Vargrim — a rideable companion beast. Follows, stays, gathers and fights for its owner,
 * wears gear in three slots and is ridden with its own turning and jumping.
 */
public class VargrimEntity extends TamableAnimal implements GeoEntity, PlayerRideableJumping {

    /** How the beast behaves when not being ridden. */
    public enum Mode { FOLLOW, STAY, GATHER, COMBAT }

    /** Locomotion state driving the animation. */
    public enum Gait {
        IDLE, WALK, RUN;
    }

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(VargrimEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> DATA_GAIT =
            SynchedEntityData.defineId(VargrimEntity.class, EntityDataSerializers.BYTE);
    /** Gear slots, synced so the client sees what the beast is wearing. */
    private static final EntityDataAccessor<ItemStack> DATA_SADDLE =
            SynchedEntityData.defineId(VargrimEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_COLLAR =
            SynchedEntityData.defineId(VargrimEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> DATA_CHARM =
            SynchedEntityData.defineId(VargrimEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Gear modifier ids; removed and re-added when the gear is re-applied. */
    private static final ResourceLocation GEAR_HEALTH =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "gear_health");
    private static final ResourceLocation GEAR_KNOCKBACK =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "gear_knockback");
    private static final ResourceLocation GEAR_ATTACK =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "gear_attack");

    /** Base max HP before gear. */
    public static final double BASE_HEALTH = 60.0;
    /** Ridden speed multiplier while sprinting. */
    public static final float SPRINT_MULT = 1.2F;
    private static final float TURN_WALK = 20.0F;
    private static final float TURN_SPRINT = 9.0F;
    /** Vertical velocity of a ridden leap, before gear. */
    private static final double JUMP_POWER = 0.72;
    private static final double JUMP_PUSH = 0.35;
    private static final int JUMP_COOLDOWN = 12;
    /** {@code getDeltaMovement().horizontalDistanceSqr()} above this reads as running. */
    public static final double RUN_SPEED_SQR = 0.72;
    /** HP fraction under which the beast retreats. */
    public static final float RETREAT_AT = 0.2F;
    /** Attack recharge times, in ticks. */
    public static final int BITE_COOLDOWN = 40;
    public static final int HOWL_COOLDOWN = 400;
    /** Ticks after breaking off before the beast engages a new enemy; longer when it broke off wary. */
    public static final int ENGAGE_COOLDOWN = 200;
    public static final int WARY_COOLDOWN = 600;
    /** HP fraction under which a beast breaks off instead of fighting on. */
    public static final float BREAK_OFF_AT = 0.35F;
    /** Recent hits over this fraction of max HP break a beast off too. */
    public static final float BURST_SHARE = 0.4F;

    // All states are played by the single "main" AnimationController.
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.vargrim.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.vargrim.walk");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("animation.vargrim.run");
    private static final RawAnimation ANIM_SIT = RawAnimation.begin().thenLoop("animation.vargrim.sit");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Rider speed blended toward the ridden target so accel/brake ease instead of snapping. */
    private float rideSpeed;
    /** Ticks until another ridden leap can trigger. */
    private int jumpCooldown;
    /** Jump requested while riding; acted on in the next ridden tick. */
    private boolean jumpQueued;

    private final List<ItemStack> forage = new ArrayList<>();
    /** Cooldown between gathers, in ticks. */
    private int gatherCooldown;
    /** Whether the beast is in attack stance. */
    private boolean attackStance;
    /** Attack recharge clocks, in ticks. */
    private int biteCooldown;
    private int howlCooldown;
    /** Ticks before the beast picks a new fight on its own. */
    private int engageCooldown;
    /** Decaying sum of recent hits. */
    private float recentDamage;
    /** Who this beast is fighting, while in COMBAT mode. */
    @Nullable
    private LivingEntity combatTarget;

    public VargrimEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // The beast is never despawned by distance.
        setPersistenceRequired();
        // A zero malus lets paths cross water and its edges freely.
        setPathfindingMalus(PathType.WATER, 0.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        if (getNavigation() instanceof GroundPathNavigation ground) {
            // Floating lets the ground navigation plan routes through water.
            ground.setCanFloat(true);
        }
        setPathfindingMalus(PathType.DANGER_FIRE, 16.0F);
        // A negative malus makes blocks that do fire damage impassable. Blocks near fire are only
        // made costly.
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, BASE_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.STEP_HEIGHT, 1.1)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MODE, Mode.FOLLOW.ordinal());
        builder.define(DATA_GAIT, (byte) Gait.IDLE.ordinal());
        builder.define(DATA_SADDLE, ItemStack.EMPTY);
        builder.define(DATA_COLLAR, ItemStack.EMPTY);
        builder.define(DATA_CHARM, ItemStack.EMPTY);
    }

    // ── gear ─────────────────────────────────────────────────────────────────

    /** What the beast is wearing in {@code slot}; EMPTY when nothing is there. */
    public ItemStack gear(VargrimGearItem.Slot slot) {
        return entityData.get(gearData(slot));
    }

    private static EntityDataAccessor<ItemStack> gearData(VargrimGearItem.Slot slot) {
        return switch (slot) {
            case SADDLE -> DATA_SADDLE;
            case COLLAR -> DATA_COLLAR;
            case CHARM -> DATA_CHARM;
        };
    }

    /** Put a copy of {@code stack} in {@code slot} (EMPTY to strip it) and re-apply gear modifiers. */
    public void setGear(VargrimGearItem.Slot slot, ItemStack stack) {
        // A copy is stored so later changes to the caller's stack do not change the worn gear.
        entityData.set(gearData(slot), stack.copy());
        applyGear();
    }

    public boolean hasSaddle() {
        return gear(VargrimGearItem.Slot.SADDLE).getItem() instanceof VargrimGearItem;
    }

    private VargrimGearItem.Effects effectsOf(VargrimGearItem.Slot slot) {
        return gear(slot).getItem() instanceof VargrimGearItem g ? g.effects() : VargrimGearItem.Effects.NONE;
    }

    /** Product of the ridden-speed multipliers across every worn slot. */
    public float rideSpeedMult() {
        float k = 1F;
        // The multipliers combine by product. For example, 1.1 and 1.2 give 1.32. An empty slot
        // contributes Effects.NONE.
        for (var slot : VargrimGearItem.Slot.values()) k *= effectsOf(slot).rideSpeed();
        return k;
    }

    /** Product of the jump multipliers across every worn slot. */
    public float jumpMult() {
        float k = 1F;
        for (var slot : VargrimGearItem.Slot.values()) k *= effectsOf(slot).jump();
        return k;
    }

    /** Product of the rest multipliers across every worn slot. */
    public float restMult() {
        float k = 1F;
        for (var slot : VargrimGearItem.Slot.values()) k *= effectsOf(slot).rest();
        return k;
    }

    /** Shortest regen interval across the gear, in seconds; 0 when nothing regenerates. */
    public int regenEvery() {
        int best = 0;
        for (var slot : VargrimGearItem.Slot.values()) {
            int r = effectsOf(slot).regenEvery();
            // A slot with zero means no regen and is skipped. best == 0 marks that no interval has
            // been found yet.
            if (r > 0 && (best == 0 || r < best)) best = r;
        }
        return best;
    }

    /** Re-sum every worn item's attribute modifiers. */
    private void applyGear() {
        float health = 0, knockback = 0, attack = 0;
        for (var slot : VargrimGearItem.Slot.values()) {
            var e = effectsOf(slot);
            health += e.health();
            knockback += e.knockback();
            attack += e.attack();
        }
        modifier(Attributes.MAX_HEALTH, GEAR_HEALTH, health);
        modifier(Attributes.KNOCKBACK_RESISTANCE, GEAR_KNOCKBACK, knockback);
        modifier(Attributes.ATTACK_DAMAGE, GEAR_ATTACK, attack);
        // Taking off health gear lowers max HP, so current HP is clamped to stay within it.
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    private void modifier(Holder<Attribute> attribute, ResourceLocation id, float amount) {
        AttributeInstance inst = getAttribute(attribute);
        if (inst == null) return;
        // The old modifier is removed first so the same id can be added again on every re-apply. A
        // zero sum leaves no modifier at all.
        inst.removeModifier(id);
        if (amount != 0F) {
            // Transient modifiers are not written with the entity's attributes. loadGear rebuilds
            // them from the saved gear instead.
            inst.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Gear as an NBT compound keyed by slot id; {@link #loadGear} is the inverse. */
    public CompoundTag saveGear() {
        CompoundTag tag = new CompoundTag();
        for (var slot : VargrimGearItem.Slot.values()) {
            ItemStack s = gear(slot);
            // Empty slots are left out, and loadGear reads a missing key as EMPTY.
            if (!s.isEmpty()) tag.put(slot.key(), s.save(registryAccess()));
        }
        return tag;
    }

    public void loadGear(CompoundTag tag) {
        for (var slot : VargrimGearItem.Slot.values()) {
            // A missing key or an unparsable entry leaves the slot EMPTY.
            ItemStack s = tag.contains(slot.key())
                    ? ItemStack.parse(registryAccess(), tag.get(slot.key())).orElse(ItemStack.EMPTY)
                    : ItemStack.EMPTY;
            // Stacks are set directly and the modifiers are applied once afterwards, rather than
            // once per slot through setGear.
            entityData.set(gearData(slot), s);
        }
        applyGear();
    }

    /** Synced locomotion state. */
    public Gait getGait() {
        int i = entityData.get(DATA_GAIT);
        // floorMod keeps any synced value inside the enum. For example, -1 maps to the last gait
        // instead of throwing.
        return Gait.values()[Math.floorMod(i, Gait.values().length)];
    }

    /** Server-side gait: from the rider's input when ridden, otherwise from actual movement. */
    private Gait serverGait() {
        if (getControllingPassenger() instanceof Player rider) {
            boolean moving = Math.abs(rider.zza) > 0.01F || Math.abs(rider.xxa) > 0.01F;
            // The 0.01 dead zone keeps near-zero rider input from counting as movement.
            return !moving ? Gait.IDLE : isSprinting() ? Gait.RUN : Gait.WALK;
        }
        return localGait();
    }

    /** Gait read from the current horizontal speed and sprint flag. */
    private Gait localGait() {
        double v = getDeltaMovement().horizontalDistanceSqr();
        // Below 0.0001 squared, about 0.01 blocks a tick, the beast counts as idle. Above
        // RUN_SPEED_SQR, about 0.85 blocks a tick, it counts as running even without sprinting.
        if (v < 0.0001) return Gait.IDLE;
        return isSprinting() || v > RUN_SPEED_SQR ? Gait.RUN : Gait.WALK;
    }

    // ── mode ─────────────────────────────────────────────────────────────────

    public Mode getMode() {
        int i = entityData.get(DATA_MODE);
        return Mode.values()[Math.floorMod(i, Mode.values().length)];
    }

    public void setMode(Mode mode) {
        entityData.set(DATA_MODE, mode.ordinal());
        // Stopping the navigation makes STAY take effect right away instead of finishing the
        // current path.
        if (mode == Mode.STAY) getNavigation().stop();
    }

    // ── forage basket ────────────────────────────────────────────────────────

    public boolean isCarrying() {
        return !forage.isEmpty();
    }

    public List<ItemStack> forage() {
        return forage;
    }

    void addForage(ItemStack stack) {
        if (stack.isEmpty()) return;
        for (ItemStack held : forage) {
            // Matching stacks are topped up first, and the count is taken from the caller's stack.
            // Whatever is left is stored as a copy, so the caller's stack may end up shrunk but is
            // never kept.
            if (ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
                if (stack.isEmpty()) return;
            }
        }
        forage.add(stack.copy());
    }

    /** Basket summary: {@code "3x Oak Log, 12x Cobblestone"}. */
    public String forageLine() {
        StringBuilder line = new StringBuilder();
        for (ItemStack stack : forage) {
            if (line.length() > 0) line.append(", ");
            line.append(stack.getCount()).append("x ").append(stack.getHoverName().getString());
        }
        return line.toString();
    }

    /** Carried forage to the hunter's inventory (overflow is dropped), with a result message. */
    public void deliver(ServerPlayer hunter) {
        if (forage.isEmpty()) return;
        // The summary is built before the loop, because handing stacks to the inventory can change
        // their counts.
        String line = forageLine();
        for (ItemStack stack : forage) {
            // Whatever does not fit in the inventory is dropped at the hunter.
            if (!hunter.getInventory().add(stack)) hunter.drop(stack, false);
        }
        forage.clear();
        hunter.sendSystemMessage(Component.translatable("companion.wildhunt.gather.took", line, getDisplayName())
                .withStyle(ChatFormatting.GREEN));
        hunter.displayClientMessage(Component.translatable("gather.wildhunt.got", line), true);
        level().playSound(null, blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5F, 1.1F);
    }

    public int gatherCooldown() {
        return gatherCooldown;
    }

    void setGatherCooldown(int ticks) {
        gatherCooldown = ticks;
    }

    // ── combat ───────────────────────────────────────────────────────────────

    public boolean isAttackStance() {
        return attackStance;
    }

    public void setAttackStance(boolean attack) {
        attackStance = attack;
    }

    /** Who this beast is fighting; null outside COMBAT mode. */
    @Nullable
    LivingEntity combatTarget() {
        return combatTarget;
    }

    boolean biteReady() {
        return biteCooldown == 0;
    }

    boolean howlReady() {
        return howlCooldown == 0;
    }

    void onBite() {
        biteCooldown = BITE_COOLDOWN;
    }

    void onHowl() {
        howlCooldown = HOWL_COOLDOWN;
    }

    /** Below this fraction of max HP — or after a big enough burst of recent damage — the beast breaks off. */
    boolean isHurtBadly() {
        // At 60 max HP this breaks off at 21 HP or below, or once 24 HP of recent hits have built
        // up in recentDamage.
        return getHealth() <= getMaxHealth() * BREAK_OFF_AT || recentDamage >= getMaxHealth() * BURST_SHARE;
    }

    /** Take a fight against {@code target}, with a growl and a message to the owner. */
    void engage(LivingEntity target) {
        combatTarget = target;
        setMode(Mode.COMBAT);
        playSound(SoundEvents.WOLF_GROWL, 1.0F, 0.5F);
        if (getOwner() instanceof ServerPlayer owner) {
            owner.sendSystemMessage(Component.translatable(
                            "companion.wildhunt.engages", getDisplayName(), target.getDisplayName())
                    .withStyle(ChatFormatting.AQUA));
        }
    }

    /** Break the fight and come home; {@code wary} when it broke off before the fight ended. */
    void disengage(boolean wary) {
        // The distraction is released while combatTarget is still set. Only after that is the
        // target cleared.
        Distraction.release(this);
        combatTarget = null;
        // Breaking off wary holds new fights off for 600 ticks instead of 200.
        engageCooldown = wary ? WARY_COOLDOWN : ENGAGE_COOLDOWN;
        // Only COMBAT is changed back to FOLLOW. A STAY order given during the fight is kept.
        if (getMode() == Mode.COMBAT) setMode(Mode.FOLLOW);
        if (wary && getOwner() instanceof ServerPlayer owner) {
            owner.sendSystemMessage(Component.translatable("companion.wildhunt.breaks_off", getDisplayName())
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    /** Free, unridden, cooled down and not hurt, with its owner nearby in the same level: pick a
     * target and go. While gathering, only a recent attacker starts a fight. */
    private void maybeEngage() {
        Mode mode = getMode();
        // No fight is picked while staying, already fighting, ridden, riding, cooling down, or
        // hurt.
        if (mode == Mode.STAY || mode == Mode.COMBAT || isVehicle() || isPassenger()
                || engageCooldown > 0 || isHurtBadly()) return;
        if (!(getOwner() instanceof ServerPlayer owner)
                || !owner.isAlive() || owner.isSpectator() || owner.level() != level()) return;
        if (mode == Mode.GATHER) {
            // Only if something hurt it within the last 100 ticks.
            LivingEntity by = getLastHurtByMob();
            // 100 ticks is five seconds. An older attacker, or one CombatRules rejects, does not
            // pull a gathering beast into a fight.
            if (by == null || tickCount - getLastHurtByMobTimestamp() > 100
                    || !CombatRules.validTarget(this, by)) return;
        }
        Mob target = CombatRules.pickTarget(this, owner);
        if (target != null) engage(target);
    }

    public boolean isStaying() {
        return getMode() == Mode.STAY;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // GATHER and COMBAT are saved as FOLLOW because the combat target is not saved.
        // readAdditionalSaveData applies the same mapping to older data.
        tag.putInt("Mode", (getMode() == Mode.GATHER || getMode() == Mode.COMBAT ? Mode.FOLLOW : getMode()).ordinal());
        tag.putInt("GatherCooldown", gatherCooldown);
        tag.putBoolean("AttackStance", attackStance);
        tag.put("Gear", saveGear());
        ListTag list = new ListTag();
        for (ItemStack stack : forage) list.add(stack.save(registryAccess()));
        tag.put("Forage", list);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A beast loaded mid-work starts out following its owner.
        Mode mode = Mode.values()[Math.floorMod(tag.getInt("Mode"), Mode.values().length)];
        // The mode is set through setMode, so a loaded STAY also stops the navigation.
        setMode(mode == Mode.GATHER || mode == Mode.COMBAT ? Mode.FOLLOW : mode);
        gatherCooldown = tag.getInt("GatherCooldown");
        attackStance = tag.getBoolean("AttackStance");
        loadGear(tag.getCompound("Gear"));
        // Health is read again once the gear modifiers are back, so HP above the base max is kept.
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) setHealth(tag.getFloat("Health"));
        // The basket is cleared before reading. Entries that cannot be parsed are skipped.
        forage.clear();
        for (Tag t : tag.getList("Forage", Tag.TAG_COMPOUND)) {
            ItemStack.parse(registryAccess(), t).ifPresent(forage::add);
        }
    }

    // ── follower AI ──────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower number wins: combat and gathering share a slot above following.
        goalSelector.addGoal(1, new CombatGoal(this));
        goalSelector.addGoal(1, new GatherGoal(this));
        goalSelector.addGoal(2, new FollowOwnerGoal(this));
        goalSelector.addGoal(5, new IdleStrollGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** Random strolling that yields to STAY and riding, and stays within 5 blocks of the owner. */
    private static final class IdleStrollGoal extends WaterAvoidingRandomStrollGoal {
        private final VargrimEntity beast;

        IdleStrollGoal(VargrimEntity beast) {
            super(beast, 0.7, 120.0F);
            this.beast = beast;
        }

        @Override
        public boolean canUse() {
            if (beast.isStaying() || beast.isVehicle()) return false;
            var owner = beast.getOwner();
            // 25 is five blocks squared. The stroll does not start while the owner is farther away
            // than that.
            if (owner != null && beast.distanceToSqr(owner) > 25.0) return false; // leash
            return super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            // Mounting or a STAY order cuts off a stroll that is already running.
            return !beast.isVehicle() && !beast.isStaying() && super.canContinueToUse();
        }
    }

    // ── tick ─────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        super.tick();
        if (jumpCooldown > 0) jumpCooldown--;
        if (gatherCooldown > 0) gatherCooldown--;
        if (biteCooldown > 0) biteCooldown--;
        if (howlCooldown > 0) howlCooldown--;
        if (engageCooldown > 0) engageCooldown--;
        // The burst sum drains by 0.4% of max HP per tick. At 60 max HP that is 0.24 per tick, so
        // a burst at the 24 HP break-off threshold fades in 100 ticks.
        if (recentDamage > 0) recentDamage = Math.max(0F, recentDamage - getMaxHealth() * 0.004F);
        // The cooldowns above count down on both sides. Everything below runs only on a live
        // server instance.
        if (!(level() instanceof ServerLevel) || !isAlive()) return;

        // Looking for a fight every 10 ticks keeps target picking off the per-tick path.
        if (tickCount % 10 == 0) maybeEngage();

        // Gear regeneration: 1 HP every regenEvery() seconds, suspended while in combat.
        int regen = regenEvery();
        // The regen > 0 test must stay first: when no gear regenerates it keeps tickCount % 0 from
        // being evaluated. With regenEvery() = 3, one HP is healed every 60 ticks.
        if (regen > 0 && tickCount % (regen * 20) == 0 && getHealth() < getMaxHealth()
                && getMode() != Mode.COMBAT) heal(1F);

        // Sync the gait only when it actually changes.
        Gait gait = serverGait();
        // The gait is written only when it differs, so an unchanged gait is not re-synced.
        if (gait != getGait()) entityData.set(DATA_GAIT, (byte) gait.ordinal());

        if (tickCount % 40 == 0) CompanionService.check(this);
        // At 60 max HP this fires at 12 HP or below, on every server tick while health stays that
        // low.
        if (getHealth() <= getMaxHealth() * RETREAT_AT) CompanionService.retreat(this);
    }

    // ── interaction ──────────────────────────────────────────────────────────

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand is handled, so a single click does not run this twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level().isClientSide) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer hunter)) return InteractionResult.PASS;

        // An unowned beast is adopted by whoever clicks it first. Nothing else happens on that
        // click.
        if (getOwnerUUID() == null) {
            CompanionService.adopt(hunter, this);
            return InteractionResult.CONSUME;
        }
        if (!isOwnedBy(hunter)) {
            CompanionService.notYours(hunter, this);
            return InteractionResult.CONSUME;
        }

        // Gear in hand is put on before anything else.
        ItemStack held = hunter.getItemInHand(hand);
        if (held.getItem() instanceof VargrimGearItem) {
            CompanionService.equipHeld(hunter, this, hand);
            return InteractionResult.CONSUME;
        }

        // Feeding heals when hurt; well-done steak heals more.
        if (isFeed(held) && getHealth() < getMaxHealth()) {
            // Well-done steak heals 12 HP; every other food heals 5.
            heal(held.is(ModItems.WELL_DONE_STEAK.get()) ? 12F : 5F);
            // Food is not used up in creative mode.
            if (!hunter.getAbilities().instabuild) held.shrink(1);
            ((ServerLevel) level()).sendParticles(ParticleTypes.HEART,
                    getX(), getY() + 1.4, getZ(), 5, 0.4, 0.3, 0.4, 0.0);
            playSound(SoundEvents.GENERIC_EAT, 1.0F, 0.8F);
            return InteractionResult.CONSUME;
        }
        // Sneak-right-click opens the companion screen.
        if (hunter.isShiftKeyDown()) {
            CompanionService.openScreen(hunter, this);
            return InteractionResult.CONSUME;
        }

        // Carried forage is handed over before riding.
        if (isCarrying()) {
            deliver(hunter);
            return InteractionResult.CONSUME;
        }

        // Otherwise, climb on.
        if (isVehicle() || hunter.isPassenger()) return InteractionResult.CONSUME;
        getNavigation().stop();
        hunter.startRiding(this);
        return InteractionResult.CONSUME;
    }

    /** Food that heals a Vargrim. */
    public static boolean isFeed(ItemStack stack) {
        return stack.is(ModItems.WELL_DONE_STEAK.get())
                || stack.is(ModItems.RAW_MEAT.get())
                || stack.is(Items.BEEF)
                || stack.is(Items.COOKED_BEEF)
                || stack.is(Items.PORKCHOP)
                || stack.is(Items.COOKED_PORKCHOP)
                || stack.is(Items.MUTTON)
                || stack.is(Items.COOKED_MUTTON);
    }

    // ── riding ───────────────────────────────────────────────────────────────
    // The rider's input gives intent; the entity turns toward the rider's facing at its own
    // capped rate and moves with a smoothed speed from the movement-speed attribute.

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only the owner steers. Any other first passenger falls back to the default controller.
        return getFirstPassenger() instanceof Player player && isOwnedBy(player)
                ? player : super.getControllingPassenger();
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // There is one seat, and only the owner can take it.
        return getPassengers().isEmpty() && passenger instanceof Player player && isOwnedBy(player);
    }

    @Override
    public boolean canSprint() {
        return true;
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travelVector) {
        float strafe = player.xxa * 0.5F;
        float forward = player.zza;
        // Strafing runs at half rate and backing up at 35%. For example, full back input of -1
        // becomes -0.35.
        if (forward <= 0.0F) forward *= 0.35F; // backing up is slow
        return new Vec3(strafe, 0.0, forward);
    }

    @Override
    protected void tickRidden(Player player, Vec3 travelVector) {
        super.tickRidden(player, travelVector);

        // Turn toward the rider's facing; a forward sprint turns more slowly.
        boolean fast = isSprinting() && travelVector.z > 0.0;
        float step = fast ? TURN_SPRINT : TURN_WALK;
        // Yaw moves toward the rider's facing by at most 20 degrees a tick, or 9 while sprinting
        // forward.
        float yaw = Mth.approachDegrees(getYRot(), player.getYRot(), step);
        // The beast's pitch follows 40% of the rider's pitch.
        setRot(yaw, player.getXRot() * 0.4F);
        yHeadRot = getYRot();
        yBodyRot = getYRot();
        // Head, body and previous yaw are all set to the new yaw, so every rotation matches it.
        yRotO = getYRot();

        // Sprinting only while the rider sprints forward.
        boolean sprint = player.isSprinting() && travelVector.z > 0.0;
        setSprinting(sprint);

        // Only the instance that controls the movement updates the smoothed speed and fires leaps.
        if (!isControlledByLocalInstance()) return;
        float target = (float) getAttributeValue(Attributes.MOVEMENT_SPEED)
                * (sprint ? SPRINT_MULT : 1.0F) * rideSpeedMult();
        // Speed closes 12% of the gap each tick. With a 0.30 base sprint target of 0.36, the first
        // tick from rest gives about 0.043.
        rideSpeed += (target - rideSpeed) * 0.12F;
        if (jumpQueued) {
            jumpQueued = false;
            // A queued jump is cleared even when it cannot fire, so a press in midair or during
            // cooldown is dropped.
            if (onGround() && jumpCooldown == 0) jump(travelVector);
        }
    }

    /** Ridden leap, fired from a queued jump in {@link #tickRidden}; moving forward adds a push. */
    private void jump(Vec3 travelVector) {
        var delta = getDeltaMovement();
        // Vertical speed is replaced rather than added to, so leap height does not depend on
        // earlier vertical motion.
        setDeltaMovement(delta.x, JUMP_POWER * jumpMult(), delta.z);
        hasImpulse = true;
        jumpCooldown = JUMP_COOLDOWN;
        if (travelVector.z > 0.0) {
            float s = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
            float c = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
            double push = JUMP_PUSH * (isSprinting() ? 1.3 : 1.0);
            // The push points along the facing yaw: 0.35 when walking and 0.455 when sprinting.
            setDeltaMovement(getDeltaMovement().add(-push * s, 0.0, push * c));
        }
        playSound(SoundEvents.HORSE_JUMP, 0.5F, 0.7F);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        // Smoothed speed, with a small floor.
        return Math.max(0.05F, rideSpeed);
    }

    // ── rider placement ──────────────────────────────────────────────────────

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity entity, EntityDimensions dimensions, float partialTick) {
        Vec3 p = super.getPassengerAttachmentPoint(entity, dimensions, partialTick);
        // A saddled beast seats the rider a little higher.
        return hasSaddle() ? p.add(0.0, 0.1, 0.0) : p;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction callback) {
        super.positionRider(passenger, callback);
        if (passenger instanceof LivingEntity living) living.yBodyRot = yBodyRot;
    }

    // ── PlayerRideableJumping ────────────────────────────────────────────────

    @Override
    public void onPlayerJump(int jumpPower) {
        jumpQueued = true;
    }

    @Override
    public boolean canJump() {
        // Leaps are offered only while a controlling rider is seated.
        return getControllingPassenger() != null;
    }

    @Override
    public void handleStartJump(int jumpPower) {
        // The leap fires on the next ridden tick, same as onPlayerJump.
        jumpQueued = true;
    }

    @Override
    public void handleStopJump() {
        // Jumps fire on press; nothing to release.
    }

    @Override
    public int getJumpCooldown() {
        return jumpCooldown;
    }

    @Override
    public boolean isPushable() {
        // A ridden beast is not pushed by other entities.
        return !isVehicle(); // not pushable while ridden
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // The first three blocks of a fall are free, and the rest count at 60%. For example, an
        // 8-block fall is taken as 5 blocks at 0.6 times the multiplier.
        return super.causeFallDamage(Math.max(0F, fallDistance - 3F), multiplier * 0.6F, source);
    }

    // ── passivity ────────────────────────────────────────────────────────────

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) {
        return null;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Players can't hurt it; everything else can.
        if (source.getEntity() instanceof Player || source.getDirectEntity() instanceof Player) {
            return false;
        }
        boolean hurt = super.hurt(source, amount);
        // Burst damage is counted only on the server, where isHurtBadly is checked.
        if (hurt && !level().isClientSide) recentDamage += amount;
        return hurt;
    }

    @Override
    public void die(DamageSource cause) {
        if (level() instanceof ServerLevel && !isRemoved()) CompanionService.onDown(this);
        super.die(cause);
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public int getMaxHeadYRot() {
        return 55;
    }

    // ── sounds ───────────────────────────────────────────────────────────────

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // The ambient growl plays on one call in four; the rest are silent.
        return random.nextInt(4) == 0 ? SoundEvents.WOLF_GROWL : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOLF_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WOLF_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // The voice pitch falls between 0.55 and 0.65.
        return 0.55F + random.nextFloat() * 0.1F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.WOLF_STEP, 0.4F, 0.7F);
    }

    // ── animation ────────────────────────────────────────────────────────────

    private PlayState select(AnimationState<VargrimEntity> state) {
        // The sit pose is shown only for a staying beast that is not being ridden.
        if (isStaying() && !isVehicle()) return state.setAndContinue(ANIM_SIT);

        // The locally controlled instance reads its own movement; others use the synced gait.
        Gait gait = isControlledByLocalInstance() ? localGait() : getGait();
        RawAnimation animation = switch (gait) {
            case WALK -> ANIM_WALK;
            case RUN -> ANIM_RUN;
            default -> ANIM_IDLE;
        };
        return state.setAndContinue(animation);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5-tick transition blends each change of state.
        controllers.add(new AnimationController<>(this, "main", 5, this::select));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ── player actions ───────────────────────────────────────────────────────

    /** Plays a bark at the beast's position. */
    public void bark() {
        level().playSound(null, blockPosition(), SoundEvents.WOLF_AMBIENT,
                SoundSource.NEUTRAL, 1.0F, 0.55F);
    }

    boolean freeToMove() {
        return !isVehicle() && !isPassenger() && getMode() == Mode.FOLLOW;
    }
}
