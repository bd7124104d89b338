package com.zenvoza.wildhunt.entity.boss.ashfang;

import com.zenvoza.wildhunt.capture.Capturable;
import com.zenvoza.wildhunt.capture.Habitable;
import com.zenvoza.wildhunt.carve.Carvable;
import com.zenvoza.wildhunt.combat.HitZoned;
import com.zenvoza.wildhunt.entity.boss.anim.AttackClock;
import com.zenvoza.wildhunt.entity.boss.anim.AttackState;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangSounds.Cue;
import com.zenvoza.wildhunt.hunt.Territorial;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModSounds;
import com.zenvoza.wildhunt.turf.TurfFighter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Ashfang: a fire-breathing boss monster. This file carries the whole
 * animal: how it fights, how it breaks, how it sleeps, how it is caged, and
 * how it is taken apart afterwards. Special moves live in
 * {@link AshfangAttackGoal}.
 *
 * SYNCED STATE is held in entity data so the client can render without
 * guessing: the current attack, the current phase and which parts are
 * broken. Everything else — cooldowns, stamina, rest — is server-only.
 *
 * PHASES (wired to the boss bar):
 *  1 (above 60%)
 *  2 (60–26%)
 *  3 (≤25%)    Enraged — faster, sets fire around it.
 *
 * STAMINA: attacks drain it. Empty, it lies exhausted for a while and takes
 * extra damage. A drenched Ashfang takes extra damage too.
 *
 * PARTS: head hits deal extra damage and eventually break the horns; tail
 * hits deal less damage but eventually sever the tail. Both drop as a
 * carvable part.
 *
 * CAPTURE: at ≤22% of max health the Ashfang limps. A limping beast can be
 * trapped and then sedated with two tranquilisers.
 *
 * DEATH: it leaves a carcass each hunter may carve a few times before it
 * crumbles.
 */
public class AshfangEntity extends Monster implements GeoEntity, Carvable, Capturable, Territorial, HitZoned, Habitable, TurfFighter {

    // ==================================================================
    //  Tuning
    // ==================================================================

    /** Attack states, synced to the client. */
    public static final int STATE_IDLE         = 0;
    /**
     * These ids are also the keys into AshfangAttackGoal.TIMELINE and are packed into the low 8
     * bits of the client attack key, so they must stay below 256.
     */
    public static final int STATE_BITE         = 1;
    public static final int STATE_TAIL_SWEEP   = 2;
    public static final int STATE_FIRE_BREATH  = 3;
    public static final int STATE_FIREBALL     = 4;
    public static final int STATE_TAKEOFF      = 5;
    public static final int STATE_HOVER        = 6;
    public static final int STATE_DIVE         = 7;
    public static final int STATE_ROAR         = 8;
    /** Settling onto the ground. */
    public static final int STATE_LAND         = 9;
    /** Flying. */
    public static final int STATE_FLY          = 10;
    /** Asleep. */
    public static final int STATE_SLEEP        = 11;

    /** Damage multipliers by hit zone — see {@link #zoneFor}. */
    public static final float HEAD_DAMAGE_MULT = 1.6F;
    public static final float TAIL_DAMAGE_MULT = 0.7F;

    /** Accumulated tail damage to sever it, and head damage to break the
     *  horns. */
    public static final float TAIL_BREAK_THRESHOLD = 150F;
    /**
     * Counted after HEAD_DAMAGE_MULT.
     */
    public static final float HEAD_BREAK_THRESHOLD = 240F;
    /** Multiplier on head damage once the horns are gone. */
    public static final float HEAD_BROKEN_DAMAGE_MULT = 1.9F;
    private static final net.minecraft.resources.ResourceLocation TAIL_CARVES =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/ashfang_tail");
    private static final net.minecraft.resources.ResourceLocation HORN_CARVES =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/ashfang_horn");
    /** Damage multiplier while exhausted. */
    public static final float EXHAUSTED_DAMAGE_MULT = 1.3F;
    /** Damage multiplier while drenched — water saps the magma hide. */
    public static final float DRENCHED_DAMAGE_MULT = 1.25F;

    public static final int MAX_STAMINA = 100;
    /**
     * 120 ticks is six seconds at 20 ticks per second.
     */
    public static final int EXHAUSTED_TICKS = 120;

    public static final int ROAR_TICKS = 45;
    /**
     * Applied as an inflate of the bounding box, so the reach is a box, not a sphere.
     */
    public static final int ROAR_RADIUS = 16;

    public static final int DEATH_TICKS = 80;

    // --- Capture: wound → trap → dart → capture. ---
    /** At or below this fraction of max health the Ashfang is considered
     *  capturable and "limps" (a standing slow, so it reads on screen). */
    public static final float CAPTURE_HEALTH = 0.22F;
    /** Tranquilisers needed on a trapped beast to capture it. */
    public static final int TRANQS_NEEDED = 2;
    /** So the two darts land in the same sitting. */
    public static final int TRANQ_DOSE_TICKS = 400;
    /** Ticks a captured beast stays before it is removed. */
    public static final int CAPTURED_TICKS = 120;
    /** Ticks after breaking free of a trap before it can be trapped again. */
    public static final int TRAP_COOLDOWN = 900;

    private static final net.minecraft.resources.ResourceLocation LIMP_SPEED_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang_limping");

    // --- Sleep. ---
    /** How long a nap lasts if nothing rouses the beast. */
    public static final int SLEEP_TICKS = 1800;
    /** A sleeping beast heals up to this fraction of max health, no more. */
    public static final float SLEEP_HEAL_CAP = 0.45F;
    /** Damage multiplier on the hit that wakes a sleeping beast. */
    public static final float WAKE_HIT_MULT = 1.5F;

    /** A felled Ashfang hangs around as a carvable carcass until the body
     *  itself dissolves. */
    public static final int CARCASS_TICKS = 3600;
    /** Carves each hunter may take from one body. */
    public static final int CARVES_PER_HUNTER = 3;
    /** Ticks a carve takes: a moment to cut the trophy clean. */
    public static final int CARVE_TICKS = 30;
    private static final net.minecraft.resources.ResourceLocation CARVE_TABLE =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/ashfang");

    /**
     * Separate ids for limp, exhaustion and enrage, so each can stack and be removed
     * independently.
     */
    private static final net.minecraft.resources.ResourceLocation EXHAUSTED_SPEED_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang_exhausted");
    private static final net.minecraft.resources.ResourceLocation ENRAGE_SPEED_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("wildhunt", "ashfang_enraged");

    // ==================================================================
    //  Synced state
    // ==================================================================

    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.INT);
    /**
     * Holds both the attack id and a serial, packed by AttackState.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_EXHAUSTED = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TAIL_BROKEN = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TAIL_WEAK = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    /** The horns are gone. */
    private static final EntityDataAccessor<Boolean> DATA_HORN_BROKEN = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    /** On its side, carvable. */
    private static final EntityDataAccessor<Boolean> DATA_CARCASS = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    /** Locked in a trap: held in place. */
    private static final EntityDataAccessor<Boolean> DATA_TRAPPED = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    /** Sedated after capture: helpless, and removed shortly after. */
    private static final EntityDataAccessor<Boolean> DATA_CAPTURED = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);
    /** Kept in a habitat rather than hunted. */
    private static final EntityDataAccessor<Boolean> DATA_CAPTIVE = SynchedEntityData.defineId(AshfangEntity.class, EntityDataSerializers.BOOLEAN);

    // Head-hit flinch ticks. A byte event, not entity data: the recoil is a
    // fraction of a second and losing it to a reload costs nothing.
    private static final byte EVENT_HEAD_FLINCH = 61;
    private static final byte EVENT_TAIL_FLINCH = 62;

    // ==================================================================
    //  Server state
    // ==================================================================

    private final ServerBossEvent bossEvent;
    private int stamina = MAX_STAMINA;
    private int exhaustedTicks;
    private int stunBuildup;
    private int roarTicks;
    private int roarCooldown;
    @Nullable
    private BlockPos home;
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * The first nap waits 200 ticks.
     */
    private int restTimer = 200;
    private int sleepTicks;
    private boolean travelling;
    private int trappedTicks;
    private int trapCooldown;
    private int tranqDose;
    private int tranqDoseTicks;
    private int capturedTicks;
    private boolean limping;
    private int carcassTicks;

    public AshfangEntity(EntityType<? extends AshfangEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        setPersistenceRequired();
        // Starts notched; exhaustion swaps in the plain progress overlay until recovery.
        this.bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // At 600 health: capture at 132, phase 3 at 150, sleep heal cap at 270, phase 2 at 360.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.5)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.STEP_HEIGHT, 2.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts in phase 1.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_ATTACK_STATE, STATE_IDLE);
        builder.define(DATA_EXHAUSTED, false);
        builder.define(DATA_TAIL_BROKEN, false);
        builder.define(DATA_TAIL_WEAK, false);
        builder.define(DATA_CARCASS, false);
        builder.define(DATA_HORN_BROKEN, false);
        builder.define(DATA_TRAPPED, false);
        builder.define(DATA_CAPTURED, false);
        builder.define(DATA_CAPTIVE, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new AshfangAttackGoal(this));
        goalSelector.addGoal(2, new AshfangRoamGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 24F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only targets players it can see.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int getPhase() { return entityData.get(DATA_PHASE); }
    public boolean isEnraged() { return getPhase() >= 3; }
    /** Which move is being performed — read client-side by the animation
     *  controller and used server-side to recognise a victim mid-breath. */
    public int getAttackState() { return AttackState.id(entityData.get(DATA_ATTACK_STATE)); }
    /** The serial changes on EVERY performance, so a repeat of the same move
     *  is still visible to the client (and re-drives the animation). */
    public int getAttackSerial() { return AttackState.serial(entityData.get(DATA_ATTACK_STATE)); }
    /** Change the state without a new serial, so the client can tell
     *  "change now" apart from a new performance via {@link #beginAttack}. */
    public void setAttackState(int state) {
        // Keeps the serial, so the client sees a state change within the same performance.
        entityData.set(DATA_ATTACK_STATE, AttackState.change(entityData.get(DATA_ATTACK_STATE), state));
    }
    /** Perform: a NEW serial, so the animation restarts even when the state
     *  id is the same as the last move. */
    public void beginAttack(int state) {
        // A new serial, so the client restarts the clip even on a repeat.
        entityData.set(DATA_ATTACK_STATE, AttackState.begin(entityData.get(DATA_ATTACK_STATE), state));
    }
    /**
     * Any non-idle state counts, including sleep, flight and landing, so stamina does not recover
     * during those.
     */
    public boolean isAttacking() { return getAttackState() != STATE_IDLE; }
    public boolean isExhausted() { return entityData.get(DATA_EXHAUSTED); }
    public boolean isTailBroken() { return entityData.get(DATA_TAIL_BROKEN); }
    public boolean isTailWeakened() { return entityData.get(DATA_TAIL_WEAK); }
    public boolean isHornBroken() { return entityData.get(DATA_HORN_BROKEN); }
    /** Dead on its side: carvable by hunters until the body dissolves. */
    @Override public boolean isCarcass() { return entityData.get(DATA_CARCASS); }
    @Override public boolean isTrapped() { return entityData.get(DATA_TRAPPED); }
    public boolean isCaptured() { return entityData.get(DATA_CAPTURED); }

    /** Wounded enough to be taken rather than fought. */
    @Override
    public boolean isCapturable() {
        // At 600 max health this is 132 HP or less.
        return isAlive() && !isCaptured() && getHealth() <= getMaxHealth() * CAPTURE_HEALTH;
    }

    /** Only a grounded, free beast off its trap cooldown can be trapped. */
    @Override
    public boolean canBeTrapped() {
        // Trapping also needs it grounded and the post-escape cooldown over.
        return isAlive()
                && !isCaptive()
                && !isCaptured() && !isTrapped()
                && !isAirborne() && onGround()
                && trapCooldown == 0;
    }

    @Override
    public void trap(net.minecraft.core.BlockPos trapPos, int ticks) {
        if (!canBeTrapped()) return;
        entityData.set(DATA_TRAPPED, true);
        // Integer division: a 300-tick trap holds an enraged beast for 200 ticks.
        trappedTicks = isEnraged() ? ticks * 2 / 3 : ticks; // an enraged beast breaks free sooner
        setAttackState(STATE_IDLE);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        roarTicks = 0;
        AshfangSounds.play(this, Cue.EXHAUSTED, 1F, 1.15F);
        shake(0.6F, 12, 36);
        tellNearby(Component.translatable("capture.wildhunt.trapped").withStyle(ChatFormatting.YELLOW), 48);
        // The dart may already be waiting.
        if (tranqDose >= TRANQS_NEEDED && isCapturable()) capture(null);
    }

    @Override
    public void tranq(@Nullable net.minecraft.server.level.ServerPlayer thrower) {
        // Darts on a dead, captured, carved or captive beast are ignored.
        if (!isAlive() || isCaptured() || isCarcass() || isCaptive()) return;
        // Each dart restarts the 400-tick window, so the second dart only has to land within 400
        // ticks of the first. When the window runs out in serverTick, the dose resets to zero.
        tranqDose++;
        tranqDoseTicks = TRANQ_DOSE_TICKS;
        if (level() instanceof ServerLevel sl) {
            Vec3 mouth = getMouthPosition();
            sl.sendParticles(ParticleTypes.WITCH, mouth.x, mouth.y + 0.5, mouth.z, 20, 1.0, 0.6, 1.0, 0.05);
        }
        // The dose is kept even without a trap, so trap() can finish the capture at once if enough
        // darts are already in.
        if (!isTrapped()) {
            if (thrower != null) thrower.displayClientMessage(
                    Component.translatable("capture.wildhunt.needs_trap").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        if (tranqDose < TRANQS_NEEDED) {
            if (thrower != null) thrower.displayClientMessage(
                    Component.translatable("capture.wildhunt.one_more").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        // Two darts on a trapped beast still fail above 22% of max health; the dose is then wiped.
        if (isCapturable()) {
            capture(thrower);
        } else {
            // Too strong for the sedative: the dose is lost, the trap still holds.
            tranqDose = 0;
            AshfangSounds.play(this, Cue.SNARL);
            if (thrower != null) thrower.displayClientMessage(
                    Component.translatable("capture.wildhunt.too_strong").withStyle(ChatFormatting.RED), true);
        }
    }

    private void capture(@Nullable net.minecraft.server.level.ServerPlayer capturer) {
        // Capture clears the trap flag and turns off AI. The beast is then held by isImmobile and
        // the captured branch of serverTick until it is discarded CAPTURED_TICKS later.
        entityData.set(DATA_CAPTURED, true);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = CAPTURED_TICKS;
        setAttackState(STATE_IDLE);
        setNoAi(true);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        bossEvent.removeAllPlayers();
        AshfangSounds.play(this, Cue.EXHAUSTED, 1.2F, 0.7F);
        shake(0.8F, 20, 48);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.5, getZ(), 40, 2.5, 1.0, 2.5, 0.05);
            tellNearby(Component.translatable("capture.wildhunt.captured", getDisplayName())
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 64);
            // The capturer is null when the capture completes from trap() rather than from a dart.
            com.zenvoza.wildhunt.hunt.HuntService.onMonsterCaptured(sl, this, capturer);
        }
    }

    private void tellNearby(Component message, double radius) {
        for (net.minecraft.server.level.ServerPlayer player :
                level().getEntitiesOfClass(net.minecraft.server.level.ServerPlayer.class,
                        getBoundingBox().inflate(radius))) {
            player.displayClientMessage(message, true);
        }
    }

    /** Sends a screen shake to players within {@code radius}; captives stay quiet. */
    public void shake(float strength, int duration, float radius) {
        if (isCaptive()) return;
        if (level() instanceof ServerLevel sl) {
            PacketDistributor.sendToPlayersNear(sl, null, getX(), getY(), getZ(), radius,
                    new ScreenShakePayload(getX(), getY(), getZ(), strength, duration, radius));
        }
    }

    public boolean isRoaring() { return roarTicks > 0; }

    /** Hovering, diving, flying or travelling. */
    public boolean isAirborne() {
        int s = getAttackState();
        // Travelling counts as airborne even in a ground state, which blocks trapping and roaring.
        return s == STATE_HOVER || s == STATE_DIVE || s == STATE_FLY || travelling;
    }

    // --- Territory: a monster keeps a place, not a leash ---

    @Override
    public void setTerritory(BlockPos home, java.util.List<BlockPos> spots) {
        this.home = home;
        this.spots.clear();
        this.spots.addAll(spots);
        // 300 to 899 ticks before the next nap.
        this.restTimer = 300 + random.nextInt(600); // fresh patch, fresh nap timer
    }

    /** Whether a home or any spots are set. */
    public boolean hasTerritory() { return home != null || !spots.isEmpty(); }

    @Nullable
    public BlockPos getHome() { return home; }
    /**
     * Returns the live list, so changes by a caller change the territory.
     */
    public java.util.List<BlockPos> getSpots() { return spots; }
    public int getRestTimer() { return restTimer; }
    public boolean isTravelling() { return travelling; }
    public void setTravelling(boolean travelling) { this.travelling = travelling; }

    /** Asleep. */
    public boolean isResting() { return getAttackState() == STATE_SLEEP; }

    private boolean fled;

    /** Remembers that it has already fled once. */
    public void markFled() { this.fled = true; }

    /** Wants to head home: capturable, not trapped, hasn't fled before,
     *  and more than 24 blocks from home. */
    public boolean wantsToFlee() {
        // Squared distance, 24 × 24 = 576, avoids a square root.
        return home != null && !fled
                && isCapturable() && !isTrapped()
                && blockPosition().distSqr(home) > 24 * 24;
    }

    /** A longer wait before the next nap. */
    public void restAt(BlockPos spot) {
        // 600 to 1799 ticks; the spot itself is not stored.
        this.restTimer = 600 + random.nextInt(1200);
    }

    /** Settle down and sleep. */
    public void fallAsleep() {
        setAttackState(STATE_SLEEP);
        sleepTicks = SLEEP_TICKS;
        setTarget(null);
        getNavigation().stop();
        AshfangSounds.play(this, Cue.EXHAUSTED, 0.8F, 0.75F);
        // A captive falls asleep without announcing it.
        if (!isCaptive())
            tellNearby(Component.translatable("hunt.wildhunt.monster_sleeps", getDisplayName())
                            .withStyle(ChatFormatting.AQUA), 64);
    }

    /** Wake up; when startled by a hit it roars. */
    private void wakeUp(boolean startled) {
        if (!isResting()) return;
        setAttackState(STATE_IDLE);
        sleepTicks = 0;
        // 400 to 799 ticks before the next nap.
        restTimer = 400 + random.nextInt(400);
        // wakeUp sets the state to idle first. Otherwise startRoar would see isResting() and
        // refuse the roar even when forced.
        if (startled) startRoar(true); // the rude awakening is a roar
    }

    // animations — idle stands, walk moves; attacks handled below
    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.ashfang.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.ashfang.walk");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlayAndHold("animation.ashfang.bite");
    private static final RawAnimation ANIM_TAIL_SWEEP = RawAnimation.begin().thenPlayAndHold("animation.ashfang.tail_sweep");
    private static final RawAnimation ANIM_FIRE_BREATH = RawAnimation.begin().thenPlayAndHold("animation.ashfang.fire_breath");
    private static final RawAnimation ANIM_FIREBALL = RawAnimation.begin().thenPlayAndHold("animation.ashfang.fireball");
    private static final RawAnimation ANIM_TAKEOFF = RawAnimation.begin().thenPlayAndHold("animation.ashfang.takeoff");
    private static final RawAnimation ANIM_HOVER = RawAnimation.begin().thenLoop("animation.ashfang.hover");
    private static final RawAnimation ANIM_DIVE = RawAnimation.begin().thenPlayAndHold("animation.ashfang.dive");
    private static final RawAnimation ANIM_LAND = RawAnimation.begin().thenPlayAndHold("animation.ashfang.land");
    private static final RawAnimation ANIM_ROAR = RawAnimation.begin().thenPlayAndHold("animation.ashfang.roar");
    private static final RawAnimation ANIM_EXHAUSTED = RawAnimation.begin().thenLoop("animation.ashfang.exhausted");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("animation.ashfang.death");

    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            GeckoLibUtil.createInstanceCache(this);

    /** Ticks to blend one attack clip into the next, so a new clip doesn't
     *  snap from the previous move's final pose. Pure client visual. */
    private static final int ATTACK_TRANSITION = 4;

    /** Plays each attack clip once from its start and blends between
     *  consecutive attacks. */
    private final AttackClock attackClock = new AttackClock(ATTACK_TRANSITION);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "main", ATTACK_TRANSITION, this::selectAnimation)
                .setAnimationSpeedHandler(e -> e.attackClock.speed()));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    private PlayState selectAnimation(AnimationState<AshfangEntity> state) {
        // Keep the attack clock in step with the synced attack serial.
        attackClock.sync(state, getAttackSerial(),
                isDeadOrDying() ? null : AshfangAttackGoal.TIMELINE.get(getAttackState()));
        // time model: play once from clip start, then hold
        if (isDeadOrDying()) return state.setAndContinue(ANIM_DEATH);
        // Exhausted, trapped and captured all override the attack state with the slump loop.
        if (isExhausted() || isTrapped() || isCaptured()) return state.setAndContinue(ANIM_EXHAUSTED);
        return switch (getAttackState()) {
            case STATE_BITE -> state.setAndContinue(ANIM_BITE);
            case STATE_TAIL_SWEEP -> state.setAndContinue(ANIM_TAIL_SWEEP);
            case STATE_FIRE_BREATH -> state.setAndContinue(ANIM_FIRE_BREATH);
            case STATE_FIREBALL -> state.setAndContinue(ANIM_FIREBALL);
            case STATE_TAKEOFF -> state.setAndContinue(ANIM_TAKEOFF);
            case STATE_HOVER -> state.setAndContinue(ANIM_HOVER);
            case STATE_DIVE -> state.setAndContinue(ANIM_DIVE);
            case STATE_ROAR -> state.setAndContinue(ANIM_ROAR);
            case STATE_LAND -> state.setAndContinue(ANIM_LAND);
            // Flying reuses the hover loop; sleep below reuses the slump loop.
            case STATE_FLY -> state.setAndContinue(ANIM_HOVER);
            case STATE_SLEEP -> state.setAndContinue(ANIM_EXHAUSTED);
            default -> state.setAndContinue(state.isMoving() ? ANIM_WALK : ANIM_IDLE);
        };
    }

    /** Soaked to the hide — water is the survivor's counter-play. */
    public boolean isDrenched() { return isInWaterRainOrBubble(); }

    public Vec3 getMouthPosition() {
        // Yaw only, pitch 0: a point 6.5 blocks ahead of the body and 2.25 up.
        Vec3 look = Vec3.directionFromRotation(0, this.yBodyRot);
        return position().add(look.scale(6.5)).add(0, 2.25, 0);
    }

    /** Where the tail sits: behind and low. */
    public Vec3 getTailPosition() {
        // 5 blocks behind the body and 1.6 up.
        Vec3 back = Vec3.directionFromRotation(0, this.yBodyRot).scale(-5);
        return position().add(back).add(0, 1.6, 0);
    }

    /**
     * Returns false only when already exhausted. The hit that drains the last stamina still
     * returns true: stamina is clamped at 0 and exhaustion starts.
     */
    public boolean spendStamina(int cost) {
        if (isExhausted()) return false;
        this.stamina -= cost;
        if (this.stamina <= 0) {
            this.stamina = 0;
            becomeExhausted();
        }
        return true;
    }

    public int getStamina() { return stamina; }

    // ==================================================================
    //  Ticks & AI lifecycle
    // ==================================================================

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) clientTick(); else serverTick();
    }

    private void serverTick() {
        // A carcass, a dead body or a captive skips every server timer here; tickDeath drives the
        // dead.
        if (isCarcass() || !isAlive() || isCaptive()) return;
        if (trapCooldown > 0) trapCooldown--;
        // An unfinished dose wears off.
        if (tranqDoseTicks > 0 && --tranqDoseTicks == 0) tranqDose = 0;
        // The nap timer only runs down while idle and without a target.
        if (restTimer > 0 && getTarget() == null && getAttackState() == STATE_IDLE) restTimer--;

        // The sleeping branch returns early, so trap, capture and limp handling wait until it
        // wakes.
        if (isResting()) {
            getNavigation().stop();
            sleepTicks--;
            // The check comes before the heal, so it can end up to 2 HP over the cap. With 600 max
            // health the cap is 270: 269 heals to 271. That is 4 HP per second at 20 ticks per
            // second.
            if (getHealth() < getMaxHealth() * SLEEP_HEAL_CAP && tickCount % 10 == 0) heal(2F);
            if (tickCount % 30 == 0 && level() instanceof ServerLevel sl) {
                Vec3 mouth = getMouthPosition();
                sl.sendParticles(ParticleTypes.LARGE_SMOKE, mouth.x, mouth.y - 0.3, mouth.z, 4, 0.3, 0.1, 0.3, 0.01);
            }
            if (sleepTicks <= 0) wakeUp(false);
            return;
        }

        // Removed with DISCARDED rather than killed, so no death sequence or carcass follows a
        // capture.
        if (isCaptured()) {
            capturedTicks--;
            if (tickCount % 4 == 0 && level() instanceof ServerLevel sl) {
                Vec3 mouth = getMouthPosition();
                sl.sendParticles(ParticleTypes.WITCH, mouth.x, mouth.y + 1.0, mouth.z, 2, 0.5, 0.3, 0.5, 0.02);
            }
            if (capturedTicks <= 0 && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.5, getZ(), 120, 3.0, 1.5, 3.0, 0.08);
                sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.5, getZ(), 60, 3.0, 0.3, 3.0, 0.05);
                remove(RemovalReason.DISCARDED);
            }
            return;
        }

        // There is no early return here, so the limp check below still runs while trapped.
        if (isTrapped()) {
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            trappedTicks--;
            // Ticks once a second, counted against the remaining trap ticks.
            if (trappedTicks % 20 == 0 && level() instanceof ServerLevel sl) {
                AshfangSounds.play(this, Cue.SNARL, 0.8F, 0.85F);
                shake(0.25F, 8, 28);
                sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 12, 2.5, 0.2, 2.5, 0.02);
            }
            if (trappedTicks <= 0) {
                entityData.set(DATA_TRAPPED, false);
                // Breaking free starts TRAP_COOLDOWN, which canBeTrapped checks, so the same trap
                // cannot be sprung again at once.
                trapCooldown = TRAP_COOLDOWN;
                AshfangSounds.play(this, Cue.ROAR_TAIL);
                shake(0.5F, 10, 36);
                tellNearby(Component.translatable("capture.wildhunt.broke_free").withStyle(ChatFormatting.RED), 48);
            }
        }

        // Limp while capturable: a slow and a renamed bar.
        boolean weak = isCapturable();
        // Acts only when capturability changes, so the modifier, the bar rename and the message
        // happen once per transition.
        if (weak != limping) {
            limping = weak;
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                if (weak)
                    speed.addOrUpdateTransientModifier(new AttributeModifier(LIMP_SPEED_ID,
                            -0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                else speed.removeModifier(LIMP_SPEED_ID);
            }
            bossEvent.setName(weak
                    ? Component.translatable("entity.wildhunt.ashfang.limping", getDisplayName())
                    : getDisplayName());
            if (weak) {
                AshfangSounds.play(this, Cue.EXHAUSTED, 0.8F, 1.0F);
                tellNearby(Component.translatable("capture.wildhunt.limping", getDisplayName())
                        .withStyle(ChatFormatting.AQUA), 64);
            }
        }
    }

    private void clientTick() {
        // Count ticks since the synced attack changed. The serial is part of
        // the key, so a repeat of the same move restarts the count.
        int state = getAttackState();
        // Packs the state id into the low 8 bits and the serial above them. A repeat of the same
        // move then still gives a new key and restarts the count. This only holds while state ids
        // stay below 256.
        int attack = state | (getAttackSerial() << 8);
        if (attack != lastClientState) {
            lastClientState = attack;
            clientAttackTick = 0;
        } else {
            clientAttackTick++;
        }
        if (headFlinch > 0) headFlinch--;
        if (tailFlinch > 0) tailFlinch--;
        // A carcass skips every live-body effect below.
        if (isCarcass()) {
            // The corpse burns down: ash rains, the smoke thins, and it
            // crumbles away to nothing over the carcass window.
            if (random.nextInt(4) == 0)
                level().addParticle(ParticleTypes.SMOKE, getRandomX(0.9), getY() + 0.6 + random.nextDouble() * 1.5,
                        getRandomZ(0.9), 0, 0.03, 0);
            if (random.nextInt(9) == 0)
                level().addParticle(ParticleTypes.ASH, getRandomX(1.2), getY() + 1.0, getRandomZ(1.2),
                        0, -0.02, 0);
            return;
        }
        // the head weight fades out while anything but an idle is playing,
        // and fades back in a breath later — smoothed so a queued direction
        // never pops
        float wanted = (state == STATE_IDLE
                && !isExhausted() && !isDeadOrDying()) ? 1F : 0F;
        headTrackWeightO = headTrackWeight;
        // Moves 12% of the remaining gap each tick. From 0 it reaches about 0.9 after 18 ticks, so
        // the head never snaps.
        headTrackWeight += (wanted - headTrackWeight) * 0.12F;
        // Mouth smoke: light when docile, heavy once enraged.
        if (random.nextInt(isEnraged() ? 2 : 5) == 0) {
            Vec3 mouth = getMouthPosition();
            level().addParticle(ParticleTypes.SMOKE,
                    mouth.x + (random.nextDouble() - 0.5) * 0.6,
                    mouth.y + random.nextDouble() * 0.3,
                    mouth.z + (random.nextDouble() - 0.5) * 0.6,
                    0, 0.03, 0);
        }
        // One in two enraged, one in four in phase 2, one in seven in phase 1.
        if (random.nextInt(isEnraged() ? 2 : (getPhase() == 2 ? 4 : 7)) == 0) {
            level().addParticle(ParticleTypes.ASH,
                    getRandomX(1.1), getRandomY() + 0.4, getRandomZ(1.1), 0, -0.02, 0);
        }
        if (!isDeadOrDying() && random.nextInt(6) == 0) {
            level().addParticle(ParticleTypes.SMOKE,
                    getRandomX(0.7), getY() + getBbHeight() * 0.9, getRandomZ(0.7), 0, 0.05, 0);
        }
        if (isEnraged() && random.nextInt(3) == 0) {
            level().addParticle(ParticleTypes.LAVA,
                    getRandomX(1.2), getRandomY(), getRandomZ(1.2), 0, 0, 0);
        }
        // Enraged: lava drips from the mouth.
        if (isEnraged() && random.nextInt(4) == 0) {
            Vec3 mouth = getMouthPosition();
            level().addParticle(ParticleTypes.DRIPPING_LAVA,
                    mouth.x + (random.nextDouble() - 0.5) * 0.5, mouth.y - 0.3,
                    mouth.z + (random.nextDouble() - 0.5) * 0.5, 0, 0, 0);
        }
        // A weakened tail smoulders.
        if (isTailWeakened() && !isTailBroken() && random.nextInt(3) == 0) {
            Vec3 tail = getTailPosition();
            level().addParticle(random.nextBoolean() ? ParticleTypes.LAVA : ParticleTypes.SMALL_FLAME,
                    tail.x + (random.nextDouble() - 0.5) * 0.8,
                    tail.y + (random.nextDouble() - 0.5) * 0.6,
                    tail.z + (random.nextDouble() - 0.5) * 0.8,
                    0, 0.02, 0);
        }
        // Exhausted, trapped or limping beasts wear their weakness.
        if ((isExhausted() || isTrapped() || getHealth() <= getMaxHealth() * CAPTURE_HEALTH)
                && tickCount % 8 == 0) {
            Vec3 mouth = getMouthPosition();
            level().addParticle(ParticleTypes.LARGE_SMOKE,
                    mouth.x, mouth.y - 0.4, mouth.z, 0, 0.02, 0);
        }
        // Soaked to the hide: steam.
        if (isDrenched() && random.nextInt(4) == 0) {
            level().addParticle(ParticleTypes.CLOUD,
                    getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0), 0, 0.05, 0);
        }
    }

    /** Smoothed head-yaw weight for the renderer (0 = animation owns the
     *  head, 1 = code tracking allowed). */
    private float headTrackWeight = 1F, headTrackWeightO = 1F;
    private int clientAttackTick;
    private int lastClientState = STATE_IDLE;

    public int getClientAttackTick() { return clientAttackTick; }
    public float getHeadTrackWeight(float partial) {
        return net.minecraft.util.Mth.lerp(partial, headTrackWeightO, headTrackWeight);
    }

    // ==================================================================
    //  Flinches (visual recoil on the broadcast events)
    // ==================================================================

    private static final int FLINCH_TICKS = 7;

    /** 1 → 0 over a head-hit recoil; queried from the renderer. */
    public float getHeadFlinch(float partial) {
        if (headFlinch <= 0) return 0;
        // Decays linearly over FLINCH_TICKS. With 7 ticks left at partial 0.5 it gives 0.93, and
        // with 1 left it gives about 0.07.
        return Math.max(0, (headFlinch - partial) / FLINCH_TICKS);
    }

    public float getTailFlinch(float partial) {
        if (tailFlinch <= 0) return 0;
        return Math.max(0, (tailFlinch - partial) / FLINCH_TICKS);
    }

    /** Decaying recoil ticks, counted down in {@link #clientTick()}.
     *  Purely visual and client-side. */
    private int headFlinch, tailFlinch;
    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            // Client side, from the byte events broadcast in hurt.
            case EVENT_HEAD_FLINCH -> headFlinch = FLINCH_TICKS;
            case EVENT_TAIL_FLINCH -> tailFlinch = FLINCH_TICKS;
            // Other ids, including the one sent when the carcass crumbles, go to the superclass
            // handler.
            default -> super.handleEntityEvent(id);
        }
    }

    @Override
    protected void customServerAiStep() {
        // A carcass or captive gets no boss-bar updates, phase checks, stamina or roar.
        if (isCarcass() || isCaptive()) return;
        super.customServerAiStep();
        // 150 of 600 health shows a quarter-full bar.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        int wanted = phaseForHealth();
        // The phase is recomputed from health every step, so healing can move it back down and
        // replay a phase change.
        if (wanted != getPhase()) {
            entityData.set(DATA_PHASE, wanted);
            onPhaseChanged(wanted);
        }
        // Stun stacks fade by one every 160 ticks.
        if (stunBuildup > 0 && tickCount % 160 == 0) stunBuildup--;

        // Stamina: drains with attacks, recovers while not attacking.
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
            if (exhaustedTicks == 0) recoverFromExhaustion();
        } else if (!isAttacking() && stamina < MAX_STAMINA && tickCount % 2 == 0) {
            stamina++;
        }

        if (roarCooldown > 0) roarCooldown--;

        if (roarTicks > 0) {
            roarTicks--;
            getNavigation().stop();

            // Ticks elapsed in the roar: 1 on the first step, 12 at the effects, 20 at the tail
            // cue.
            int r = ROAR_TICKS - roarTicks;
            if (r == 12) applyRoarEffects();
            if (r == 20) AshfangSounds.play(this, Cue.ROAR_TAIL);
            // Rings of ash racing outward from the roar.
            if (r >= 12 && r <= 28 && level() instanceof ServerLevel sl) {
                // The ring grows 1.15 blocks a tick, from 1.0 at r = 12 to 19.4 at r = 28.
                double radius = (r - 12) * 1.15 + 1.0;
                Vec3 c = position();
                int points = 28;
                for (int i = 0; i < points; i++) {
                    // Turning the ring 0.10 rad per tick makes it spiral as it spreads.
                    double a = (Math.PI * 2 / points) * i + r * 0.10;
                    double x = c.x + Math.cos(a) * radius;
                    double z = c.z + Math.sin(a) * radius;
                    sl.sendParticles(ParticleTypes.ASH, x, c.y + 0.6, z, 2, 0.3, 0.4, 0.3, 0.02);
                    // A cloud on every other point gives 14 per ring.
                    if (i % 2 == 0)
                        sl.sendParticles(ParticleTypes.CLOUD, x, c.y + 0.2, z, 1, 0.2, 0.1, 0.2, 0.0);
                }
            }
            if (roarTicks == 0) setAttackState(STATE_IDLE);
        }

        // Enraged passive: sets fire around it while mob griefing is on.
        if (isEnraged() && onGround() && tickCount % 40 == 0
                && level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING)) {
            AshfangAttackGoal.tryPlaceFire(level(), blockPosition().offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3));
        }
    }

    private int phaseForHealth() {
        float ratio = this.getHealth() / this.getMaxHealth();
        // The bounds are inclusive: at 600 max health, 150 is phase 3 and 360 is phase 2.
        if (ratio <= 0.25F) return 3;
        if (ratio <= 0.60F) return 2;
        return 1;
    }

    private void onPhaseChanged(int phase) {
        // Every phase change forces a roar. startRoar still refuses while airborne or asleep.
        startRoar(true);
        if (phase >= 3) {
            bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            // Dramatic effect, one time: fiery burst and a darkened screen.
            bossEvent.setDarkenScreen(true);
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null)
                speed.addOrUpdateTransientModifier(new AttributeModifier(ENRAGE_SPEED_ID,
                        0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            // Entering phase 3 refills stamina.
            stamina = MAX_STAMINA;
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 1.5, getZ(), 1, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2, getZ(), 2, 1.0, 0.5, 1.0, 0);
                sl.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1.5, getZ(), 60, 1.5, 1.0, 1.5, 0);
                sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.5, getZ(), 80, 2.0, 1.2, 2.0, 0.08);
            }
            AshfangSounds.play(this, Cue.ENRAGE);
            shake(1.0F, 26, 56);
        } else if (phase == 2) {
            bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
            bossEvent.setDarkenScreen(false);
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.removeModifier(ENRAGE_SPEED_ID);
            AshfangSounds.play(this, Cue.SNARL);
        }
    }

    /**
     * Gravity is restored so an exhausted beast in the air comes down. The plain progress bar is
     * the visible sign of exhaustion until recovery puts the notches back.
     */
    private void becomeExhausted() {
        entityData.set(DATA_EXHAUSTED, true);
        exhaustedTicks = EXHAUSTED_TICKS;
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        getNavigation().stop();
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null)
            speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID,
                    -0.45, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        AshfangSounds.play(this, Cue.EXHAUSTED);
        shake(0.8F, 14, 36);
        if (level() instanceof ServerLevel sl)
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 40, 2.5, 0.2, 2.5, 0.02);
        bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
    }

    private void recoverFromExhaustion() {
        entityData.set(DATA_EXHAUSTED, false);
        // Recovers with 60 of 100 stamina.
        stamina = 60; // not a full tank
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(EXHAUSTED_SPEED_ID);
        bossEvent.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        AshfangSounds.play(this, Cue.RECOVER);
        shake(0.4F, 8, 30);
    }

    public void startRoar(boolean force) {
        // Force only skips the cooldown, never the airborne or asleep check.
        if (!force && roarCooldown > 0) return;
        if (isAirborne() || isResting()) return;
        // A grounded roar freezes the body on the spot.
        roarTicks = ROAR_TICKS;
        // Even a forced roar starts the 600-tick cooldown, so the next unforced one waits.
        roarCooldown = 600;
        beginAttack(STATE_ROAR);
        getNavigation().stop();
        AshfangSounds.play(this, Cue.ROAR);
        shake(0.9F, 45, 48);
    }

    private void applyRoarEffects() {
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(ROAR_RADIUS),
                e -> e != this && e.isAlive() && !(e instanceof AshfangEntity));
        for (LivingEntity victim : victims) {
            // Hunters with earplugs ignore the roar.
            if (com.zenvoza.wildhunt.armor.HunterSkills.hasEarplugs(victim)) continue;
            // Amplifier 2 is Slowness III for 3 seconds; Darkness lasts 70 ticks. The effects have
            // no particles but show an icon.
            victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2, false, false, true), this);
            victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false, true), this);
        }
        if (level() instanceof ServerLevel sl) {
            Vec3 mouth = getMouthPosition();
            sl.sendParticles(ParticleTypes.SONIC_BOOM, mouth.x, mouth.y, mouth.z, 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.ASH, mouth.x, mouth.y, mouth.z, 80, 3, 1.5, 3, 0.1);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Sleeping or captive beasts take no targets.
        if (target != null && (isResting() || isCaptive())) return;
        // Only a change from no target to some target counts, so switching targets does not roar.
        boolean noticed = this.getTarget() == null && target != null;
        super.setTarget(target);
        // Noticing a new target sets off a roar, unless on cooldown.
        if (noticed && !level().isClientSide) startRoar(false);
    }

    // ==================================================================
    //  Damage: zones, exhaustion, capture
    // ==================================================================

    /** The share of a hit that gets past the hurt cooldown and counts toward a part break. */
    private float partShare(DamageSource source, float amount) {
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return Math.max(0f, amount - lastHurt);
        }
        return amount;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls and sources it is immune to go straight to super without zone or part
        // handling.
        if (level().isClientSide || this.isInvulnerableTo(source))
            return super.hurt(source, amount);
        // Captives take no damage unless it bypasses invulnerability.
        if (isCaptive() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Dying, carved and captured beasts take no more damage.
        if (isDeadOrDying() || isCarcass() || isCaptured()) return false;

        // Hit zones: the head takes extra damage and builds toward breaking
        // the horns, the tail takes less and builds toward being severed.
        Vec3 from = source.getSourcePosition();
        // A source with no position counts as a flank hit.
        int zone = zoneFor(from);
        lastHitZone = zone;
        if (zone == 1) {
            // The multiplier is applied before the amount is added to headDamageTaken, so the
            // threshold counts boosted damage. 150 raw head damage × 1.6 = 240 breaks the horns.
            // Exhausted, drenched, trapped and wake multipliers come later and never count toward
            // it.
            amount *= isHornBroken() ? HEAD_BROKEN_DAMAGE_MULT : HEAD_DAMAGE_MULT;
            if (!isHornBroken()) {
                headDamageTaken += partShare(source, amount);
                if (headDamageTaken >= HEAD_BREAK_THRESHOLD)
                    breakHorns();
            }
        } else if (zone == -1) {
            if (!isTailBroken()) {
                // Once the tail is gone this branch is skipped, so tail hits take full damage
                // again. Before that, 150 tracked damage needs about 214 raw (150 / 0.7). The
                // weakened stage at 60% needs 90 tracked, about 129 raw.
                amount *= TAIL_DAMAGE_MULT; // the tail scales are hard
                tailDamageTaken += partShare(source, amount);
                if (tailDamageTaken >= TAIL_BREAK_THRESHOLD) breakTail();
                else if (tailDamageTaken >= TAIL_BREAK_THRESHOLD * 0.6F && !isTailWeakened()) weakenTail();
            }
        }
        // These multipliers stack. An exhausted, drenched head hit of 10 becomes 10 × 1.6 × 1.3 ×
        // 1.25 = 26 before armour in super.hurt.
        if (isExhausted()) amount *= EXHAUSTED_DAMAGE_MULT;
        if (isDrenched()) amount *= DRENCHED_DAMAGE_MULT;    // water saps the hide

        // Trapped adds ×1.15 on top of the other multipliers.
        if (isTrapped()) amount *= 1.15F; // pinned in a trap: extra damage
        // A sleeping beast takes extra damage from the hit that wakes it.
        if (isResting()) {
            amount *= WAKE_HIT_MULT;
            wakeUp(true);
        }
        // Armour and toughness still apply inside super.hurt to the boosted amount.
        boolean result = super.hurt(source, amount);
        // Flinch, sparks and head sound only follow a hit that landed.
        if (result && level() instanceof ServerLevel sl) {
            if (zone == 1) {
                Vec3 mouth = getMouthPosition();
                sl.sendParticles(ParticleTypes.CRIT, mouth.x, mouth.y, mouth.z, 8, 0.4, 0.4, 0.4, 0.2);
                level().broadcastEntityEvent(this, EVENT_HEAD_FLINCH);
                AshfangSounds.play(this, Cue.HEAD_HIT);
            } else if (zone == -1) {
                level().broadcastEntityEvent(this, EVENT_TAIL_FLINCH);
            }
        }
        return result;
    }

    private int lastHitZone;
    @Override
    public int getLastHitZone() { return lastHitZone; }

    /** Which zone the source hit, by compass side. -1 = tail, 1 = head,
     *  0 = flank/belly, or no source position. */
    private int zoneFor(@Nullable Vec3 sourcePos) {
        if (sourcePos == null) return 0;
        Vec3 facing = Vec3.directionFromRotation(0, this.yBodyRot);
        // Height is dropped so a blow from above or below is judged only by compass side.
        Vec3 toSource = new Vec3(sourcePos.x - this.getX(), 0, sourcePos.z - this.getZ());
        // A source within 0.1 blocks horizontally has no usable direction to normalise, so it
        // counts as a flank hit.
        if (toSource.lengthSqr() < 0.01) return 0;
        double dot = facing.dot(toSource.normalize());
        // 0.55 is the cosine of about 56.6°. The head zone is a cone of roughly 113° in front, the
        // tail the same behind, and the flanks take the rest.
        if (dot > 0.55) return 1;
        if (dot < -0.55) return -1;
        return 0;
    }

    private float headDamageTaken;

    /** A sticky hit on the head builds stun; the third one exhausts the
     *  beast. Returns whether this hit stunned it. */
    public boolean stickyToHead(Vec3 at) {
        // A captive is checked first, so no stun builds in a habitat.
        if (isCaptive() || zoneFor(at) != 1) return false;
        if (isCarcass() || isCaptured()) return false; // no blade sticks in a corpse
        stunBuildup++;
        if (level() instanceof ServerLevel sl) {
            Vec3 mouth = getMouthPosition();
            // More sparks with each stack.
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, mouth.x, mouth.y + 0.5,
                    mouth.z, 6 + stunBuildup * 4, 0.6, 0.4, 0.6, 0.1);
        }
        // While already exhausted, stacks keep building without a reset. The next sticky head hit
        // after recovery stuns at once.
        if (stunBuildup >= 3 && !isExhausted()) {
            stunBuildup = 0;
            becomeExhausted();
            // A stun winds it a little shorter than a full exhaustion.
            exhaustedTicks = EXHAUSTED_TICKS * 5 / 6;
            return true;
        }
        return false;
    }

    // --- Tail: structural damage ---

    private float tailDamageTaken;

    private void weakenTail() {
        entityData.set(DATA_TAIL_WEAK, true);
        Vec3 tail = getTailPosition();
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LAVA, tail.x, tail.y, tail.z, 12, 0.5, 0.4, 0.5, 0);
            sl.sendParticles(ParticleTypes.CRIT, tail.x, tail.y, tail.z, 15, 0.6, 0.5, 0.6, 0.3);
        }
        AshfangSounds.play(level(), tail, Cue.TAIL_CRACK, 1F, 1F);
    }

    /** Where the horns sit: above the head, mouth-forward. */
    public Vec3 getHornPosition() {
        Vec3 look = Vec3.directionFromRotation(0, this.yBodyRot);
        // 5 blocks ahead and 4.6 up.
        return position().add(look.scale(5)).add(0, 4.6, 0);
    }

    private void breakHorns() {
        // Recorded before the flag is set.
        if (level() instanceof ServerLevel partServer)
            com.zenvoza.wildhunt.hunt.HuntService.recordPartBreak(partServer, this, "horn");
        entityData.set(DATA_HORN_BROKEN, true);
        Vec3 horn = getHornPosition();
        if (level() instanceof ServerLevel sl) {
            // Thrown out to the side as a carvable trophy.
            Vec3 side = Vec3.directionFromRotation(0, this.yBodyRot + 90F).scale(0.25);
            com.zenvoza.wildhunt.carve.SeveredPartEntity.spawn(sl, horn,
                    new net.minecraft.world.item.ItemStack(com.zenvoza.wildhunt.registry.ModItems.ASHFANG_HORN.get()),
                    1.7F, HORN_CARVES, side.add(0, 0.15, 0));
            sl.sendParticles(ParticleTypes.CRIT, horn.x, horn.y, horn.z,
                    30, 0.6, 0.5, 0.6, 0.3);
            sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                    horn.x, horn.y, horn.z, 40, 0.6, 0.5, 0.6, 0.1);
            sl.sendParticles(ParticleTypes.LAVA, horn.x, horn.y, horn.z, 10, 0.4, 0.3, 0.4, 0);
        }
        // The horn reuses the tail-break cue at a higher pitch.
        AshfangSounds.play(level(), horn, Cue.TAIL_BREAK, 1F, 1.2F);
        shake(0.6F, 10, 32);
        tellNearby(Component.translatable("carve.wildhunt.horn_broken", getDisplayName())
                        .withStyle(ChatFormatting.GOLD), 64);
        startRoar(true);
    }

    private void breakTail() {
        if (level() instanceof ServerLevel partServer)
            com.zenvoza.wildhunt.hunt.HuntService.recordPartBreak(partServer, this, "tail");
        entityData.set(DATA_TAIL_BROKEN, true);
        Vec3 tail = getTailPosition();
        // The tail is not destroyed: it is SEVERED — a carvable trophy
        // arcing out behind the beast.
        if (level() instanceof ServerLevel sl) {
            // The tail is thrown backwards at 0.3.
            Vec3 back = Vec3.directionFromRotation(0, this.yBodyRot).scale(-0.3);
            com.zenvoza.wildhunt.carve.SeveredPartEntity.spawn(sl, tail,
                    new net.minecraft.world.item.ItemStack(com.zenvoza.wildhunt.registry.ModItems.ASHFANG_TAIL.get()),
                    2.4F, TAIL_CARVES, back);
            tellNearby(Component.translatable("carve.wildhunt.tail_severed", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), 64);
        }
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.LAVA, tail.x, tail.y, tail.z, 25, 0.5, 0.5, 0.5, 0);
            sl.sendParticles(ParticleTypes.CRIT, tail.x, tail.y, tail.z, 30, 0.6, 0.6, 0.6, 0.3);
            sl.sendParticles(ParticleTypes.EXPLOSION, tail.x, tail.y, tail.z, 2, 0.3, 0.3, 0.3, 0);
        }
        AshfangSounds.play(level(), tail, Cue.TAIL_BREAK, 1F, 1F);
        shake(0.6F, 10, 32);
        // Maimed rage: it roars with what it's lost.
        startRoar(true);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Immune to fire, falling and drowning; hurt hands these straight to super.
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Immune to slowness among others, so its own slows are attribute modifiers, not effects.
        return !(effect.is(MobEffects.POISON) || effect.is(MobEffects.WITHER)
                || effect.is(MobEffects.LEVITATION) || effect.is(MobEffects.MOVEMENT_SLOWDOWN))
                && super.canBeAffected(effect);
    }

    public DamageSource damageSource(ResourceKey<DamageType> key) {
        // Throws if the damage type key is not in the registry.
        return new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(key), this);
    }

    // ==================================================================
    //  Death → carcass → carving
    // ==================================================================

    @Override
    protected boolean shouldDropLoot() { return false; } // loot comes from carving

    @Override
    protected void tickDeath() {
        // Once a carcass, deathTime stops advancing. Only the server counts carcass time down.
        if (isCarcass()) {
            if (!level().isClientSide) tickCarcass();
            return;
        }
        // super.tickDeath is never called, so the vanilla removal does not happen. The body runs
        // an 80-tick sequence: the sound at tick 1, the collapse at 60, and the carcass at
        // DEATH_TICKS.
        deathTime++;
        setNoGravity(false); // fall to the ground
        if (level() instanceof ServerLevel sl) {
            if (deathTime == 1) {
                AshfangSounds.play(this, Cue.DEATH);
                shake(0.7F, 30, 48);
            }
            if (deathTime % 4 == 0) {
                sl.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.5, getZ(), 20, 2.0, 1.0, 2.0, 0.05);
                sl.sendParticles(ParticleTypes.LAVA, getRandomX(1.5), getY() + 1.0, getRandomZ(1.5), 3, 0.2, 0.2, 0.2, 0);
            }
            if (deathTime == 60) {
                AshfangSounds.play(this, Cue.COLLAPSE);
                shake(1.1F, 16, 56);
                sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 60, 3.0, 0.3, 3.0, 0.03);
            }
            // Guards against acting again after removal on this tick.
            if (deathTime >= DEATH_TICKS && !isRemoved()) {
                sl.sendParticles(ParticleTypes.ASH, getX(), getY() + 1, getZ(), 120, 3.0, 1.5, 3.0, 0.12);
                AshfangSounds.play(this, Cue.ROAR_TAIL, 0.8F, 0.6F);
                shake(0.9F, 20, 56);
                becomeCarcass();
            }
        }
    }

    private void becomeCarcass() {
        entityData.set(DATA_CARCASS, true);
        carcassTicks = CARCASS_TICKS;
        // Pinned at DEATH_TICKS so the death clip stays on its last pose and tickDeath's own
        // counting stops.
        deathTime = DEATH_TICKS; // hold the final fallen pose
        // No AI and no sounds for the body.
        setNoAi(true);
        setSilent(true);
        bossEvent.removeAllPlayers();
        for (net.minecraft.server.level.ServerPlayer player : level().getEntitiesOfClass(
                net.minecraft.server.level.ServerPlayer.class, getBoundingBox().inflate(48)))
            player.displayClientMessage(Component.translatable("carve.wildhunt.carcass",
                    getDisplayName()).withStyle(ChatFormatting.GOLD), true);
    }

    private void tickCarcass() {
        // Only reached from the server branch of tickDeath, so the level is a ServerLevel.
        ServerLevel sl = (ServerLevel) level();
        carcassTicks--;
        // Active carves: hold still, swing, slice. Interruptions cancel.
        java.util.Iterator<java.util.Map.Entry<java.util.UUID, Integer>> it = carving.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<java.util.UUID, Integer> e = it.next();
            net.minecraft.server.level.ServerPlayer player = sl.getServer().getPlayerList()
                    .getPlayer(e.getKey());
            // Going offline, dying, moving more than 8 blocks away or sprinting cancels the carve.
            // The carve is not counted, so the hunter may start again.
            if (player == null || !player.isAlive() || player.distanceTo(this) > 8
                    || player.isSprinting()) {
                if (player != null) player.displayClientMessage(
                        Component.translatable("carve.wildhunt.interrupted")
                                .withStyle(ChatFormatting.RED), true);
                it.remove();
                continue;
            }
            // Counts down from CARVE_TICKS = 30. Swings and chips land at 24, 16, 8 and 0, and the
            // carve finishes on the tick that reaches 0.
            int left = e.getValue() - 1;
            if (left % 8 == 0) {
                player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, true);
                Vec3 at = carvePoint(player);
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.NETHER_WART_BLOCK.defaultBlockState()), at.x, at.y, at.z, 6, 0.3, 0.2, 0.3, 0.05);
                sl.playSound(null, at.x, at.y, at.z, SoundEvents.HONEY_BLOCK_BREAK,
                        SoundSource.NEUTRAL, 0.8F, 0.7F + random.nextFloat() * 0.3F);
            }
            if (left <= 0) {
                it.remove();
                finishCarve(player);
            } else {
                e.setValue(left);
            }
        }
        // The arena runs out eventually — nobody keeps a body forever.
        if (carcassTicks == 400) // 20 seconds left: dissolve warning
            for (net.minecraft.server.level.ServerPlayer p : sl.getEntitiesOfClass(
                    net.minecraft.server.level.ServerPlayer.class, getBoundingBox().inflate(32)))
                p.displayClientMessage(Component.translatable("carve.wildhunt.crumbling")
                        .withStyle(ChatFormatting.GRAY), true);
        // Ash falls every 5 ticks during the last 400.
        if (carcassTicks < 400 && tickCount % 5 == 0)
            sl.sendParticles(ParticleTypes.ASH, getRandomX(1.5), getY() + 1, getRandomZ(1.5), 8, 0.5, 0.5, 0.5, 0.05);
        if (carcassTicks <= 0) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, getX(), getY() + 1, getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.ASH, getX(), getY() + 1, getZ(), 200, 3.0, 1.5, 3.0, 0.15);
            AshfangSounds.play(this, Cue.COLLAPSE, 0.7F, 0.8F);
            // Broadcast so clients play the crumble effect before removal.
            level().broadcastEntityEvent(this, (byte) 60);
            // Removed as KILLED once the carcass time runs out.
            remove(RemovalReason.KILLED);
        }
    }

    /** Where hunters cut: a point toward the body's centre, just short of it. */
    private Vec3 carvePoint(net.minecraft.server.level.ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 toward = position().add(0, 1.2, 0).subtract(eye);
        // Cuts 1.2 blocks short of the body centre but never closer than 0.5 to the eye. An eye 4
        // blocks away cuts at 2.8.
        double reach = Math.max(0.5, toward.length() - 1.2);
        return eye.add(toward.normalize().scale(reach));
    }

    public int carvesLeft(net.minecraft.server.level.ServerPlayer player) {
        // A hunter who has never carved gets the full three.
        return CARVES_PER_HUNTER - carvesTaken.getOrDefault(player.getUUID(), 0);
    }

    // ==================================================================
    //  Carving state
    // ==================================================================

    private final java.util.Map<java.util.UUID, Integer> carvesTaken = new java.util.HashMap<>();
    private final java.util.Map<java.util.UUID, Integer> carving = new java.util.HashMap<>();

    @Override
    public void beginCarve(net.minecraft.server.level.ServerPlayer player) {
        // A body already removed takes no new carves.
        if (!isCarcass() || isRemoved()) return;
        // One carve at a time per hunter; a second request while cutting is ignored.
        if (carving.containsKey(player.getUUID())) return;
        int left = carvesLeft(player);
        if (left <= 0) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.nothing_left")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        carving.put(player.getUUID(), CARVE_TICKS);
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND, true);
        // The count shown here is taken before this carve is used.
        player.displayClientMessage(Component.translatable("carve.wildhunt.carving", left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.YELLOW), true);
    }

    private void finishCarve(net.minecraft.server.level.ServerPlayer player) {
        ServerLevel sl = (ServerLevel) level();
        // Counted before the loot roll, so a roll that yields nothing still uses up the carve.
        carvesTaken.merge(player.getUUID(), 1, Integer::sum);
        net.minecraft.world.level.storage.loot.LootTable table = sl.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, CARVE_TABLE));
        net.minecraft.world.level.storage.loot.LootParams params =
                new net.minecraft.world.level.storage.loot.LootParams.Builder(sl)
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, player)
                        .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, position())
                        .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.GIFT);
        Component got = null;
        for (net.minecraft.world.item.ItemStack stack : table.getRandomItems(params)) {
            Component name = stack.getCount() > 1
                    ? Component.translatable("carve.wildhunt.item_count", stack.getHoverName(), stack.getCount())
                    : stack.getHoverName();
            got = got == null ? name : Component.translatable("carve.wildhunt.item_join", got, name);
            com.zenvoza.wildhunt.hunt.HuntService.recordCarve(player, stack);
            // What does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        Vec3 at = carvePoint(player);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.NETHER_WART_BLOCK.defaultBlockState()),
                at.x, at.y, at.z, 16, 0.4, 0.3, 0.4, 0.08);
        sl.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 3, 0.2, 0.2, 0.2, 0);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 1F, 0.6F);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8F, 0.9F);
        // Read after the merge above, so this is the count remaining after this carve.
        int left = carvesLeft(player);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carved",
                got == null ? Component.literal("...") : got, left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.GOLD), true);
        if (left <= 0)
            player.sendSystemMessage(Component.translatable("carve.wildhunt.done").withStyle(ChatFormatting.GRAY));
    }

    // ==================================================================
    //  Turf fights & habitat
    // ==================================================================

    /** Turf combat: busy while anything else holds the beast. */
    @Override
    public boolean turfBusy() {
        // Any of these keeps it out of a turf fight.
        return isCarcass() || isCaptive() || isCaptured() || isTrapped() || isResting()
                || isExhausted() || isAirborne() || isTravelling() || wantsToFlee() || isDeadOrDying();
    }

    /** Down in a turf fight while exhausted. */
    @Override public boolean turfDown() { return isExhausted(); }

    // --- contest hooks: a monster battle is animal theatre ---

    @Override
    public void turfIntimidate() {
        startRoar(true);
    }

    @Override
    public void turfVictory() {
        AshfangSounds.play(this, AshfangSounds.Cue.ROAR_TAIL);
        shake(0.3F, 10, 36);
    }

    /** Footstep boom: a heavy step sound, a small screen shake and a puff
     *  of ash. Louder when enraged. */
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (this.level().isClientSide) return;
        AshfangSounds.play(this, AshfangSounds.Cue.STEP, isEnraged() ? 1.2F : 1.0F, 1.0F);
        shake(0.32F, 6, 22);
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ASH, getX(), getY() + 0.2, getZ(), 6, 1.6, 0.1, 1.6, 0.02);
        }
    }

    @Override
    public void turfKnockdown() {
        if (isExhausted() || isCarcass() || isCaptured()) return;
        // A single turf knockdown exhausts it unless it is already down, dead or captured.
        becomeExhausted(); // one solid melee is one solid melee
    }

    @Override
    public boolean isCaptive() { return entityData.get(DATA_CAPTIVE); }

    /** A captive is kept in a habitat: fresh, without goals, invulnerable
     *  and without a boss bar. Releasing it restores its goals. */
    @Override
    public void setCaptive(boolean captive) {
        entityData.set(DATA_CAPTIVE, captive);
        // Clears capture and trap state and turns AI back on, undoing capture's setNoAi either
        // way.
        entityData.set(DATA_CAPTURED, false);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = 0;
        tranqDose = 0;
        clearHuntWear(); // brought in fresh, not exhausted
        setNoAi(false);
        setAttackState(STATE_IDLE);
        setTarget(null);
        getNavigation().stop();
        // Goals are cleared on every call, so re-registering on release cannot add a second copy
        // of each. A captive is left with no goals at all.
        removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);
        if (captive) {
            setInvulnerable(true);
            // A captive is kept through despawning.
            setPersistenceRequired();
            bossEvent.removeAllPlayers();
        } else {
            setInvulnerable(false);
            registerGoals();
        }
    }

    @Override public void habitatSleep() { if (isCaptive() && !isResting()) fallAsleep(); }
    @Override public void habitatWake() { if (isCaptive()) wakeUp(false); }
    @Override public boolean isHabitatSleeping() { return isResting(); }

    @Override
    public void startSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
        super.startSeenByPlayer(player);
        // A carcass or captive shows no boss bar to newly seeing players.
        if (!isCarcass() && !isCaptive()) bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(net.minecraft.server.level.ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removed always, so a player who stops seeing it never keeps the bar.
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar title in step with a renamed beast.
        bossEvent.setName(this.getDisplayName());
    }

    // ==================================================================
    //  Data save / load
    // ==================================================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Captive", isCaptive());
        tag.putInt("Phase", getPhase());
        tag.putInt("Stamina", stamina);
        tag.putInt("ExhaustedTicks", exhaustedTicks);
        tag.putFloat("TailDamage", tailDamageTaken);
        tag.putFloat("HeadDamage", headDamageTaken);
        tag.putBoolean("HornBroken", isHornBroken());
        tag.putBoolean("TailBroken", isTailBroken());
        tag.putBoolean("TailWeak", isTailWeakened());
        tag.putInt("TrapCooldown", trapCooldown);
        tag.putBoolean("Captured", isCaptured());
        tag.putInt("CapturedTicks", capturedTicks);
        if (home != null) tag.putLong("Home", home.asLong());
        net.minecraft.nbt.ListTag spots = new net.minecraft.nbt.ListTag();
        for (BlockPos p : this.spots) spots.add(net.minecraft.nbt.LongTag.valueOf(p.asLong()));
        tag.put("Spots", spots);
        tag.putInt("RestTimer", restTimer);
        tag.putBoolean("Fled", fled);
        if (isCarcass()) {
            tag.putBoolean("Carcass", true);
            tag.putInt("CarcassTicks", carcassTicks);
            net.minecraft.nbt.ListTag carves = new net.minecraft.nbt.ListTag();
            carvesTaken.forEach((id, n) -> {
                CompoundTag c = new CompoundTag();
                c.putUUID("Hunter", id);
                c.putInt("Carves", n);
                carves.add(c);
            });
            tag.put("Carves", carves);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // setCaptive resets exhaustion, stun and trap fields. The reads below run after it and
        // overwrite whatever it cleared with the saved values.
        if (tag.getBoolean("Captive")) setCaptive(true);
        // A missing or zero phase is read as phase 1.
        entityData.set(DATA_PHASE, Math.max(1, tag.getInt("Phase")));
        // A save without stamina loads with a full tank.
        stamina = tag.contains("Stamina") ? tag.getInt("Stamina") : MAX_STAMINA;
        exhaustedTicks = tag.getInt("ExhaustedTicks");
        // The exhausted flag is derived from the remaining ticks rather than stored.
        entityData.set(DATA_EXHAUSTED, exhaustedTicks > 0);
        if (exhaustedTicks > 0) {
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null)
                speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID,
                        -0.45, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        }
        tailDamageTaken = tag.getFloat("TailDamage");
        headDamageTaken = tag.getFloat("HeadDamage");
        entityData.set(DATA_HORN_BROKEN, tag.getBoolean("HornBroken"));
        entityData.set(DATA_TAIL_BROKEN, tag.getBoolean("TailBroken"));
        entityData.set(DATA_TAIL_WEAK, tag.getBoolean("TailWeak"));
        trapCooldown = tag.getInt("TrapCooldown");
        entityData.set(DATA_CAPTURED, tag.getBoolean("Captured"));
        capturedTicks = tag.getInt("CapturedTicks");
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        spots.clear();
        // 4 is the NBT long type id, so only long entries are read.
        for (net.minecraft.nbt.Tag t : tag.getList("Spots", 4))
            spots.add(BlockPos.of(((net.minecraft.nbt.LongTag) t).getAsLong()));
        restTimer = tag.getInt("RestTimer");
        fled = tag.getBoolean("Fled");
        // Flight/sleep state is not worth persisting: come back on the ground.
        if (getAttackState() == STATE_FLY || getAttackState() == STATE_SLEEP) setAttackState(STATE_IDLE);
        if (tag.getBoolean("Carcass")) {
            // Marks the loaded body as dead so it resumes as a carcass. The 200-tick floor gives
            // at least ten seconds to carve even if the save held less.
            dead = true;
            deathTime = DEATH_TICKS;
            entityData.set(DATA_CARCASS, true);
            carcassTicks = Math.max(200, tag.getInt("CarcassTicks"));
            setNoAi(true);
            setSilent(true);
            // 10 is the NBT compound type id.
            for (net.minecraft.nbt.Tag t : tag.getList("Carves", 10)) {
                CompoundTag c = (CompoundTag) t;
                carvesTaken.put(c.getUUID("Hunter"), c.getInt("Carves"));
            }
        }
        if (this.hasCustomName()) bossEvent.setName(this.getDisplayName());
        // Restores the phase 3 bar colour, darkened screen and speed, which are not saved.
        if (getPhase() >= 3) {
            bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
            bossEvent.setDarkenScreen(true);
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null)
                speed.addOrUpdateTransientModifier(new AttributeModifier(ENRAGE_SPEED_ID,
                        0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** A wingspan is bigger than a body: the cull box must be too, or the
     *  beast visibly pops out of existence at the screen edge. */
    @Override
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // 14 blocks either side horizontally and 6 vertically.
        return getBoundingBox().inflate(14.0, 6.0, 14.0);
    }

    /** Asleep, trapped or captured: it doesn't move. */
    @Override
    protected boolean isImmobile() {
        // Asleep, trapped or captured counts as immobile on top of the vanilla cases.
        return super.isImmobile() || isResting() || isTrapped() || isCaptured();
    }

    // --- Entity miscellaneous ---

    @Override
    public boolean isPushable() { return false; }

    /**
     * Never despawns for distance.
     */
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /** Clears exhaustion, stun, roar and trap leftovers from a hunt. */
    private void clearHuntWear() {
        // Stamina is left as it was; only exhaustion, stun, roar and trap timers are cleared.
        exhaustedTicks = 0; stunBuildup = 0; roarTicks = 0;
        trappedTicks = 0; tranqDoseTicks = 0;
        entityData.set(DATA_EXHAUSTED, false);
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(EXHAUSTED_SPEED_ID);
    }

    @Override
    public boolean isPreventingPlayerRest(net.minecraft.world.entity.player.Player player) {
        // A captive doesn't keep players from sleeping.
        return !isCaptive() && super.isPreventingPlayerRest(player);
    }

    /** Wild ones despawn in peaceful; captives stay. */
    @Override
    protected boolean shouldDespawnInPeaceful() {
        // In peaceful, only wild ones are removed.
        return !isCaptive(); // a paddock beast stays in its paddock
    }

    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    @Override
    public int getMaxHeadYRot() { return 10; } // presets own the neck; code only nudges

    @Override
    protected float getSoundVolume() { return 1.6F; }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() { return isCaptive() ? null : ModSounds.ASHFANG_GROWL.get(); }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModSounds.ASHFANG_HURT.get(); }

    /**
     * The death cue and the collapse in tickDeath stand in for a death sound.
     */
    @Nullable
    @Override
    protected SoundEvent getDeathSound() { return null; } // the long collapse is the death sound
}
