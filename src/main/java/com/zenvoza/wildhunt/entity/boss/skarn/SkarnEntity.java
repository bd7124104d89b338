/*
 * Implements a wolf-like boss whose server tick, AI step and damage handler drive a set of
 * interlocking states. Static charge builds while it has a target and, once full, raises its speed
 * and damage until head hits ground it into a stagger that rolls into a weakened window. Three
 * hard discharges, or falling to a quarter of its health, start a timed transformation into a
 * second stage that stays charged. At low health it can be trapped and tranquilized into capture;
 * on death it lies as a carcass that each player carves for loot-table rewards, and its horns and
 * tail can be broken off as separate drops. Flags that the client needs for particles and GeckoLib
 * animation live in synced entity data, while countdowns stay server-side and the lasting ones are
 * written to and restored from NBT.
 */
package com.zenvoza.wildhunt.entity.boss.skarn;

import com.zenvoza.wildhunt.capture.Capturable;
import com.zenvoza.wildhunt.capture.Habitable;
import com.zenvoza.wildhunt.carve.Carvable;
import com.zenvoza.wildhunt.carve.SeveredPartEntity;
import com.zenvoza.wildhunt.combat.HitZoned;
import com.zenvoza.wildhunt.entity.boss.anim.AttackClock;
import com.zenvoza.wildhunt.entity.boss.anim.AttackState;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.Territorial;
import com.zenvoza.wildhunt.network.CinematicPayload;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.turf.TurfFighter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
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
 * Skarn: a thunder-wolf boss.
 * <ul>
 *   <li><b>Static charge</b> — builds charge while chasing a target (faster in rain);
 *       once fully charged, enough head damage discharges and staggers it.</li>
 *   <li><b>Fulgur Skarn</b> — after repeated hard discharges, or at low health, it
 *       transforms into a permanently charged second stage.</li>
 *   <li><b>Capture</b> — weaken it, trap it, tranquilize it twice.</li>
 *   <li><b>Carve</b> — on death it collapses into a carcass each hunter can carve
 *       a few times; horns and tail can be broken off beforehand.</li>
 *   <li><b>Sleep</b> — it rests at its territory and heals a little while asleep.</li>
 * </ul>
 */
@SuppressWarnings("deprecation")
public class SkarnEntity extends Monster implements GeoEntity, Carvable, Capturable, Territorial, HitZoned,
        Habitable, TurfFighter {
    /**
     * Zone of the latest hit that reached the zone bookkeeping in hurt, as given by zoneFor: 1
     * frontal, 0 body, -1 tail. It is not saved, so it reads 0 after a reload until the next such
     * hit.
     */
    private int lastHitZone;
    @Override public int getLastHitZone() { return lastHitZone; }

    // -------- synced state --------

    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.INT);
    /**
     * Charge gauge from 0 to MAX_CHARGE. It is synced so clientTick can raise the spark rate as
     * the gauge fills.
     */
    private static final EntityDataAccessor<Integer> DATA_CHARGE =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.INT);
    /**
     * First-stage charged flag. becomeFulgur sets it as well, and isCharged also returns true for
     * the second stage on its own.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHARGED =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Exhausted flag for the client and for isIncapacitated; the countdown behind it is
     * exhaustedTicks, which only the server keeps.
     */
    private static final EntityDataAccessor<Boolean> DATA_EXHAUSTED =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Part-break flags. Only breakTail and breakHorns set them to true, and a reload restores
     * them, which keeps each break to one per life.
     */
    private static final EntityDataAccessor<Boolean> DATA_TAIL_BROKEN =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_HORN_BROKEN =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set when the death collapse finishes. From then on tickDeath runs tickCarcass, and most
     * ticking, damage and turf paths return early.
     */
    private static final EntityDataAccessor<Boolean> DATA_CARCASS =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Trapped and captured flags. capture clears trapped as it sets captured, so the two are not
     * both true after a capture.
     */
    private static final EntityDataAccessor<Boolean> DATA_TRAPPED =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_CAPTURED =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Second-stage flag. tickTransform sets it halfway through the transformation, and
     * becomeFulgur sets it again when the transformation ends.
     */
    private static final EntityDataAccessor<Boolean> DATA_FULGUR =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);

    /** Server → client: flinch one of its hit zones. */
    private static final byte EVENT_HEAD_FLINCH = 61;
    /**
     * Entity event ids that hurt broadcasts and handleEntityEvent consumes. Because the switch
     * intercepts these two values, they must not clash with vanilla event bytes that should still
     * reach super.
     */
    private static final byte EVENT_TAIL_FLINCH = 62;

    // -------- attack state ids --------

    public static final int STATE_IDLE = 0;
    /**
     * State ids are stored in DATA_ATTACK_STATE through AttackState. selectAnimation switches on
     * them and passes them to SkarnAttackGoal.TIMELINE.get, so renumbering one changes both the
     * animation choice and the timeline lookup.
     */
    public static final int STATE_BITE = 1;
    public static final int STATE_CLAW = 2;
    public static final int STATE_POUNCE = 3;
    public static final int STATE_TAIL_SLAM = 4;
    public static final int STATE_HOWL = 5;
    public static final int STATE_STOMP = 6;
    public static final int STATE_STAGGER = 7;
    public static final int STATE_SLEEP = 8;
    /** The build-up that precedes Fulgur Skarn. */
    public static final int STATE_TRANSFORM = 9;
    public static final int STATE_STORM_CALL = 10;
    public static final int STATE_DASH = 11;
    public static final int STATE_BURST = 12;

    // -------- Fulgur Skarn --------

    /** Hard discharges before it transforms. */
    public static final int DISCHARGES_TO_FULGUR = 3;
    /** Health fraction at which it transforms regardless of discharges. */
    public static final float FULGUR_HEALTH = 0.25f;
    /**
     * tickTransform counts this down one tick at a time. It sets the second-stage flags at elapsed
     * tick 30 and calls becomeFulgur once the counter reaches zero.
     */
    public static final int TRANSFORM_TICKS = 60;
    /**
     * Stacks with CHARGED_DAMAGE_MULT because the second stage also counts as charged. With the
     * base 11 attack damage: 11 × 1.25 × 1.4 = 19.25.
     */
    public static final float FULGUR_DAMAGE_MULT = 1.25f;
    /** Fraction of max health restored when the transformation completes. */
    public static final float FULGUR_HEAL = 0.15f;
    /** Head overload that staggers Fulgur Skarn. */
    public static final float OVERLOAD_THRESHOLD = 150f;
    /**
     * finishCarve rolls this table instead of CARVE_TABLE when the carcass is in the second stage.
     */
    private static final ResourceLocation FULGUR_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/skarn_fulgur");

    // -------- balance tuning --------

    public static final int MAX_CHARGE = 100;
    public static final int HOWL_CHARGE = 35;
    /** How long the charge lasts, in ticks (60s). */
    public static final int CHARGED_TICKS = 1200;
    /** Static damage bonus while charged. */
    public static final float CHARGED_DAMAGE_MULT = 1.4f;
    /** Damage to the head while CHARGED before it discharges and staggers. */
    public static final float DISCHARGE_HEAD_DAMAGE = 90f;
    /** Stagger length after a discharge. */
    public static final int STAGGER_TICKS = 30;
    /** Exhausted window after a stun-out. */
    public static final int EXHAUSTED_TICKS = 100;
    /**
     * hurt applies this while exhausted or staggered, after the zone multipliers. For example, 10
     * raw to the body becomes 13.
     */
    public static final float EXHAUSTED_DAMAGE_MULT = 1.3f;
    /**
     * Frontal multiplier while the horns are intact. The multiplied amount is also what counts
     * toward the horn break, so a raw 10 adds 15.
     */
    public static final float HEAD_DAMAGE_MULT = 1.5f;
    /**
     * Tail multiplier, applied only while the tail is intact, and the reduced amount is what
     * counts toward TAIL_BREAK_THRESHOLD. Ten raw per hit adds 7.5, so 19 such hits sever it if
     * none is trimmed by the hurt cooldown.
     */
    public static final float TAIL_DAMAGE_MULT = 0.75f;
    /** Damage dealt to the head before the horns shatter. */
    public static final float HEAD_BREAK_THRESHOLD = 200f;
    /** Damage dealt to the tail before it severs. */
    public static final float TAIL_BREAK_THRESHOLD = 140f;
    /**
     * Frontal multiplier once the horns are gone, replacing HEAD_DAMAGE_MULT. A raw 10 becomes 18
     * instead of 15.
     */
    public static final float HEAD_BROKEN_DAMAGE_MULT = 1.8f;
    /** Bonus taken from fire. */
    public static final float FIRE_DAMAGE_MULT = 1.25f;

    // -------- death --------
    public static final int DEATH_TICKS = 50;

    // -------- capture --------
    /** Below this fraction of max health it can be tranquilized into capture. */
    public static final float CAPTURE_HEALTH = 0.15f;
    /** Tranquilizer doses needed while trapped. */
    public static final int TRANQS_NEEDED = 2;
    /** Ticks before an incomplete dose wears off. */
    public static final int TRANQ_DOSE_TICKS = 400;
    /** Ticks from capture until it is removed from the world. */
    public static final int CAPTURED_TICKS = 120;
    /** Ticks after breaking free before it can be trapped again. */
    public static final int TRAP_COOLDOWN = 900;

    // -------- sleep --------
    /** Ticks spent asleep per rest. */
    public static final int SLEEP_TICKS = 1600;
    /** It only heals in its sleep up to this fraction of max health. */
    public static final float SLEEP_HEAL_CAP = 0.45f;
    /**
     * Applied in hurt to the hit that lands on a sleeping skarn, just before wakeUp runs.
     */
    public static final float WAKE_HIT_MULT = 1.5f;

    // -------- carcass / carving --------
    /** Ticks a carcass lies before it crumbles away. */
    public static final int CARCASS_TICKS = 3600;
    /** Carves each hunter can take before it runs dry. */
    public static final int CARVES_PER_HUNTER = 3;
    /**
     * Length of one carve. tickCarcass counts each carving player down from this and swings their
     * arm whenever the remaining ticks are a multiple of 8.
     */
    public static final int CARVE_TICKS = 30;

    // -------- loot --------
    private static final ResourceLocation CARVE_TABLE =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/skarn");
    /**
     * Loot tables handed to SeveredPartEntity.spawn along with the broken tail and horn items.
     */
    private static final ResourceLocation TAIL_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/skarn_tail");
    private static final ResourceLocation HORN_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/skarn_horn");

    // -------- modifier ids --------
    private static final ResourceLocation CHARGED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "skarn_charged");
    /**
     * Each speed modifier has its own id, so charged, exhausted and limping modifiers stack and
     * can be removed one at a time. Re-adding one with addOrUpdateTransientModifier replaces it
     * instead of stacking a second copy.
     */
    private static final ResourceLocation EXHAUSTED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "skarn_exhausted");
    private static final ResourceLocation LIMP_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "skarn_limping");

    // -------- server-side timers & logic state --------

    private final ServerBossEvent bossEvent;

    /**
     * Remaining ticks of a first-stage charge, counted down in customServerAiStep. becomeFulgur
     * sets it to half of Integer.MAX_VALUE, but the second stage skips the countdown.
     */
    private int chargedTicks;
    /**
     * Stagger countdown run by tickRecovery. When it reaches zero while the state is still
     * stagger, the skarn becomes exhausted.
     */
    private int staggerTicks;
    /**
     * Hard discharges this life. It is saved, and it starts the transformation when it reaches
     * DISCHARGES_TO_FULGUR.
     */
    private int dischargeCount;
    /**
     * Remaining transformation ticks, counted down by tickTransform.
     */
    private int transformTicks;
    /** Fulgur only: head damage building toward an overload stagger. */
    private float overload;
    /**
     * Exhausted countdown. It is saved, and readAdditionalSaveData rebuilds the exhausted flag
     * from it.
     */
    private int exhaustedTicks;
    /**
     * Frontal damage after multipliers taken since the current charge began. becomeCharged and
     * discharge reset it. With intact horns, a raw 10 adds 15, so six such hits pass
     * DISCHARGE_HEAD_DAMAGE.
     */
    private float dischargeDamage;
    /**
     * Sticky head hits counted by stickyToHead. customServerAiStep removes one every 160 ticks,
     * and becomeCharged, discharge and becomeFulgur reset it.
     */
    private int stunBuildup;
    /**
     * Frontal damage, trimmed by partShare, counted toward HEAD_BREAK_THRESHOLD. It is saved.
     */
    private float headDamageTaken;
    /**
     * Tail damage after TAIL_DAMAGE_MULT, trimmed by partShare and counted toward
     * TAIL_BREAK_THRESHOLD. It is saved.
     */
    private float tailDamageTaken;

    // territory
    @Nullable private BlockPos home;
    /**
     * Territory points copied in by setTerritory and saved as packed longs.
     */
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Exposed through getRestTimer. serverTick lowers it only while the skarn has no target and is
     * idle; setTerritory, restAt and wakeUp give it new random values.
     */
    private int restTimer = 200;
    /**
     * Remaining sleep ticks. serverTick wakes the skarn when this reaches zero.
     */
    private int sleepTicks;
    /**
     * Set only through setTravelling. While true, turfBusy reports the skarn as busy.
     */
    private boolean travelling;
    /**
     * Latched by markFled and saved. Once true, wantsToFlee stays false for the rest of this
     * skarn's life.
     */
    private boolean fled;

    // capture / limp state
    private int trappedTicks;
    /**
     * Set to TRAP_COOLDOWN when the skarn breaks free. canBeTrapped requires it to be zero.
     */
    private int trapCooldown;
    /**
     * Doses landed so far. It returns to zero when the dose timer runs out, when a full dose fails
     * on health, or in setCaptive.
     */
    private int tranqDose;
    /**
     * Dose window that each tranq restarts. When it expires, serverTick clears tranqDose.
     */
    private int tranqDoseTicks;
    /**
     * Remaining ticks before a captured skarn is removed from the world.
     */
    private int capturedTicks;
    /**
     * isCapturable as serverTick last saw it. Comparing against it applies the limp modifier,
     * boss-bar name and message only when the threshold is crossed, not every tick.
     */
    private boolean limping;
    /**
     * Remaining carcass lifetime, counted down by tickCarcass.
     */
    private int carcassTicks;
    /**
     * Carves each player has finished, keyed by UUID. It is saved with the carcass and caps each
     * player at CARVES_PER_HUNTER.
     */
    private final Map<UUID, Integer> carvesTaken = new HashMap<>();
    /**
     * Players part-way through a carve, mapped to their remaining ticks. It is not saved, so a
     * carve in progress is lost on reload.
     */
    private final Map<UUID, Integer> carving = new HashMap<>();

    // client-side flinch feedback: remaining ticks of the zone whitening pulse
    private int headFlinch;
    /**
     * Client-side tail flinch countdown, set by handleEntityEvent and run down by clientTick.
     */
    private int tailFlinch;
    /**
     * Length of a flinch pulse. getHeadFlinch and getTailFlinch divide by it to give a 1→0
     * fraction.
     */
    private static final int FLINCH_TICKS = 6;

    /**
     * The boss bar is created once here and recolored later by becomeCharged, discharge and
     * becomeFulgur. It starts blue with ten notches to match the uncharged first stage.
     */
    public SkarnEntity(EntityType<? extends SkarnEntity> type, Level level) {
        super(type, level);
        this.xpReward = 220;
        // Keeps the skarn from despawning; removeWhenFarAway returns false as well.
        this.setPersistenceRequired();
        this.bossEvent = new ServerBossEvent(this.getDisplayName(),
                BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    // -------- attributes --------

    public static AttributeSupplier.Builder createAttributes() {
        // Base values that attackDamage and the speed modifiers scale from. A knockback resistance
        // of 1.0 fully resists knockback. With 520 health, the capture threshold is 78 and the
        // transform threshold is 130.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 520.0)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.6)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                // steps up a block and a half
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    /**
     * Captive flag used by the habitat interface. Only setCaptive and a reload change it, and
     * tick, damage, sound, shake and boss-bar paths check it before doing anything.
     */
    private static final EntityDataAccessor<Boolean> DATA_CAPTIVE =
            SynchedEntityData.defineId(SkarnEntity.class, EntityDataSerializers.BOOLEAN);

    // -------- data & goals --------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor read elsewhere must get a default here before the entity is used. These
        // defaults describe a fresh, uncharged, unbroken first-stage skarn.
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_STATE, STATE_IDLE);
        builder.define(DATA_CHARGE, 0);
        builder.define(DATA_CHARGED, false);
        builder.define(DATA_EXHAUSTED, false);
        builder.define(DATA_TAIL_BROKEN, false);
        builder.define(DATA_HORN_BROKEN, false);
        builder.define(DATA_CARCASS, false);
        builder.define(DATA_TRAPPED, false);
        builder.define(DATA_CAPTURED, false);
        builder.define(DATA_CAPTIVE, false);
        builder.define(DATA_FULGUR, false);
    }

    /**
     * Lower priority numbers take precedence. setCaptive clears both selectors and calls this
     * again on release, so anything added here is rebuilt when a captive is freed.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SkarnAttackGoal(this));
        this.goalSelector.addGoal(2, new SkarnRoamGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 20.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // -------- state accessors --------

    public int getAttackState() {
        // The same synced int also yields getAttackSerial, so the id is read through
        // AttackState.id rather than used directly.
        return AttackState.id(entityData.get(DATA_ATTACK_STATE));
    }

    /** Bumps whenever the attack state changes — replay the new move's animation from zero. */
    public int getAttackSerial() {
        return AttackState.serial(entityData.get(DATA_ATTACK_STATE));
    }

    public void setAttackState(int state) {
        // Goes through AttackState.change with the current value. The code uses this for returns
        // to idle, entering sleep and ending exhaustion; attacks, staggers and the transformation
        // use beginAttack.
        entityData.set(DATA_ATTACK_STATE, AttackState.change(entityData.get(DATA_ATTACK_STATE), state));
    }

    /** Forces a state change to replay even when the new state matches the old (back-to-back attacks). */
    public void beginAttack(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.begin(entityData.get(DATA_ATTACK_STATE), state));
    }

    public boolean isAttacking() {
        // True for any non-idle state, including sleep, stagger and transform, not only for actual
        // attacks.
        return getAttackState() != STATE_IDLE;
    }

    public int getCharge() {
        return entityData.get(DATA_CHARGE);
    }

    public boolean isCharged() {
        // The second stage counts as charged regardless of DATA_CHARGED. That gives it the charged
        // damage multiplier, the run animation and the charged particles.
        return entityData.get(DATA_CHARGED) || isFulgur();
    }

    // -------- Fulgur Skarn --------

    public boolean isFulgur() {
        return entityData.get(DATA_FULGUR);
    }

    public boolean isTransforming() {
        // Transform, stagger and sleep are all derived from the attack state, so any later
        // setAttackState or beginAttack call ends them.
        return getAttackState() == STATE_TRANSFORM;
    }

    public int getDischargeCount() {
        return dischargeCount;
    }

    public boolean isExhausted() {
        return entityData.get(DATA_EXHAUSTED);
    }

    public boolean isStaggered() {
        return getAttackState() == STATE_STAGGER;
    }

    public boolean isTailBroken() {
        return entityData.get(DATA_TAIL_BROKEN);
    }

    public boolean isHornBroken() {
        return entityData.get(DATA_HORN_BROKEN);
    }

    /** Collapsed and waiting to be carved (not yet crumbled away). */
    @Override
    public boolean isCarcass() {
        return entityData.get(DATA_CARCASS);
    }

    @Override
    public boolean isTrapped() {
        return entityData.get(DATA_TRAPPED);
    }

    public boolean isCaptured() {
        return entityData.get(DATA_CAPTURED);
    }

    /** Asleep. */
    public boolean isResting() {
        return getAttackState() == STATE_SLEEP;
    }

    /** Can't attack right now — staggered, exhausted, trapped, captured, asleep, dying or transforming. */
    public boolean isIncapacitated() {
        // Includes dying and transforming, so addCharge refuses charge during either.
        // turfKnockdown and turfBusy also rely on this.
        return isStaggered() || isExhausted() || isTrapped() || isCaptured()
                || isResting() || isDeadOrDying() || isTransforming();
    }

    /** Fulgur Skarn goes by its own name. */
    @Override
    protected Component getTypeName() {
        // becomeFulgur pushes getDisplayName into the boss bar, which picks up this second-stage
        // name unless a custom name overrides it.
        return isFulgur() ? Component.translatable("entity.wildhunt.skarn_fulgur")
                : super.getTypeName();
    }

    // -------- anatomy --------

    /** Where the jaws are. */
    public Vec3 getMouthPosition() {
        // Anatomy points are offset along the body yaw with pitch 0, so they follow the body, not
        // the head. At yaw 0 the direction is (0, 0, 1), which puts the mouth 4.4 blocks toward +Z
        // and 2.2 blocks up.
        Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
        return position().add(look.scale(4.4)).add(0, 2.2, 0);
    }

    /** The horn base. */
    public Vec3 getHornPosition() {
        Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
        // Horn base: 3.4 blocks forward and 3.5 up. breakHorns spawns the severed horn here.
        return position().add(look.scale(3.4)).add(0, 3.5, 0);
    }

    /** Where the tail ends, behind the body. */
    public Vec3 getTailPosition() {
        // Tail tip: 4.6 blocks behind along the same facing and 1.9 up. breakTail spawns the
        // severed tail here.
        Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-4.6);
        return position().add(back).add(0, 1.9, 0);
    }

    /** Ground contact of the front paws. */
    public Vec3 getForePawPosition() {
        // Front paws: 1.8 blocks forward and just above the ground.
        Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
        return position().add(look.scale(1.8)).add(0, 0.2, 0);
    }

    // -------- charge system --------

    public void addCharge(int amount) {
        // Charge only builds on a mobile first-stage skarn that is not already charged; the second
        // stage never gathers charge.
        if (isCharged() || isIncapacitated() || isFulgur()) {
            return;
        }
        if (isHornBroken()) {
            // Integer math: a gain of 35 becomes 23, and a gain of 1 becomes 0 before Math.max
            // raises it back to 1. The one-point gains from customServerAiStep are therefore
            // unchanged.
            amount = Math.max(1, amount * 2 / 3); // broken horns gather static slower
        }
        // The gauge is clamped at MAX_CHARGE. Reaching it switches to the announced charged state,
        // which resets the head-damage and stun counters.
        int charge = Math.min(MAX_CHARGE, getCharge() + amount);
        entityData.set(DATA_CHARGE, charge);
        if (charge >= MAX_CHARGE) {
            becomeCharged(true);
        }
    }

    private void becomeCharged(boolean announce) {
        entityData.set(DATA_CHARGED, true);
        // A fresh charge lasts CHARGED_TICKS and starts the discharge and stun counters from zero,
        // so hits taken before charging don't count toward discharging it.
        chargedTicks = CHARGED_TICKS;
        dischargeDamage = 0f;
        stunBuildup = 0;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL with 0.35 multiplies the final speed by 1.35: base 0.34 becomes
            // 0.459. becomeFulgur reuses the same id, so the two never stack.
            speed.addOrUpdateTransientModifier(new AttributeModifier(CHARGED_SPEED_ID, 0.35,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        bossEvent.setColor(BossEvent.BossBarColor.WHITE);
        bossEvent.setDarkenScreen(true);
        // Called with false when restoring from NBT: the flags, timer, modifier and bar color are
        // re-armed, but no sound, shake, particles or chat are produced.
        if (!announce) {
            return;
        }
        SkarnSounds.play(this, SkarnSounds.Cue.CHARGE_UP);
        shake(0.9f, 22, 52f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLASH, getX(), getY() + 1.8, getZ(), 2, 0.5, 0.5, 0.5, 0.0);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.5, getZ(),
                    120, 2.0, 1.2, 2.0, 0.3);
            sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.5, getZ(),
                    30, 1.5, 1.0, 1.5, 0.05);
            tellNearby(Component.translatable("entity.wildhunt.skarn.charged", getDisplayName())
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), 64);
        }
    }

    // -------- discharge --------

    public void discharge(boolean hard) {
        // In the second stage every discharge is ignored, including the ones from timeout,
        // capture, sleep and death.
        if (isFulgur()) {
            return; // the second stage never loses its charge
        }
        // Read before the flag is cleared. Discharging a skarn that was not charged only resets
        // the gauge and modifiers, with no feedback, no count and no stagger.
        boolean wasCharged = isCharged();
        entityData.set(DATA_CHARGED, false);
        entityData.set(DATA_CHARGE, 0);
        chargedTicks = 0;
        dischargeDamage = 0f;
        stunBuildup = 0;
        // The charged speed modifier is removed even when the skarn was not charged, which is
        // harmless when the modifier is absent.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(CHARGED_SPEED_ID);
        }
        bossEvent.setColor(BossEvent.BossBarColor.BLUE);
        bossEvent.setDarkenScreen(false);
        if (!wasCharged) {
            return;
        }
        SkarnSounds.play(this, SkarnSounds.Cue.DISCHARGE);
        shake(0.8f, 16, 40f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.2, getZ(),
                    160, 2.5, 1.0, 2.5, 0.4);
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.0, 0.2, 2.0, 0.02);
            tellNearby(Component.translatable(hard ? "entity.wildhunt.skarn.grounded" : "entity.wildhunt.skarn.faded",
                    getDisplayName()).withStyle(hard ? ChatFormatting.GOLD : ChatFormatting.GRAY), 64);
        }
        if (hard) {
            // Only hard discharges count; timeouts, capture, sleep and death pass false. The third
            // one, while the skarn still has health, starts the transformation instead of a
            // stagger.
            dischargeCount++;
            if (dischargeCount >= DISCHARGES_TO_FULGUR && getHealth() > 0) {
                beginTransform();
                return;
            }
            // beginAttack replays the stagger even if the skarn is already staggered. tickRecovery
            // later turns it into exhaustion.
            beginAttack(STATE_STAGGER);
            staggerTicks = STAGGER_TICKS;
            getNavigation().stop();
        }
    }

    private void beginTransform() {
        // Guard against restarting an ongoing transformation or transforming a second time.
        if (isTransforming() || isFulgur()) {
            return;
        }
        beginAttack(STATE_TRANSFORM);
        transformTicks = TRANSFORM_TICKS;
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        // Dropping the target passes setTarget's guard because the value is null. hurt refuses all
        // damage until the transformation ends.
        setTarget(null);
        SkarnSounds.play(this, SkarnSounds.Cue.CHARGE_UP, 1.2f, 0.6f);
        shake(0.5f, 60, 56f);
        if (level() instanceof ServerLevel sl) {
            tellNearby(Component.translatable("entity.wildhunt.skarn.transforming", getDisplayName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), 64);
            // Sends the cinematic payload with this entity's id and the value 80 to every server
            // player in a 64-block box.
            for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(64))) {
                PacketDistributor.sendToPlayer(p, new CinematicPayload(getId(), 80));
            }
        }
    }

    private void tickTransform() {
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        // Elapsed ticks, read before the decrement. The first call sees 0 and the last sees 59, so
        // 60 calls reach becomeFulgur. The spark count grows from 30 to 86 on every fourth tick.
        int t = TRANSFORM_TICKS - transformTicks;
        transformTicks--;
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        if (t % 4 == 0) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.5, getZ(),
                    30 + t, 2.0, 1.5, 2.0, 0.25);
        }
        if (t == 20) {
            SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 1.5f, 0.6f);
        }
        if (t == 30) {
            // halfway through, the storm breaks: a ring of bolts around it
            entityData.set(DATA_FULGUR, true);
            // Setting both flags here makes isCharged and isFulgur true for the rest of the
            // transformation, so the client shows second-stage particles early.
            entityData.set(DATA_CHARGED, true);
            sl.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 3, 1.0, 0.5, 1.0, 0.0);
            sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.5, getZ(), 120, 2.5, 1.5, 2.5, 0.2);
            for (int i = 0; i < 8; i++) {
                // Eight bolts at 45° steps on a 7-block ring. The flags were just set, so with
                // base stats each bolt deals 11 × 1.25 × 1.4 × 0.6 = 11.55 within 2.5 blocks.
                double a = Math.PI * 2 * i / 8.0;
                strikeLightning(position().add(Math.cos(a) * 7.0, 0, Math.sin(a) * 7.0), 2.5,
                        attackDamage() * 0.6f);
            }
            shake(1.0f, 24, 64f);
        }
        if (transformTicks <= 0) {
            becomeFulgur(true);
        }
    }

    private void becomeFulgur(boolean announce) {
        entityData.set(DATA_FULGUR, true);
        entityData.set(DATA_CHARGED, true);
        // Half of Integer.MAX_VALUE, kept away from overflow. customServerAiStep never counts it
        // down in this stage anyway.
        chargedTicks = Integer.MAX_VALUE / 2; // effectively never runs out
        dischargeDamage = 0f;
        overload = 0f;
        stunBuildup = 0;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(CHARGED_SPEED_ID, 0.35,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // Refreshes the bar name so it shows the second-stage type name from getTypeName.
        bossEvent.setName(getDisplayName());
        bossEvent.setColor(BossEvent.BossBarColor.PINK);
        bossEvent.setDarkenScreen(true);
        // Leaving STATE_TRANSFORM here is what makes isTransforming false again, so hurt accepts
        // damage and customServerAiStep resumes normal logic.
        setAttackState(STATE_IDLE);
        if (!announce) {
            return;
        }
        // Heals 15% of max health only when the transformation really happens, not on reload: 520
        // × 0.15 = 78.
        heal(getMaxHealth() * FULGUR_HEAL);
        SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 1.5f, 0.5f);
        SkarnSounds.play(this, SkarnSounds.Cue.BOLT, 1.0f, 0.8f);
        tellNearby(Component.translatable("entity.wildhunt.skarn.fulgur", getDisplayName())
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), 64);
    }

    private void overloadStagger() {
        // Overload starts again from zero, so each stagger needs a full OVERLOAD_THRESHOLD. The
        // stagger then turns into a 60-tick second-stage exhaustion through tickRecovery.
        overload = 0f;
        beginAttack(STATE_STAGGER);
        staggerTicks = STAGGER_TICKS;
        getNavigation().stop();
        SkarnSounds.play(this, SkarnSounds.Cue.DISCHARGE, 0.8f, 1.3f);
        shake(0.6f, 12, 36f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.5, getZ(),
                    80, 2.0, 1.0, 2.0, 0.3);
            tellNearby(Component.translatable("entity.wildhunt.skarn.overload", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), 64);
        }
    }

    /**
     * A sticky hit landing on the head: overloads Fulgur Skarn, discharges a charged one,
     * or stuns an uncharged one. Returns true when it staggered or exhausted it.
     */
    public boolean stickyToHead(Vec3 at) {
        // Only frontal hits count, and zoneFor returns 0 for a null position. Captive, carcass and
        // captured skarns ignore sticky hits.
        if (isCaptive() || zoneFor(at) != 1 || isCarcass() || isCaptured()) {
            return false;
        }
        // Counted before the stage checks. The spark count grows with it: 10, 14, 18 for the first
        // three hits.
        stunBuildup++;
        if (level() instanceof ServerLevel sl) {
            Vec3 mouth = getMouthPosition();
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, mouth.x, mouth.y + 0.5, mouth.z,
                    6 + stunBuildup * 4, 0.6, 0.4, 0.6, 0.1);
        }
        if (isFulgur()) {
            // Three sticky head hits give 157.5, which passes the threshold of 150. Frontal damage
            // from hurt also adds to the same overload.
            overload += 52.5f;
            if (overload >= OVERLOAD_THRESHOLD && !isStaggered() && !isExhausted()) {
                overloadStagger();
                return true;
            }
            return false;
        }
        // becomeCharged reset the counter, so the second sticky hit after charging discharges it
        // hard. That counts toward the transformation and staggers it.
        if (isCharged() && stunBuildup >= 2) {
            discharge(true);
            return true;
        }
        // An uncharged skarn skips the stagger and goes straight to exhaustion on the third sticky
        // hit. The counter is reset so the next hits build up again.
        if (stunBuildup >= 3 && !isExhausted() && !isStaggered()) {
            stunBuildup = 0;
            becomeExhausted();
            return true;
        }
        return false;
    }

    private void becomeExhausted() {
        entityData.set(DATA_EXHAUSTED, true);
        // Exhaustion lasts 60 ticks in the second stage and EXHAUSTED_TICKS (100) otherwise.
        exhaustedTicks = isFulgur() ? 60 : EXHAUSTED_TICKS;
        setAttackState(STATE_IDLE);
        getNavigation().stop();
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // A -0.5 total multiplier halves speed and stacks with the charged one: 0.34 × 1.35 ×
            // 0.5 ≈ 0.23 for a charged skarn.
            speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID, -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        SkarnSounds.play(this, SkarnSounds.Cue.EXHAUSTED);
        shake(0.6f, 12, 32f);
        // The bar switches from notched to a plain progress bar while exhausted;
        // recoverFromExhaustion switches it back.
        bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.0, 0.2, 2.0, 0.02);
        }
    }

    private void recoverFromExhaustion() {
        // Undoes becomeExhausted's flag, speed modifier and bar overlay. The attack state is not
        // touched, so it stays idle.
        entityData.set(DATA_EXHAUSTED, false);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(EXHAUSTED_SPEED_ID);
        }
        bossEvent.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        SkarnSounds.play(this, SkarnSounds.Cue.RECOVER);
        shake(0.3f, 8, 26f);
    }

    /** A visual bolt at {@code at}; the damage and shock are applied here, not by the vanilla bolt. */
    public void strikeLightning(Vec3 at, double radius, float damage) {
        // Server only. Bolt visuals and damage are both done here.
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
        if (bolt != null) {
            bolt.moveTo(at.x, at.y, at.z);
            // A visual-only bolt does no damage and starts no fire. The area damage below is all
            // the bolt does.
            bolt.setVisualOnly(true);
            sl.addFreshEntity(bolt);
        }
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.5, at.z, 40,
                radius * 0.5, 0.4, radius * 0.5, 0.25);
        // The box reaches radius sideways and 3 blocks up and down from the impact point. Every
        // other SkarnEntity is excluded along with this one.
        for (LivingEntity victim : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(radius, 3.0, radius),
                e -> e != this && e.isAlive() && !(e instanceof SkarnEntity))) {
            // Trims the box's corners: only victims within radius + 0.5 of the impact point are
            // hit, so with radius 2.5 the cut-off is 3.0 blocks.
            if (victim.position().distanceTo(at) > radius + 0.5) {
                continue;
            }
            victim.hurt(damageSource(ModDamageTypes.SKARN_SHOCK), damage);
            // SKARN_SHOCK damage plus a 50-tick shock, which gives 100 ticks of weakness.
            shock(victim, 50);
        }
        SkarnSounds.play(sl, at, SkarnSounds.Cue.BOLT, 1.0f, 0.9f + random.nextFloat() * 0.2f);
    }

    public void shock(LivingEntity victim, int ticks) {
        // Amplifier 3 is Slowness IV. Weakness lasts twice as long at level I. Both are
        // non-ambient with hidden particles but a visible icon. canBeAffected makes the skarn
        // itself immune to both.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 3, false, false, true), this);
        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks * 2, 0, false, false, true), this);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    16, 0.4, 0.6, 0.4, 0.15);
        }
        if (victim instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("entity.wildhunt.skarn.shocked")
                    .withStyle(ChatFormatting.AQUA), true);
        }
    }

    public float attackDamage() {
        // Goes from the attribute value through the stage multipliers: 11 uncharged, 15.4 charged,
        // 19.25 in the second stage.
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (isFulgur()) {
            dmg *= FULGUR_DAMAGE_MULT;
        }
        return isCharged() ? dmg * CHARGED_DAMAGE_MULT : dmg;
    }

    // -------- capture --------

    @Override
    public boolean isCapturable() {
        // With 520 max health this is 78 or less. serverTick also uses it for limping, and
        // wantsToFlee requires it.
        return isAlive() && !isCaptured() && getHealth() <= getMaxHealth() * CAPTURE_HEALTH;
    }

    @Override
    public boolean canBeTrapped() {
        // The skarn must be on the ground and past the trap cooldown. Captives, captured, already
        // trapped or transforming skarns cannot be trapped.
        return isAlive() && !isCaptive() && !isCaptured() && !isTrapped() && onGround() && trapCooldown == 0
                && !isTransforming();
    }

    @Override
    public void trap(BlockPos trapPos, int ticks) {
        if (!canBeTrapped()) {
            return;
        }
        entityData.set(DATA_TRAPPED, true);
        // Integer math: a 200-tick trap holds a charged skarn for 120 ticks.
        trappedTicks = isCharged() ? ticks * 3 / 5 : ticks; // a charged skarn breaks free sooner
        setAttackState(STATE_IDLE);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        SkarnSounds.play(this, SkarnSounds.Cue.EXHAUSTED, 1.0f, 1.1f);
        shake(0.5f, 10, 32f);
        tellNearby(Component.translatable("capture.wildhunt.trapped").withStyle(ChatFormatting.YELLOW), 48);
        // already dosed before the trap sprang
        if (tranqDose >= TRANQS_NEEDED && isCapturable()) {
            capture(null);
        }
    }

    @Override
    public void tranq(@Nullable ServerPlayer thrower) {
        if (!isAlive() || isCaptured() || isCarcass() || isCaptive()) {
            return;
        }
        // Every dose restarts the 400-tick window, so the second dose must land within 400 ticks
        // of the first or the count resets.
        tranqDose++;
        tranqDoseTicks = TRANQ_DOSE_TICKS;
        if (level() instanceof ServerLevel sl) {
            Vec3 mouth = getMouthPosition();
            sl.sendParticles(ParticleTypes.WITCH, mouth.x, mouth.y + 0.5, mouth.z, 20, 1.0, 0.6, 1.0, 0.05);
        }
        // A dose on a free skarn is still counted; trap may complete the capture later using it.
        if (!isTrapped()) {
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.needs_trap")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        if (tranqDose < TRANQS_NEEDED) {
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.one_more")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            return;
        }
        if (isCapturable()) {
            capture(thrower);
        } else {
            // A full dose on a skarn above the health threshold is wasted: the count starts again
            // from zero.
            tranqDose = 0;
            SkarnSounds.play(this, SkarnSounds.Cue.SNARL);
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.too_strong")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    private void capture(@Nullable ServerPlayer capturer) {
        // Drops a first-stage charge and its speed modifier without feedback. A second-stage skarn
        // keeps its flags because discharge ignores it.
        discharge(false);
        entityData.set(DATA_CAPTURED, true);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = CAPTURED_TICKS;
        setAttackState(STATE_IDLE);
        // With AI off, the goals stop. serverTick still runs the capture countdown and removes the
        // skarn after CAPTURED_TICKS.
        setNoAi(true);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        bossEvent.removeAllPlayers();
        SkarnSounds.play(this, SkarnSounds.Cue.EXHAUSTED, 1.2f, 0.7f);
        shake(0.7f, 18, 44f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 40, 2.0, 1.0, 2.0, 0.05);
            tellNearby(Component.translatable("capture.wildhunt.captured", getDisplayName())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 64);
            // HuntService is told about the capture with the capturing player, or null when a trap
            // sprang on an already dosed skarn.
            HuntService.onMonsterCaptured(sl, this, capturer);
        }
    }

    private void tellNearby(Component message, double radius) {
        // The radius inflates a box, so this reaches a cube rather than a sphere. The message goes
        // to the action bar.
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(radius))) {
            p.displayClientMessage(message, true);
        }
    }

    // -------- territory / sleep --------

    @Override
    public void setTerritory(BlockPos home, List<BlockPos> spots) {
        // The list is copied, so later changes to the caller's list don't affect it. The first
        // rest comes after 300 to 899 ticks.
        this.home = home;
        this.spots.clear();
        this.spots.addAll(spots);
        restTimer = 300 + random.nextInt(600);
    }

    public boolean hasTerritory() {
        // A territory counts if either a home or at least one spot is set.
        return home != null || !spots.isEmpty();
    }

    @Nullable
    public BlockPos getHome() {
        return home;
    }

    public List<BlockPos> getSpots() {
        // Returns the live list, so changes made through it change the saved territory.
        return spots;
    }

    public int getRestTimer() {
        return restTimer;
    }

    public boolean isTravelling() {
        return travelling;
    }

    public void setTravelling(boolean travelling) {
        this.travelling = travelling;
    }

    public void markFled() {
        fled = true;
    }

    /** Limping, free to move, and more than 24 blocks from home — once per life. */
    public boolean wantsToFlee() {
        // 576 is 24 squared, matching distSqr. It also requires the skarn to be weak enough to
        // capture, free, and not yet fled.
        return home != null && !fled && isCapturable() && !isTrapped() && !isIncapacitated()
                && blockPosition().distSqr(home) > 576.0;
    }

    public void restAt(BlockPos spot) {
        // Gives the next rest a new random delay of 500 to 1499 ticks.
        restTimer = 500 + random.nextInt(1000);
    }

    public void fallAsleep() {
        // Discharging first means a first-stage skarn sleeps uncharged; the second stage keeps its
        // charge. Once in the sleep state, setTarget rejects every non-null target.
        discharge(false);
        setAttackState(STATE_SLEEP);
        sleepTicks = SLEEP_TICKS;
        setTarget(null);
        getNavigation().stop();
        SkarnSounds.play(this, SkarnSounds.Cue.EXHAUSTED, 0.7f, 0.8f);
        // Captive sleep is silent for nearby players; only wild skarns announce it.
        if (!isCaptive()) {
            tellNearby(Component.translatable("hunt.wildhunt.monster_sleeps", getDisplayName())
                    .withStyle(ChatFormatting.AQUA), 64);
        }
    }

    private void wakeUp(boolean startled) {
        // Does nothing unless it is asleep, so calling it from hurt or habitatWake on an awake
        // skarn has no effect.
        if (!isResting()) {
            return;
        }
        setAttackState(STATE_IDLE);
        sleepTicks = 0;
        // After waking, the next rest comes after 400 to 799 ticks.
        restTimer = 400 + random.nextInt(400);
        if (startled) {
            SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 1.0f, 1.2f);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // asleep or captive: it ignores everyone
        if (target != null && (isResting() || isCaptive())) {
            // A null target always passes, which is how fallAsleep, beginTransform and setCaptive
            // clear it.
            return;
        }
        // Worked out before super changes the target, so the growl plays only when going from no
        // target to one, not when switching targets.
        boolean noticed = getTarget() == null && target != null;
        super.setTarget(target);
        if (noticed && !level().isClientSide) {
            SkarnSounds.play(this, SkarnSounds.Cue.GROWL, 1.2f, 0.9f);
        }
    }

    // -------- ticking --------

    @Override
    public void tick() {
        // Vanilla ticking runs first; then one side-specific tick follows.
        super.tick();
        if (level().isClientSide) {
            clientTick();
        } else {
            serverTick();
        }
    }

    private void clientTick() {
        // The flinch countdowns run on the client only, fed by entity events from hurt.
        if (headFlinch > 0) {
            headFlinch--;
        }
        if (tailFlinch > 0) {
            tailFlinch--;
        }

        // carcass: a faint electric burn instead of the charge shell
        if (isCarcass()) {
            // The carcass keeps a one-in-six chance of a spark per tick and skips all other
            // effects.
            if (random.nextInt(6) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getRandomX(0.9), getY() + 0.5 + random.nextDouble(), getRandomZ(0.9),
                        0, 0.02, 0);
            }
            return;
        }

        int charge = getCharge();
        // Fulgur Skarn: a steady drift of light motes around the body
        if (isFulgur() && random.nextInt(3) == 0) {
            // Light motes in the second stage, on top of the charged sparks below, since the
            // second stage also counts as charged.
            level().addParticle(ParticleTypes.END_ROD,
                    getRandomX(1.1), getRandomY() + 0.6, getRandomZ(1.1), 0, 0.04, 0);
        }
        if (isCharged()) {
            if (random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getRandomX(1.0), getRandomY() + 0.5, getRandomZ(1.0),
                        (random.nextDouble() - 0.5) * 0.2, 0.1, (random.nextDouble() - 0.5) * 0.2);
            }
            if (random.nextInt(5) == 0) {
                Vec3 m = getMouthPosition();
                level().addParticle(ParticleTypes.END_ROD,
                        m.x + (random.nextDouble() - 0.5) * 0.6, m.y,
                        m.z + (random.nextDouble() - 0.5) * 0.6, 0, 0.02, 0);
            }
        } else if (charge > 0 && random.nextInt(Math.max(2, 14 - charge / 8)) == 0) {
            // Sparks get more frequent as charge builds: the chance is 1 in max(2, 14 − charge/8).
            // Charge 8 gives 1 in 13; charge 96 gives 1 in 2.
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    getRandomX(0.8), getY() + 1.5 + random.nextDouble(), getRandomZ(0.8),
                    0, 0.05, 0);
        }
        // smoke from the jaws when worn down or caught
        if ((isExhausted() || isStaggered() || isTrapped()) && tickCount % 6 == 0) {
            // A puff at the mouth every sixth tick while exhausted, staggered or trapped.
            Vec3 m = getMouthPosition();
            level().addParticle(ParticleTypes.CLOUD, m.x, m.y - 0.3, m.z, 0, 0.02, 0);
        }
    }

    private void tickRecovery() {
        // The stagger is held in place every tick by stopping navigation.
        if (staggerTicks > 0) {
            staggerTicks--;
            getNavigation().stop();
            // Exhaustion follows only if the state is still stagger. If another state replaced it,
            // the countdown ends without one.
            if (staggerTicks == 0 && isStaggered()) {
                setAttackState(STATE_IDLE);
                becomeExhausted(); // the stagger rolls into the weakness window
            }
        }
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
            // Exhaustion ends on the tick the timer reaches zero; timers restored from a save take
            // the same path.
            if (exhaustedTicks == 0) {
                recoverFromExhaustion();
            }
        }
    }

    /**
     * The early returns freeze every timer while the skarn is a carcass, dead or captive.
     * tickRecovery runs before the sleep, capture and trap branches, so staggers and exhaustion
     * still wear off in those states.
     */
    private void serverTick() {
        if (isCarcass()) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        // a captive skarn does nothing on its own
        if (isCaptive()) {
            return;
        }

        tickRecovery();

        if (trapCooldown > 0) {
            trapCooldown--;
        }
        // an incomplete tranquilizer dose wears off
        if (tranqDoseTicks > 0 && --tranqDoseTicks == 0) {
            // Pre-decrement: the dose is cleared on the tick the window reaches zero, not one tick
            // later.
            tranqDose = 0;
        }

        // roam timer — counts down only while undisturbed and idle
        if (restTimer > 0 && getTarget() == null && getAttackState() == STATE_IDLE) {
            // The rest countdown pauses while the skarn has a target or is in any non-idle state.
            restTimer--;
        }

        // asleep: it stays put until the sleep runs out
        if (isResting()) {
            // Asleep: navigation is stopped each tick, and the branch returns before the trap and
            // limp checks.
            getNavigation().stop();
            sleepTicks--;
            // sleeping off the wounds, up to a cap
            if (getHealth() < getMaxHealth() * SLEEP_HEAL_CAP && tickCount % 10 == 0) {
                // Two health every 10 ticks is 4 per second, up to 45% of max health (234 of 520).
                // A wound below the cap heals only part way in a 1600-tick sleep.
                heal(2f);
            }
            if (sleepTicks <= 0) {
                wakeUp(false);
            }
            return;
        }

        // captured: counting down to its removal
        if (isCaptured()) {
            // Captured: particles every fourth tick, then removal with DISCARDED once
            // CAPTURED_TICKS run out.
            capturedTicks--;
            if (tickCount % 4 == 0 && level() instanceof ServerLevel sl) {
                Vec3 m = getMouthPosition();
                sl.sendParticles(ParticleTypes.WITCH, m.x, m.y + 0.8, m.z, 2, 0.5, 0.3, 0.5, 0.02);
            }
            if (capturedTicks <= 0 && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 120, 2.5, 1.2, 2.5, 0.08);
                remove(RemovalReason.DISCARDED);
            }
            return;
        }

        // trapped: held in the trap, counting down to its struggle-free
        if (isTrapped()) {
            // Held in place while trapped. Unlike the other branches, this one falls through, so
            // limping is still checked.
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            trappedTicks--;
            // A snarl, a small shake and a dust ring once a second while it struggles.
            if (trappedTicks % 20 == 0 && level() instanceof ServerLevel sl) {
                SkarnSounds.play(this, SkarnSounds.Cue.SNARL, 0.8f, 0.9f);
                shake(0.2f, 6, 24f);
                sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(),
                        10, 2.0, 0.2, 2.0, 0.02);
            }
            if (trappedTicks <= 0) {
                entityData.set(DATA_TRAPPED, false);
                // Breaking free starts the 900-tick trap cooldown.
                trapCooldown = TRAP_COOLDOWN;
                SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 1.0f, 1.1f);
                shake(0.5f, 10, 32f);
                tellNearby(Component.translatable("capture.wildhunt.broke_free").withStyle(ChatFormatting.RED), 48);
            }
        }

        // crossing the limp threshold: slow down + call it out
        boolean weak = isCapturable();
        // Applies or removes the -0.2 speed multiplier and renames the bar only when the capture
        // threshold is crossed in either direction, for example after healing in sleep.
        if (weak != limping) {
            limping = weak;
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                if (weak) {
                    speed.addOrUpdateTransientModifier(new AttributeModifier(LIMP_SPEED_ID, -0.2,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                } else {
                    speed.removeModifier(LIMP_SPEED_ID);
                }
            }
            bossEvent.setName(weak
                    ? Component.translatable("entity.wildhunt.skarn.limping", getDisplayName())
                    : getDisplayName());
            if (weak) {
                SkarnSounds.play(this, SkarnSounds.Cue.EXHAUSTED, 0.8f, 1.0f);
                tellNearby(Component.translatable("capture.wildhunt.limping", getDisplayName())
                        .withStyle(ChatFormatting.AQUA), 64);
            }
        }
    }

    /**
     * Carcass and captive skarns skip the AI step and every charge update.
     */
    @Override
    protected void customServerAiStep() {
        if (isCarcass()) {
            return;
        }
        if (isCaptive()) {
            return;
        }

        super.customServerAiStep();

        // keep the boss bar in step with health
        bossEvent.setProgress(getHealth() / getMaxHealth());

        // Transformation overrides everything — the storm builds around it.
        if (isTransforming()) {
            // The transformation runs its tick and returns, so no charge, stun decay or threshold
            // logic runs until it ends.
            tickTransform();
            bossEvent.setProgress(getHealth() / getMaxHealth());
            return;
        }

        // The 2nd-stage threshold: under 25% health it gathers the storm (once).
        if (!isFulgur() && getHealth() <= getMaxHealth() * FULGUR_HEALTH && getHealth() > 0
                && !isTrapped() && !isCaptured() && !isResting()) {
            // At 130 health or less (of 520) the transformation starts, once only because of the
            // stage check. Trapped, captured or sleeping skarns wait until that state ends.
            beginTransform();
            return;
        }

        // bleed off the accumulated stun slowly
        if (stunBuildup > 0 && tickCount % 160 == 0) {
            // One stun point fades every 160 ticks, so sticky hits spaced far apart don't add up.
            stunBuildup--;
        }

        // The second stage skips charge gathering, timeout and decay entirely.
        if (isFulgur()) {
            // No charge/discharge in the 2nd stage — the storm never tires.
        } else if (isCharged()) {
            // A charge runs out after CHARGED_TICKS (1200) as a soft discharge: no stagger and no
            // count toward the transformation.
            if (--chargedTicks <= 0) {
                discharge(false); // the charge runs out on its own
            }
        } else if (getTarget() != null && !isIncapacitated()) {
            // accumulate static while aggroed — twice as fast in rain
            int every = level().isRaining() ? 8 : 16;
            if (tickCount % every == 0) {
                addCharge(1);
            }
        } else if (getCharge() > 0 && tickCount % 10 == 0) {
            // Without a target the gauge drains one point every 10 ticks: 99 empties in 990 ticks.
            entityData.set(DATA_CHARGE, getCharge() - 1);
        }

        // a crackle now and then while charged
        if (isCharged() && tickCount % 30 == 0) {
            SkarnSounds.play(this, SkarnSounds.Cue.SPARK, 0.8f, 0.9f + random.nextFloat() * 0.3f);
        }
    }

    // -------- damage --------

    /** The share of a hit that gets past the hurt cooldown and counts toward a part break. */
    private float partShare(DamageSource source, float amount) {
        // Mirrors the vanilla hurt cooldown: while invulnerableTime is above 10 and the source
        // doesn't bypass it, only the excess over lastHurt counts. With lastHurt 12, a 15 counts 3
        // and a 10 counts 0.
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return Math.max(0f, amount - lastHurt);
        }
        return amount;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls and immune sources go to super unchanged, with no zone or part bookkeeping.
        if (level().isClientSide || isInvulnerableTo(source)) {
            return super.hurt(source, amount);
        }
        // Captives take only damage tagged to bypass invulnerability.
        if (isCaptive() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;

        // mid-transformation it's invulnerable — it's gathering the storm.
        if (isTransforming()) {
            return false;
        }
        // A hit on a dying, carved or captured skarn is refused before any zone bookkeeping.
        if (isDeadOrDying() || isCarcass() || isCaptured()) {
            return false;
        }

        Vec3 from = source.getSourcePosition();
        // Sources without a position, such as many environmental ones, land in zone 0 and get no
        // zone effects.
        int zone = zoneFor(from);
        lastHitZone = zone;

        if (zone == 1) { // frontal

            // Horn damage only accumulates while the horns are intact, so breakHorns runs at most
            // once per life.
            amount *= isHornBroken() ? HEAD_BROKEN_DAMAGE_MULT : HEAD_DAMAGE_MULT; // horns down: head unguarded
            // Part progress uses the zone-multiplied amount trimmed by partShare. Ten raw per hit
            // adds 15, so about 14 such hits break the horns.
            if (!isHornBroken()) {
                headDamageTaken += partShare(source, amount);
                if (headDamageTaken >= HEAD_BREAK_THRESHOLD) {
                    breakHorns();
                }
            }
            // Overload and discharge damage use the full multiplied amount, not the trimmed part
            // share.
            if (isFulgur()) {
                overload += amount;
            } else if (isCharged()) {
                dischargeDamage += amount;
            }
        } else if (zone == -1) { // tail

            // After the tail is gone, tail hits take full damage and no longer count toward
            // anything.
            if (!isTailBroken()) {
                amount *= TAIL_DAMAGE_MULT;
                tailDamageTaken += partShare(source, amount);
                if (tailDamageTaken >= TAIL_BREAK_THRESHOLD) {
                    breakTail();
                }
            }
        } else {
            // body/back: no zone effects
        }

        // The later multipliers stack on top of the zone multiplier. For example, raw 10 of fire
        // damage to the head while exhausted: 10 × 1.5 × 1.3 × 1.25 = 24.375.
        if (isExhausted() || isStaggered()) {
            amount *= EXHAUSTED_DAMAGE_MULT;
        }
        if (source.is(DamageTypeTags.IS_FIRE)) {
            amount *= FIRE_DAMAGE_MULT;
        }

        if (isTrapped()) {
            amount *= 1.15f; // a helpless target burns faster
        }
        // a sleeping skarn takes +50% from the hit that wakes it
        if (isResting()) {
            // Waking before super.hurt means the target logic triggered by this hit runs on an
            // awake skarn, so setTarget does not reject it.
            amount *= WAKE_HIT_MULT;
            wakeUp(true);
        }
        boolean result = super.hurt(source, amount);

        // Hit effects and stagger checks run only if super accepted the damage. Checking the
        // thresholds after the damage lets one hit both break the horns and discharge.
        if (result && level() instanceof ServerLevel sl) {
            if (zone == 1) {
                Vec3 m = getMouthPosition();
                sl.sendParticles(ParticleTypes.CRIT, m.x, m.y, m.z, 8, 0.4, 0.4, 0.4, 0.2);
                // Both flinch events reach clients through handleEntityEvent.
                level().broadcastEntityEvent(this, EVENT_HEAD_FLINCH);
                if (isFulgur()) {
                    if (overload >= OVERLOAD_THRESHOLD && !isStaggered() && !isExhausted()) {
                        overloadStagger();
                    }
                } else if (isCharged() && dischargeDamage >= DISCHARGE_HEAD_DAMAGE) {
                    discharge(true); // success: staggers it
                }
            } else if (zone == -1) {
                level().broadcastEntityEvent(this, EVENT_TAIL_FLINCH);
            }
        }
        return result;
    }

    /**
     * Which zone the hit came from — around the body's facing.
     * +1 frontal (head/jaws), 0 body, −1 tail.
     */
    private int zoneFor(@Nullable Vec3 sourcePos) {
        // A null position counts as the body.
        if (sourcePos == null) {
            return 0;
        }
        Vec3 facing = Vec3.directionFromRotation(0, yBodyRot);
        Vec3 toSource = new Vec3(sourcePos.x - getX(), 0, sourcePos.z - getZ());
        // A source within 0.1 blocks horizontally has no usable direction, so it counts as the
        // body.
        if (toSource.lengthSqr() < 0.01) {
            return 0;
        }
        // Above 0.5 means within 60° of the body's facing. Below -0.55 means more than about 123°
        // from the facing, a cone of about ±57° behind. The sides between count as the body.
        double dot = facing.dot(toSource.normalize());
        if (dot > 0.5) {
            return 1;
        }
        if (dot < -0.55) {
            return -1;
        }
        return 0;
    }

    private void breakHorns() {
        // Server only. The break flag is set only here, so a client call leaves the horns intact.
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }

        HuntService.recordPartBreak(sl, this, "horn");
        entityData.set(DATA_HORN_BROKEN, true);
        Vec3 horn = getHornPosition();
        // The severed horn is pushed 0.25 sideways (90° from the facing) and 0.15 up.
        Vec3 side = Vec3.directionFromRotation(0, yBodyRot + 90).scale(0.25);
        SeveredPartEntity.spawn(sl, horn, new ItemStack(com.zenvoza.wildhunt.registry.ModItems.SKARN_HORN.get()),
                1.5f, HORN_CARVES, side.add(0, 0.15, 0));
        sl.sendParticles(ParticleTypes.CRIT, horn.x, horn.y, horn.z, 30, 0.6, 0.5, 0.6, 0.3);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                horn.x, horn.y, horn.z, 40, 0.6, 0.5, 0.6, 0.1);
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, horn.x, horn.y, horn.z, 40, 0.6, 0.5, 0.6, 0.3);
        SkarnSounds.play(sl, horn, SkarnSounds.Cue.PART_BREAK, 1.0f, 1.1f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.horn_broken", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64);
        // losing its horns grounds a first-stage charge
        if (isCharged() && !isFulgur()) {
            // This counts as a hard discharge, so it adds to dischargeCount and can start the
            // transformation.
            discharge(true);
        }
    }

    private void breakTail() {
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }

        HuntService.recordPartBreak(sl, this, "tail");
        entityData.set(DATA_TAIL_BROKEN, true);
        Vec3 tail = getTailPosition();
        // fling the severed tail backward, away from the body
        Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-0.3);
        // The severed tail is pushed 0.3 backward from the body.
        SeveredPartEntity.spawn(sl, tail, new ItemStack(com.zenvoza.wildhunt.registry.ModItems.SKARN_TAIL.get()),
                2.0f, TAIL_CARVES, back);
        sl.sendParticles(ParticleTypes.CRIT, tail.x, tail.y, tail.z, 30, 0.6, 0.6, 0.6, 0.3);
        sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, tail.x, tail.y, tail.z, 30, 0.5, 0.5, 0.5, 0.2);
        SkarnSounds.play(sl, tail, SkarnSounds.Cue.PART_BREAK, 1.0f, 0.9f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.tail_severed", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Immune to lightning, fall, drowning and its own shock. Its bolts are visual, and
        // strikeLightning skips every SkarnEntity anyway.
        return source.is(DamageTypeTags.IS_LIGHTNING)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(ModDamageTypes.SKARN_SHOCK)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Refuses poison, wither, levitation, slowness and weakness, so a shock from another
        // source has no effect on it.
        return !effect.is(MobEffects.POISON) && !effect.is(MobEffects.WITHER)
                && !effect.is(MobEffects.LEVITATION) && !effect.is(MobEffects.MOVEMENT_SLOWDOWN)
                && !effect.is(MobEffects.WEAKNESS) && super.canBeAffected(effect);
    }

    public DamageSource damageSource(ResourceKey<DamageType> key) {
        // Builds the source from the registry each call. registryOrThrow and getHolderOrThrow
        // throw if the key is not registered.
        return new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(key), this);
    }

    // -------- death = collapse into carcass --------

    @Override
    protected boolean shouldDropLoot() {
        // Vanilla death drops are turned off; finishCarve hands out loot per player instead.
        return false; // the reward comes from carving it
    }

    /**
     * Replaces the vanilla death countdown, which would remove the entity, with a 50-tick collapse
     * followed by the carcass phase.
     */
    @Override
    protected void tickDeath() {
        // Carcass logic runs only on the server; the client just holds the pose.
        if (isCarcass()) {
            if (!level().isClientSide) {
                tickCarcass();
            }
            return;
        }
        // deathTime advances on both sides; effects and the switch to carcass happen only on the
        // server.
        deathTime++;
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        if (deathTime == 1) {
            // The first tick drops any first-stage charge silently and plays the death cue.
            discharge(false);
            SkarnSounds.play(this, SkarnSounds.Cue.DEATH);
            shake(0.6f, 26, 44f);
        }
        if (deathTime % 4 == 0) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.2, getZ(),
                    14, 1.8, 0.8, 1.8, 0.1);
        }
        // At tick 26 the collapse sound, a bigger shake and a dust ring play.
        if (deathTime == 26) {
            SkarnSounds.play(this, SkarnSounds.Cue.COLLAPSE);
            shake(0.9f, 14, 50f);
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(),
                    50, 2.5, 0.3, 2.5, 0.03);
        }
        // At DEATH_TICKS the body becomes a carcass instead of being removed.
        if (deathTime >= DEATH_TICKS && !isRemoved()) {
            becomeCarcass();
        }
    }

    private void becomeCarcass() {
        entityData.set(DATA_CARCASS, true);
        carcassTicks = CARCASS_TICKS;
        // Pinning deathTime keeps the collapsed pose and keeps tickDeath from replaying any step.
        deathTime = DEATH_TICKS; // hold the collapsed pose
        setNoAi(true);
        setSilent(true);
        bossEvent.removeAllPlayers();
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(48))) {
            p.displayClientMessage(Component.translatable("carve.wildhunt.carcass", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private void tickCarcass() {
        // The cast holds because tickDeath only calls this on the server.
        ServerLevel sl = (ServerLevel) level();
        carcassTicks--;

        // tick every hunter currently carving — walking off or sprinting interrupts it
        var it = carving.entrySet().iterator();
        // Each carving player is checked every tick. Disconnecting, dying, moving beyond 8 blocks
        // or sprinting cancels the carve without using up one of their carves.
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = sl.getServer().getPlayerList().getPlayer(e.getKey());
            if (p == null || !p.isAlive() || p.distanceTo(this) > 8 || p.isSprinting()) {
                if (p != null) {
                    p.displayClientMessage(Component.translatable("carve.wildhunt.interrupted")
                            .withStyle(ChatFormatting.RED), true);
                }
                it.remove();
                continue;
            }
            int left = e.getValue() - 1;
            // With CARVE_TICKS 30, the remaining ticks run 29 down to 0, so swings, particles and
            // sounds happen at 24, 16, 8 and 0.
            if (left % 8 == 0) {
                p.swing(InteractionHand.MAIN_HAND, true);
                Vec3 at = carvePoint(p);
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                Blocks.BLUE_WOOL.defaultBlockState()),
                        at.x, at.y, at.z, 6, 0.3, 0.2, 0.3, 0.05);
                sl.playSound(null, at.x, at.y, at.z, SoundEvents.HONEY_BLOCK_BREAK,
                        SoundSource.NEUTRAL, 0.8f, 0.7f + random.nextFloat() * 0.3f);
            }
            // Removed through the iterator before finishCarve so the entry is gone before the
            // carve completes.
            if (left <= 0) {
                it.remove();
                finishCarve(p);
            } else {
                e.setValue(left);
            }
        }

        // A warning 400 ticks (20 seconds) before the carcass disappears.
        if (carcassTicks == 400) {
            for (ServerPlayer p : sl.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(32))) {
                p.displayClientMessage(Component.translatable("carve.wildhunt.crumbling")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
        if (carcassTicks <= 0) {
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 120, 2.5, 1.2, 2.5, 0.1);
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.0, getZ(), 80, 2.5, 1.0, 2.5, 0.2);
            // Removed as KILLED once the carcass time runs out, with any carves in progress
            // dropped.
            remove(RemovalReason.KILLED);
        }
    }

    private Vec3 carvePoint(ServerPlayer p) {
        // A point 1.2 blocks short of the body centre (1 block up), measured from the player's
        // eye, and never closer than 0.5. At a distance of 5 it sits 3.8 along the line.
        Vec3 eye = p.getEyePosition();
        Vec3 toward = position().add(0, 1.0, 0).subtract(eye);
        double reach = Math.max(0.5, toward.length() - 1.2);
        return eye.add(toward.normalize().scale(reach));
    }

    public int carvesLeft(ServerPlayer p) {
        // Players who have never carved this carcass get the full CARVES_PER_HUNTER.
        return CARVES_PER_HUNTER - carvesTaken.getOrDefault(p.getUUID(), 0);
    }

    @Override
    public void beginCarve(ServerPlayer p) {
        // One carve per player at a time; a repeat call while carving is ignored.
        if (!isCarcass() || isRemoved() || carving.containsKey(p.getUUID())) {
            return;
        }
        int left = carvesLeft(p);
        if (left <= 0) {
            p.displayClientMessage(Component.translatable("carve.wildhunt.nothing_left")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // The carve finishes later in tickCarcass, not here.
        carving.put(p.getUUID(), CARVE_TICKS);
        p.swing(InteractionHand.MAIN_HAND, true);
        p.displayClientMessage(Component.translatable("carve.wildhunt.carving",
                left, CARVES_PER_HUNTER).withStyle(ChatFormatting.YELLOW), true);
    }

    private void finishCarve(ServerPlayer p) {
        ServerLevel sl = (ServerLevel) level();
        // The count goes up before the loot roll, so a roll that returns no items still uses up a
        // carve.
        carvesTaken.merge(p.getUUID(), 1, Integer::sum);

        // Each roll uses the second-stage table if the skarn died in that stage.
        var table = sl.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        isFulgur() ? FULGUR_CARVES : CARVE_TABLE));
        var params = new LootParams.Builder(sl)
                .withParameter(LootContextParams.THIS_ENTITY, p)
                .withParameter(LootContextParams.ORIGIN, position())
                .create(LootContextParamSets.GIFT);
        Component got = null;
        // Item names are chained into one message through the join key, with counts added for
        // stacks larger than one.
        for (ItemStack stack : table.getRandomItems(params)) {
            Component name = stack.getCount() > 1
                    ? Component.translatable("carve.wildhunt.item_count", stack.getHoverName(), stack.getCount())
                    : stack.getHoverName();
            got = got == null ? name
                    : Component.translatable("carve.wildhunt.item_join", got, name);
            com.zenvoza.wildhunt.hunt.HuntService.recordCarve(p, stack);
            // Items that don't fit in the inventory are dropped at the player.
            if (!p.getInventory().add(stack)) {
                p.drop(stack, false);
            }
        }

        Vec3 at = carvePoint(p);
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BLUE_WOOL.defaultBlockState()),
                at.x, at.y, at.z, 16, 0.4, 0.3, 0.4, 0.08);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.SLIME_SQUISH, SoundSource.NEUTRAL, 1.0f, 0.6f);
        sl.playSound(null, at.x, at.y, at.z, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 0.9f);

        int left = carvesLeft(p);
        p.displayClientMessage(Component.translatable("carve.wildhunt.carved",
                got == null ? Component.literal("...") : got,
                left, CARVES_PER_HUNTER).withStyle(ChatFormatting.GOLD), true);
        // After the last carve a separate chat message follows the action-bar one.
        if (left <= 0) {
            p.sendSystemMessage(Component.translatable("carve.wildhunt.done")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    // -------- turf --------

    @Override
    public boolean turfBusy() {
        // Busy whenever it is a carcass, captive, incapacitated, travelling or about to flee.
        return isCarcass() || isCaptive() || isIncapacitated() || isTravelling() || wantsToFlee();
    }

    @Override
    public boolean turfDown() {
        // Down only while staggered or exhausted.
        return isStaggered() || isExhausted();
    }

    @Override
    public void turfIntimidate() {
        SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 1.4f, 0.7f);
        shake(0.5f, 30, 40f);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.5, getZ(),
                    40, 1.6, 0.9, 1.6, 0.2);
        }
    }

    @Override
    public void turfVictory() {
        SkarnSounds.play(this, SkarnSounds.Cue.HOWL, 0.9f, 1.3f);
        shake(0.3f, 12, 40f);
    }

    @Override
    public void turfKnockdown() {
        // A turf knockdown runs the normal stagger, so tickRecovery turns it into exhaustion. It
        // is ignored while already incapacitated or a carcass.
        if (isIncapacitated() || isCarcass()) {
            return;
        }
        beginAttack(STATE_STAGGER);
        staggerTicks = STAGGER_TICKS;
        getNavigation().stop();
    }

    // -------- habitable --------

    @Override
    public boolean isCaptive() {
        // Read from synced data, so the client also knows whether the skarn is captive.
        return entityData.get(DATA_CAPTIVE);
    }

    @Override
    public void setCaptive(boolean captive) {
        // Entering or leaving captivity clears capture, trap, dose and wear, turns AI back on, and
        // empties both goal selectors. Charge, stage and part breaks are kept.
        entityData.set(DATA_CAPTIVE, captive);
        entityData.set(DATA_CAPTURED, false);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = 0;
        tranqDose = 0;
        clearHuntWear();
        setNoAi(false);
        setAttackState(STATE_IDLE);
        setTarget(null);
        getNavigation().stop();
        removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);
        // A captive becomes invulnerable, persistent and bar-less. Release restores damage and
        // rebuilds the goals through registerGoals.
        if (captive) {
            setInvulnerable(true);
            setPersistenceRequired();
            bossEvent.removeAllPlayers();
        } else {
            setInvulnerable(false);
            registerGoals();
        }
    }

    @Override
    public void habitatSleep() {
        // Wild skarns ignore this; a captive already asleep is not put to sleep again.
        if (isCaptive() && !isResting()) {
            fallAsleep();
        }
    }

    @Override
    public void habitatWake() {
        if (isCaptive()) {
            wakeUp(false);
        }
    }

    @Override
    public boolean isHabitatSleeping() {
        return isResting();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The bar is shown to players who start seeing the skarn, unless it is a carcass or
        // captive.
        if (!isCarcass() && !isCaptive()) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar text in step with the custom name.
        bossEvent.setName(getDisplayName());
    }

    // -------- persistence --------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Charged is written as isCharged, so it is also true in the second stage; reading checks
        // Fulgur first. Stagger, trap, dose, sleep and carving progress are not written, so they
        // start fresh after a reload.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Captive", isCaptive());
        tag.putInt("Charge", getCharge());
        tag.putBoolean("Charged", isCharged());
        tag.putInt("ChargedTicks", chargedTicks);
        tag.putBoolean("Fulgur", isFulgur());
        tag.putInt("Discharges", dischargeCount);
        tag.putFloat("Overload", overload);
        tag.putInt("ExhaustedTicks", exhaustedTicks);
        tag.putFloat("HeadDamage", headDamageTaken);
        tag.putFloat("TailDamage", tailDamageTaken);
        tag.putBoolean("HornBroken", isHornBroken());
        tag.putBoolean("TailBroken", isTailBroken());
        tag.putInt("TrapCooldown", trapCooldown);
        tag.putBoolean("Captured", isCaptured());
        tag.putInt("CapturedTicks", capturedTicks);
        if (home != null) {
            tag.putLong("Home", home.asLong());
        }
        net.minecraft.nbt.ListTag spots = new net.minecraft.nbt.ListTag();
        for (BlockPos p : this.spots) {
            spots.add(net.minecraft.nbt.LongTag.valueOf(p.asLong()));
        }
        tag.put("Spots", spots);
        tag.putInt("RestTimer", restTimer);
        tag.putBoolean("Fled", fled);
        // Carve counts are written only for a carcass, where they matter.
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
        // setCaptive runs first because it clears captured, trapped and the wear timers. The
        // fields read after it then restore their saved values.
        if (tag.getBoolean("Captive")) {
            setCaptive(true);
        }
        entityData.set(DATA_CHARGE, tag.getInt("Charge"));
        exhaustedTicks = tag.getInt("ExhaustedTicks");
        // Exhausted is rebuilt from the timer, with the speed modifier and overlay that
        // becomeExhausted applies, since neither is saved.
        entityData.set(DATA_EXHAUSTED, exhaustedTicks > 0);
        // Each part of exhaustion is rebuilt only while time is left on it.
        if (exhaustedTicks > 0) {
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID, -0.5,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        }
        headDamageTaken = tag.getFloat("HeadDamage");
        tailDamageTaken = tag.getFloat("TailDamage");
        entityData.set(DATA_HORN_BROKEN, tag.getBoolean("HornBroken"));
        entityData.set(DATA_TAIL_BROKEN, tag.getBoolean("TailBroken"));
        trapCooldown = tag.getInt("TrapCooldown");
        entityData.set(DATA_CAPTURED, tag.getBoolean("Captured"));
        capturedTicks = tag.getInt("CapturedTicks");
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        spots.clear();
        // Spots are read back as LongTag entries, matching how they were written.
        for (net.minecraft.nbt.Tag t : tag.getList("Spots", 4)) {
            spots.add(BlockPos.of(((net.minecraft.nbt.LongTag) t).getAsLong()));
        }
        restTimer = tag.getInt("RestTimer");
        fled = tag.getBoolean("Fled");
        // Any saved move, stagger or sleep is dropped; the skarn resumes idle.
        setAttackState(STATE_IDLE); // never resume a transient move after a reload
        dischargeCount = tag.getInt("Discharges");
        overload = tag.getFloat("Overload");
        // Checked before Charged, since a saved second-stage skarn also has Charged set.
        if (tag.getBoolean("Fulgur")) {
            entityData.set(DATA_CHARGE, MAX_CHARGE);
            becomeFulgur(false); // re-arm its passives without re-running the storm effects
        } else if (tag.getBoolean("Charged")) {
            entityData.set(DATA_CHARGE, MAX_CHARGE);
            becomeCharged(false); // re-arm charge passives without re-running the storm effects
            // A restored charge lasts at least 200 ticks, even if it was about to run out.
            chargedTicks = Math.max(200, tag.getInt("ChargedTicks"));
        }
        if (tag.getBoolean("Carcass")) {
            // dead and a pinned deathTime send tickDeath straight to the carcass branch. At least
            // 200 ticks of carcass life remain.
            this.dead = true;
            deathTime = DEATH_TICKS;
            entityData.set(DATA_CARCASS, true);
            carcassTicks = Math.max(200, tag.getInt("CarcassTicks"));
            setNoAi(true);
            setSilent(true);
            for (net.minecraft.nbt.Tag t : tag.getList("Carves", 10)) {
                CompoundTag c = (CompoundTag) t;
                carvesTaken.put(c.getUUID("Hunter"), c.getInt("Carves"));
            }
        }
        // Without a custom name the bar keeps the name it got from the constructor or
        // becomeFulgur.
        if (hasCustomName()) {
            bossEvent.setName(getDisplayName());
        }
    }

    // -------- animation feedback --------

    /** Fraction of the head-flinch pulse remaining at {@code partialTick}, 1→0. */
    public float getHeadFlinch(float partialTick) {
        // The fraction falls linearly within the tick. With headFlinch 6 and a partial tick of
        // 0.5: 5.5 / 6 ≈ 0.92.
        if (headFlinch <= 0) {
            return 0;
        }
        return Math.max(0, (headFlinch - partialTick) / FLINCH_TICKS);
    }

    public float getTailFlinch(float partialTick) {
        if (tailFlinch <= 0) {
            return 0;
        }
        return Math.max(0, (tailFlinch - partialTick) / FLINCH_TICKS);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Only the two flinch bytes are handled here; every other event goes to super.
        switch (id) {
            case EVENT_HEAD_FLINCH -> headFlinch = FLINCH_TICKS;
            case EVENT_TAIL_FLINCH -> tailFlinch = FLINCH_TICKS;
            default -> super.handleEntityEvent(id);
        }
    }

    public void shake(float strength, int duration, float radius) {
        // Captives never shake screens. All other shakes go to players within the given radius;
        // the null means no player is left out.
        if (isCaptive()) {
            return;
        }
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        PacketDistributor.sendToPlayersNear(sl, null, getX(), getY(), getZ(), radius,
                new ScreenShakePayload(getX(), getY(), getZ(), strength, duration, radius));
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The render culling box is 8 blocks wider on each side and 4 taller, beyond the hitbox.
        return getBoundingBox().inflate(8.0, 4.0, 8.0);
    }

    @Override
    protected boolean isImmobile() {
        // Asleep, trapped, captured and staggered all count as immobile, on top of the vanilla
        // rules.
        return super.isImmobile() || isResting() || isTrapped() || isCaptured() || isStaggered();
    }

    @Override
    public boolean isPushable() {
        // Never pushed by other entities.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance, matching setPersistenceRequired.
        return false;
    }

    /**
     * Clears every hunt-wear timer so a skarn entering or leaving captivity
     * doesn't resume in the exhausted, staggered or trapped state.
     */
    private void clearHuntWear() {
        // Only wear timers, stun, overload and the exhausted flag and modifier are reset; charge,
        // stage and part damage are kept.
        staggerTicks = 0;
        exhaustedTicks = 0;
        stunBuildup = 0;
        overload = 0f;
        dischargeDamage = 0f;
        transformTicks = 0;
        trappedTicks = 0;
        tranqDoseTicks = 0;
        entityData.set(DATA_EXHAUSTED, false);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(EXHAUSTED_SPEED_ID);
        }
    }

    /** Captives don't stop nearby players from sleeping. */
    @Override
    public boolean isPreventingPlayerRest(Player player) {
        // A wild skarn still blocks sleep through the vanilla check.
        return !isCaptive() && super.isPreventingPlayerRest(player);
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Captives stay in peaceful difficulty; wild skarns are removed there.
        return !isCaptive();
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        // Refuses to ride any vehicle.
        return false;
    }

    @Override
    public int getMaxHeadYRot() {
        // Limits head turning to 35 degrees from the body.
        return 35;
    }

    @Override
    protected float getSoundVolume() {
        // Sets the volume of any sounds that use the vanilla volume.
        return 1.5f;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // no generic vanilla ambient — Skarn sounds are explicit events only
        if (isCaptive()) {
            // Returning null means vanilla plays nothing; the growl below goes through
            // SkarnSounds, server side only.
            return null;
        }
        if (!level().isClientSide && !isCarcass() && !isResting()) {
            SkarnSounds.play(this, SkarnSounds.Cue.GROWL, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Plays the hurt cue on one hit in three and returns null, so vanilla plays nothing.
        if (!level().isClientSide && random.nextInt(3) == 0) {
            SkarnSounds.play(this, SkarnSounds.Cue.HURT, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null; // tickDeath plays its own collapse cues
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Step sound and a small screen shake on the server only; charged steps are louder and
        // throw sparks.
        if (level().isClientSide) {
            return;
        }
        SkarnSounds.play(this, SkarnSounds.Cue.STEP, isCharged() ? 1.2f : 1.0f, 1.0f);
        shake(0.22f, 5, 18f); // each step rocks the ground slightly
        if (isCharged() && level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.2, getZ(),
                    6, 1.2, 0.1, 1.2, 0.1);
        }
    }

    // -------- animation --------

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.skarn.idle");
    /**
     * Looped clips run until the state changes; play-and-hold clips stop on their last frame until
     * selectAnimation picks another.
     */
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.skarn.walk");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("animation.skarn.run");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlayAndHold("animation.skarn.bite");
    private static final RawAnimation ANIM_CLAW = RawAnimation.begin().thenPlayAndHold("animation.skarn.claw");
    private static final RawAnimation ANIM_POUNCE = RawAnimation.begin().thenPlayAndHold("animation.skarn.pounce");
    private static final RawAnimation ANIM_TAIL_SLAM = RawAnimation.begin().thenPlayAndHold("animation.skarn.tail_slam");
    private static final RawAnimation ANIM_HOWL = RawAnimation.begin().thenPlayAndHold("animation.skarn.howl");
    private static final RawAnimation ANIM_STOMP = RawAnimation.begin().thenPlayAndHold("animation.skarn.stomp");
    private static final RawAnimation ANIM_STAGGER = RawAnimation.begin().thenPlayAndHold("animation.skarn.stagger");
    private static final RawAnimation ANIM_EXHAUSTED = RawAnimation.begin().thenLoop("animation.skarn.exhausted");
    private static final RawAnimation ANIM_SLEEP = RawAnimation.begin().thenLoop("animation.skarn.sleep");
    // held on the final frame while it lies as a carcass
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("animation.skarn.death");
    private static final RawAnimation ANIM_TRANSFORM = RawAnimation.begin().thenPlayAndHold("animation.skarn.transform");
    private static final RawAnimation ANIM_STORM_CALL = RawAnimation.begin()
            .thenPlayAndHold("animation.skarn.storm_call");
    private static final RawAnimation ANIM_DASH = RawAnimation.begin().thenLoop("animation.skarn.dash");
    private static final RawAnimation ANIM_BURST = RawAnimation.begin().thenPlayAndHold("animation.skarn.burst");

    /**
     * Holds the per-instance GeckoLib animation data returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The same 3-tick value is the controller's transition length and the AttackClock setting.
     */
    private static final int ATTACK_TRANSITION = 3;
    private final AttackClock attackClock = new AttackClock(ATTACK_TRANSITION);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller's playback speed comes from the attack clock on every frame.
        controllers.add(new AnimationController<>(this, "main", ATTACK_TRANSITION, this::selectAnimation)
                .setAnimationSpeedHandler(e -> e.attackClock.speed()));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private PlayState selectAnimation(AnimationState<SkarnEntity> state) {
        // The clock is synced before the animation is chosen, with the serial and the timeline for
        // the current state; it gets null while dying.
        attackClock.sync(state, getAttackSerial(),
                isDeadOrDying() ? null : SkarnAttackGoal.TIMELINE.get(getAttackState()));
        // Order of precedence: death, then sleep, then the exhausted pose (shared by trapped and
        // captured), then the attack state.
        if (isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }
        if (isResting()) {
            return state.setAndContinue(ANIM_SLEEP);
        }
        if (isExhausted() || isTrapped() || isCaptured()) {
            return state.setAndContinue(ANIM_EXHAUSTED);
        }
        return switch (getAttackState()) {
            case STATE_BITE -> state.setAndContinue(ANIM_BITE);
            case STATE_CLAW -> state.setAndContinue(ANIM_CLAW);
            case STATE_POUNCE -> state.setAndContinue(ANIM_POUNCE);
            case STATE_TAIL_SLAM -> state.setAndContinue(ANIM_TAIL_SLAM);
            case STATE_HOWL -> state.setAndContinue(ANIM_HOWL);
            case STATE_STOMP -> state.setAndContinue(ANIM_STOMP);
            case STATE_STAGGER -> state.setAndContinue(ANIM_STAGGER);
            case STATE_TRANSFORM -> state.setAndContinue(ANIM_TRANSFORM);
            case STATE_STORM_CALL -> state.setAndContinue(ANIM_STORM_CALL);
            case STATE_DASH -> state.setAndContinue(ANIM_DASH);
            case STATE_BURST -> state.setAndContinue(ANIM_BURST);
            default -> {
                // Walking versus running depends on horizontal speed. For example, a velocity of
                // (0.15, 0, 0.15) gives about 0.21, above 0.19, so it runs. A charged skarn always
                // runs while moving.
                if (!state.isMoving()) {
                    yield state.setAndContinue(ANIM_IDLE);
                }
                Vec3 v = getDeltaMovement();
                double speed = Math.sqrt(v.x * v.x + v.z * v.z);
                yield state.setAndContinue(speed > 0.19 || isCharged() ? ANIM_RUN : ANIM_WALK);
            }
        };
    }

}
