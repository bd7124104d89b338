/*
 * Runs one boss monster, with its state split between synced entity-data flags and server-only
 * counters. The client reads the flags for particles, flinches and the choice of animation. On the
 * server, tick runs serverTick each tick for recovery, traps, naps, capture and limping, while
 * customServerAiStep builds and decays vigor, drives the coil and ends the vigorous phase. Every
 * hit passes through hurt, which uses partFor to pick a body part, scales the damage, fills the
 * part-break meters and can force a stagger that ends in exhaustion. After death, tickDeath turns
 * the body into a carcass whose carving is ticked in tickCarcass. The save methods write most of
 * this state, and loading rebuilds the transient speed modifiers and boss-bar looks.
 */
package com.zenvoza.wildhunt.entity.boss.vorrath;

import com.zenvoza.wildhunt.armor.HunterSkills;
import com.zenvoza.wildhunt.capture.Capturable;
import com.zenvoza.wildhunt.capture.Habitable;
import com.zenvoza.wildhunt.carve.Carvable;
import com.zenvoza.wildhunt.carve.SeveredPartEntity;
import com.zenvoza.wildhunt.combat.HitZoned;
import com.zenvoza.wildhunt.entity.boss.anim.AttackClock;
import com.zenvoza.wildhunt.entity.boss.anim.AttackState;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.Territorial;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.turf.TurfFighter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * <p><b>Vorrath</b> boss monster.</p>
 *
 * <ul>
 *   <li><b>Vigor</b> builds while Vorrath fights (and on every drain) and decays otherwise.
 *       At full vigor it coils, then turns <b>vigorous</b>: faster, harder-hitting,
 *       searing drains.</li>
 *   <li>Head stuns or enough chain damage while vigorous make it lose its grip and stagger;
 *       a stagger ends in <b>exhaustion</b>, where it takes extra damage.</li>
 *   <li>The crest, both chain blades and the tail can be broken off as carvable parts.</li>
 *   <li>Below capture health it limps; a trapped Vorrath with two tranq doses is captured.</li>
 *   <li>On death it becomes a carcass each hunter may carve a few times before it crumbles.</li>
 *   <li>It roams a territory, naps between fights, and heads home when weak.</li>
 * </ul>
 */
public class VorrathEntity extends Monster
        implements GeoEntity, Carvable, Capturable, Territorial, HitZoned, Habitable, TurfFighter {

    /** The hit zone of the last hit taken. */
    private int lastHitZone;
    /**
     * Holds only PART_HEAD, PART_TAIL or PART_BODY, never a chain id. It is set in hurt before the
     * superclass decides whether the hit lands, so a hit rejected by the hurt cooldown still
     * updates it. Early exits in hurt (client side, invulnerable, captive, dying, carcass,
     * captured) leave it unchanged.
     */
    @Override
    public int getLastHitZone() {
        return lastHitZone;
    }

    // ----------------------------------------------------------------- sync

    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.INT);
    // --- vigor ---
    private static final EntityDataAccessor<Integer> DATA_VIGOR =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.INT);
    /**
     * Set by becomeVigorous and cleared by loseGrip. The server reads it for the damage and grip
     * rules, and the client reads it for ember particles and the run animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_VIGOROUS =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * On the server this mirrors exhaustedTicks > 0. becomeExhausted sets it;
     * recoverFromExhaustion and clearHuntWear clear it. On load it is rebuilt from the saved tick
     * count, not saved as its own flag.
     */
    private static final EntityDataAccessor<Boolean> DATA_EXHAUSTED =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    // --- structural ---
    private static final EntityDataAccessor<Boolean> DATA_TAIL_BROKEN =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set only by breakCrest and restored on load; nothing in this class clears it. Once set, head
     * hits use CREST_BROKEN_DAMAGE_MULT and stop filling the crest meter.
     */
    private static final EntityDataAccessor<Boolean> DATA_CREST_BROKEN =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The two chain flags drive vigor: with one set, addVigor halves gains; with both set, vigor
     * cannot build and the coil never starts. A broken side also loses its chain multiplier and
     * grip wear.
     */
    private static final EntityDataAccessor<Boolean> DATA_CHAIN_R_BROKEN =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_CHAIN_L_BROKEN =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    // --- lifecycle ---
    private static final EntityDataAccessor<Boolean> DATA_CARCASS =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set by trap. Cleared when trappedTicks run out, on capture, or by setCaptive. While set,
     * hits take 1.15x and the model shows the exhausted animation.
     */
    private static final EntityDataAccessor<Boolean> DATA_TRAPPED =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * While set, hurt ignores all damage, and serverTick counts capturedTicks down before
     * discarding the entity.
     */
    private static final EntityDataAccessor<Boolean> DATA_CAPTURED =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);
    /** Synced captive (habitat) flag. */
    private static final EntityDataAccessor<Boolean> DATA_CAPTIVE =
            SynchedEntityData.defineId(VorrathEntity.class, EntityDataSerializers.BOOLEAN);

    // Server-to-client flinch events (handleEntityEvent).
    private static final byte EVENT_HEAD_FLINCH = 61;
    /**
     * Broadcast from hurt and consumed in handleEntityEvent. Ids that match neither case fall
     * through to the superclass, so these two must not reuse ids that the superclass handles.
     */
    private static final byte EVENT_TAIL_FLINCH = 62;

    /** Attack states, packed together with a serial by {@link AttackState}. */
    public static final int STATE_IDLE = 0;
    public static final int STATE_BITE = 1;
    public static final int STATE_WHIP_R = 2;
    public static final int STATE_WHIP_L = 3;
    public static final int STATE_SLAM = 4;
    public static final int STATE_SWEEP = 5;
    public static final int STATE_WING_SLAM = 6;
    public static final int STATE_TAIL = 7;
    public static final int STATE_ROAR = 8;
    /**
     * Coil, stagger and sleep use the same state slot as the real attacks, so entering any of them
     * replaces the attack in progress, and only one of them can hold at a time.
     */
    public static final int STATE_COIL = 9;
    public static final int STATE_HOVER = 10;
    public static final int STATE_DIVE = 11;
    public static final int STATE_STAGGER = 12;
    /**
     * isResting is just a test for this state, so any call that sets another state ends the nap
     * without the wake-up bookkeeping.
     */
    public static final int STATE_SLEEP = 13;

    // ----------------------------------------------------------------- tuning

    /** Part ids returned by {@link #partFor}. */
    public static final int PART_HEAD = 1;
    /**
     * partFor never returns PART_BODY for a real position off to the side: side hits always land
     * on a chain. PART_BODY comes only from a null source position or one within 0.1 blocks of the
     * centre.
     */
    public static final int PART_BODY = 0;
    public static final int PART_TAIL = -1;
    public static final int PART_CHAIN_R = 2;
    public static final int PART_CHAIN_L = 3;

    /**
     * Vigor stays within 0 and this value. Reaching it while idle and able to fight starts the
     * coil in customServerAiStep.
     */
    public static final int MAX_VIGOR = 100;
    public static final int ROAR_VIGOR = 25;
    /**
     * Passes through addVigor, so one broken chain turns a drain's 12 into 6, and with both broken
     * a drain adds nothing.
     */
    public static final int DRAIN_VIGOR = 12;
    /** Fraction of max health healed per drain. */
    public static final float DRAIN_HEAL = 0.015f;
    /** Minimum ticks between two drains. */
    public static final int DRAIN_COOLDOWN = 30;
    /** Length of the vigorous phase (45s). */
    public static final int VIGOROUS_TICKS = 900;
    /**
     * Used by attackDamage: with the base ATTACK_DAMAGE of 10, a vigorous attack reports 12.
     */
    public static final float VIGOROUS_DAMAGE_MULT = 1.2f;

    /**
     * Compared against gripDamage, which gathers chain-zone damage after the chain multiplier
     * while vigorous. At CHAIN_LIT_DAMAGE_MULT 1.3 it takes 100 raw damage, for example ten
     * 10-point hits, to force a hard grip loss.
     */
    public static final float GRIP_DAMAGE = 130f;
    /**
     * tickCoil derives its progress as COIL_TICKS minus the remaining ticks, so progress runs from
     * 0 to 39 before the switch to vigorous.
     */
    public static final int COIL_TICKS = 40; // 2s wind-up before going vigorous

    /** Stagger length before exhaustion sets in. */
    public static final int STAGGER_TICKS = 40;
    /**
     * 160 ticks is 8 seconds at 20 ticks per second, counted down in tickRecovery.
     */
    public static final int EXHAUSTED_TICKS = 160;
    /**
     * hurt applies this during stagger as well as exhaustion, after any part multiplier.
     */
    public static final float EXHAUSTED_DAMAGE_MULT = 1.3f;

    /**
     * Replaced by CREST_BROKEN_DAMAGE_MULT once the crest is gone: a 10-point head hit deals 14
     * before the break and 17 after.
     */
    public static final float HEAD_DAMAGE_MULT = 1.4f;
    public static final float CHAIN_DAMAGE_MULT = 1.1f;
    /**
     * Applies only to an intact chain. A hit on a broken chain side gets no multiplier at all.
     */
    public static final float CHAIN_LIT_DAMAGE_MULT = 1.3f; // chains while vigorous
    public static final float TAIL_DAMAGE_MULT = 0.7f;
    /**
     * The break meters hold damage after the part multiplier and the partShare cut. Raw damage
     * needed: crest 220 / 1.4 ≈ 157, chain 130 / 1.1 ≈ 118 (100 while vigorous), tail 150 / 0.7 ≈
     * 214.
     */
    public static final float CREST_BREAK_THRESHOLD = 220f;
    public static final float CHAIN_BREAK_THRESHOLD = 130f;
    public static final float TAIL_BREAK_THRESHOLD = 150f;
    public static final float CREST_BROKEN_DAMAGE_MULT = 1.7f;
    /** Extra damage taken from fire. */
    public static final float FIRE_DAMAGE_MULT = 1.2f;

    /** Death animation length before the body becomes a carcass. */
    public static final int DEATH_TICKS = 60;

    // --- capture lifecycle ---
    public static final float CAPTURE_HEALTH = 0.15f;
    /**
     * Doses count only while tranqDoseTicks is running; a second dose within the window of the
     * first reaches this count.
     */
    public static final int TRANQS_NEEDED = 2;
    public static final int TRANQ_DOSE_TICKS = 400; // 20s before doses expire
    /**
     * 120 ticks, 6 seconds, between capture and the entity being discarded.
     */
    public static final int CAPTURED_TICKS = 120;
    public static final int TRAP_COOLDOWN = 900; // ~45s before re-trappable
    /** Nap length. A resting Vorrath takes no new target and regenerates. */
    public static final int SLEEP_TICKS = 1600;
    /**
     * With 640 max health, naps heal only while health is below 288. At 2.5 every 10 ticks that is
     * 15 per second, so a full 1600-tick nap can restore up to 400.
     */
    public static final float SLEEP_HEAL_CAP = 0.45f; // naps heal only up to this fraction
    /**
     * Applied in hurt only while resting. The same hit wakes it, so only the first blow gets the
     * bonus.
     */
    public static final float WAKE_HIT_MULT = 1.5f;

    // --- territory / carcass ---
    public static final int CARCASS_TICKS = 3600;
    /**
     * Counted per hunter UUID in carvesTaken, so each hunter gets their own three carves.
     */
    public static final int CARVES_PER_HUNTER = 3;
    /**
     * tickCarcass lowers the remaining count from 29 to 0. The swing, particles and sound fire at
     * 24, 16, 8 and 0, and the last one coincides with finishing the carve.
     */
    public static final int CARVE_TICKS = 30;

    // -------- carve loot tables --------
    private static final ResourceLocation CARVE_TABLE =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/vorrath");
    /**
     * These three tables go to the severed part entities spawned by the break methods. The carcass
     * itself rolls CARVE_TABLE.
     */
    private static final ResourceLocation TAIL_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/vorrath_tail");
    private static final ResourceLocation BLADE_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/vorrath_blade");
    private static final ResourceLocation CREST_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/vorrath_crest");

    /**
     * Fixed modifier ids let addOrUpdateTransientModifier replace rather than stack on repeat
     * calls, and let removeModifier find the right one later.
     */
    private static final ResourceLocation VIGOROUS_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "vorrath_vigorous");
    private static final ResourceLocation EXHAUSTED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "vorrath_exhausted");
    private static final ResourceLocation LIMP_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "vorrath_limping");

    /**
     * Players are added in startSeenByPlayer. Colour, darkening, overlay and name follow vigor,
     * exhaustion and limping, and customServerAiStep refreshes progress every AI step.
     */
    private final ServerBossEvent bossEvent;
    /**
     * Set to VIGOROUS_TICKS by becomeVigorous and counted down in customServerAiStep; reaching 0
     * calls loseGrip(false).
     */
    private int vigorousTicks;
    /**
     * Starting at -1000 lets the first drain pass the cooldown check even at tickCount 0.
     */
    private int lastDrainTick = -1000; // drain cooldown gate
    /**
     * A non-zero value counts down in tickRecovery; on reaching 0 while still in STATE_STAGGER it
     * hands over to exhaustion.
     */
    private int staggerTicks;
    private int coilTicks;
    private int exhaustedTicks;
    /**
     * Reset to 0 on entering the vigorous state and on every grip loss, so chain damage taken
     * before or between phases never counts toward GRIP_DAMAGE.
     */
    private float gripDamage;
    /**
     * Also loses one point every 160 ticks in customServerAiStep, and is cleared by
     * becomeVigorous, loseGrip and clearHuntWear.
     */
    private int stunBuildup; // head stuns building toward a grip loss or exhaustion
    /**
     * The four part meters are saved and loaded, so partial progress toward a break survives a
     * reload.
     */
    private float headDamageTaken;
    private float tailDamageTaken;
    private float chainRDamageTaken;
    private float chainLDamageTaken;

    // territory (the hunt layer)
    @Nullable
    private BlockPos home;
    /**
     * Replaced wholesale by setTerritory and returned as the live list by getSpots, so callers
     * read and can change this same list.
     */
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Reset to a random range by setTerritory, restAt and wakeUp, and read by the roaming layer
     * through getRestTimer.
     */
    private int restTimer = 200;
    private int sleepTicks;
    private boolean travelling;
    /**
     * Set once by markFled, saved, and never cleared here; once true, wantsToFlee stays false.
     */
    private boolean fled;

    // capture wear-down + restraint
    private int trappedTicks;
    /**
     * Set to TRAP_COOLDOWN when the monster breaks free. canBeTrapped needs it to be 0, so
     * re-trapping waits 900 ticks.
     */
    private int trapCooldown;
    /**
     * Reset to 0 when the dose window expires, when a capture attempt finds the monster too
     * healthy, and by setCaptive.
     */
    private int tranqDose;
    private int tranqDoseTicks;
    private int capturedTicks;
    /**
     * Last result of isCapturable seen by serverTick, so the limp modifier, bar name and message
     * change only when health crosses the capture line.
     */
    private boolean limping;

    // carcass + carving
    private int carcassTicks;
    /**
     * Completed carves per hunter UUID, saved with the carcass so the per-hunter limit survives a
     * reload.
     */
    private final Map<UUID, Integer> carvesTaken = new HashMap<>();
    /**
     * Carves in progress, mapping a hunter to remaining ticks. This map is not saved, so a reload
     * drops any carve in progress.
     */
    private final Map<UUID, Integer> carving = new HashMap<>();

    // --- client-side hit-zone flinches ---
    private int headFlinch;
    /**
     * Client-only countdowns set from flinch entity events and lowered once per client tick.
     */
    private int tailFlinch;
    private static final int FLINCH_TICKS = 6;

    public VorrathEntity(EntityType<? extends VorrathEntity> type, Level level) {
        super(type, level);
        // xpReward is the experience the vanilla death handling drops.
        this.xpReward = 300;
        // Together with removeWhenFarAway returning false, this keeps the boss from despawning
        // when players leave.
        this.setPersistenceRequired();
        // The bar takes the display name at construction; setCustomName and readAdditionalSaveData
        // refresh it later.
        this.bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.WHITE,
                BossEvent.BossBarOverlay.NOTCHED_10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Monster defaults plus boss stats. A knockback resistance of 1.0 blocks knockback
        // completely.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 640.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.8)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 5.0)
                .add(Attributes.STEP_HEIGHT, 1.5); // the brute power-steps 1.5 blocks
    }

    // ---------------------------------------------------------------- data

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The superclass must define its own keys first; each key defined here starts at the
        // default that the accessors read before any state change.
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_STATE, 0);
        builder.define(DATA_VIGOR, 0);
        builder.define(DATA_VIGOROUS, false);
        builder.define(DATA_EXHAUSTED, false);
        builder.define(DATA_TAIL_BROKEN, false);
        builder.define(DATA_CREST_BROKEN, false);
        builder.define(DATA_CHAIN_R_BROKEN, false);
        builder.define(DATA_CHAIN_L_BROKEN, false);
        builder.define(DATA_CARCASS, false);
        builder.define(DATA_TRAPPED, false);
        builder.define(DATA_CAPTURED, false);
        builder.define(DATA_CAPTIVE, false);
    }

    /**
     * setCaptive(false) calls this again after clearing every goal, so it rebuilds the full goal
     * set from scratch. Lower numbers are higher priority: the attack and roam goals come before
     * wandering and looking.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new VorrathAttackGoal(this));
        goalSelector.addGoal(2, new VorrathRoamGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 24f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag makes it target only players it can see; HurtByTargetGoal at priority 1
        // lets it turn on an attacker first.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ------------------------------------------------------------ accessors

    public int getAttackState() {
        // The stored int packs the state together with a serial. This returns only the state id,
        // which every isX state check below compares against.
        return AttackState.id(entityData.get(DATA_ATTACK_STATE));
    }

    /** The serial changes when an attack *restarts*, even into the same state -
     *  the anim layer keys its re-trigger off it. */
    public int getAttackSerial() {
        return AttackState.serial(entityData.get(DATA_ATTACK_STATE));
    }

    /**
     * This is the path for every return to STATE_IDLE and for falling asleep. beginAttack is used
     * when the animation must restart.
     */
    public void setAttackState(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.change(entityData.get(DATA_ATTACK_STATE), state));
    }

    /** Starts an attack as a new serial, so a move into the state it is already
     *  in still restarts the model animation. */
    public void beginAttack(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.begin(entityData.get(DATA_ATTACK_STATE), state));
    }

    /**
     * True for any non-idle state, including sleep, coil and stagger, not only for real attacks.
     */
    public boolean isAttacking() {
        return getAttackState() != STATE_IDLE;
    }

    public int getVigor() {
        return entityData.get(DATA_VIGOR);
    }

    public boolean isVigorous() {
        return entityData.get(DATA_VIGOROUS);
    }

    /** Winding up to go vigorous. */
    public boolean isCoiling() {
        return getAttackState() == STATE_COIL;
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

    public boolean isCrestBroken() {
        return entityData.get(DATA_CREST_BROKEN);
    }

    public boolean isChainBroken(boolean right) {
        return entityData.get(right ? DATA_CHAIN_R_BROKEN : DATA_CHAIN_L_BROKEN);
    }

    public boolean areBothChainsBroken() {
        return isChainBroken(true) && isChainBroken(false);
    }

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

    /** Sleeping. */
    public boolean isResting() {
        return getAttackState() == STATE_SLEEP;
    }

    /** Hovering or diving. */
    public boolean isAirborne() {
        int s = getAttackState();
        return s == STATE_HOVER || s == STATE_DIVE;
    }

    /** Any state in which it cannot fight normally. */
    public boolean isIncapacitated() {
        // Gates addVigor, the coil trigger, passive vigor gain, turfBusy and turfKnockdown.
        // Coiling counts too, so addVigor refuses vigor during the wind-up.
        return isStaggered() || isExhausted() || isTrapped() || isCaptured()
                || isResting() || isDeadOrDying() || isCoiling();
    }

    // --- pivots ---

    public Vec3 getMouthPosition() {
        // The pivots use only the horizontal body yaw, so they ignore head turning and pitch. The
        // mouth sits 5 blocks ahead and 2.1 blocks up.
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yBodyRot);
        return position().add(fwd.scale(5.0)).add(0.0, 2.1, 0.0);
    }

    public Vec3 getCrestPosition() {
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yBodyRot);
        return position().add(fwd.scale(3.6)).add(0.0, 2.9, 0.0);
    }

    public Vec3 getTailPosition() {
        // Scaling the forward vector by -5.2 puts the tail pivot 5.2 blocks behind the body
        // centre, 2 blocks up.
        Vec3 back = Vec3.directionFromRotation(0.0F, yBodyRot).scale(-5.2);
        return position().add(back).add(0.0, 2.0, 0.0);
    }

    /** Right arm +90 / left -90 off the body's forward. */
    public Vec3 getKnucklePosition(boolean right) {
        // Yaw +90 gives the same right-hand vector partFor uses, so PART_CHAIN_R hits and the
        // right knuckle are on one side.
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yBodyRot);
        Vec3 side = Vec3.directionFromRotation(0.0F, yBodyRot + (right ? 90.0F : -90.0F));
        return position().add(fwd.scale(1.5)).add(side.scale(2.3)).add(0.0, 0.3, 0.0);
    }

    /**
     * The -4.5 forward scale puts the resting blades behind the body centre, 2.5 blocks out to
     * each side.
     */
    public Vec3 getBladeRestPosition(boolean right) {
        Vec3 fwd = Vec3.directionFromRotation(0.0F, yBodyRot);
        Vec3 side = Vec3.directionFromRotation(0.0F, yBodyRot + (right ? 90.0F : -90.0F));
        return position().add(fwd.scale(-4.5)).add(side.scale(2.5)).add(0.0, 0.5, 0.0);
    }

    // ----------------------------------------------------------- combat code

    /** Build vigor; halved while one chain is broken, none with both broken. */
    public void addVigor(int amount) {
        // While already vigorous, incapacitated (coiling included) or with both chains broken,
        // vigor does not change at all.
        if (isVigorous() || isIncapacitated() || areBothChainsBroken()) return;
        if (isChainBroken(true) || isChainBroken(false)) {
            // Halving rounds down but never below 1: a drain's 12 becomes 6, while the passive +1
            // from customServerAiStep stays 1.
            amount = Math.max(1, amount / 2);
        }
        int vigor = Math.min(MAX_VIGOR, getVigor() + amount);
        entityData.set(DATA_VIGOR, vigor);
    }

    /** A drain bite: heals, builds vigor and - while vigorous - sears the victim.
     *  Does nothing within {@link #DRAIN_COOLDOWN} ticks of the last drain. */
    public void drain(LivingEntity victim) {
        // A carcass or dead body never drains, so it cannot heal or gain vigor after death.
        if (isCarcass() || !isAlive()) return;
        if (tickCount - lastDrainTick < DRAIN_COOLDOWN) return;
        lastDrainTick = tickCount;
        // 1.5% of 640 max health is 9.6 health per drain.
        heal(getMaxHealth() * DRAIN_HEAL);
        addVigor(DRAIN_VIGOR);
        // Checked after addVigor. addVigor only fills the vigor meter and never sets the vigorous
        // flag, so a drain that fills vigor does not sear; only drains during the vigorous phase
        // do.
        if (isVigorous()) sear(victim, 40);
        if (level() instanceof ServerLevel server) {
            Vec3 from = victim.position().add(0.0, victim.getBbHeight() * 0.6, 0.0);
            Vec3 to = getMouthPosition();
            // Fourteen points along the line from the victim to the mouth, with f from 0 to 13/14.
            // Each is lifted by sin(f·π)·0.8, so the stream arcs up to 0.8 blocks in the middle.
            for (int i = 0; i < 14; i++) {
                double f = i / 14.0;
                Vec3 p = from.add(to.subtract(from).scale(f));
                server.sendParticles(BLOOD, p.x, p.y + Math.sin(f * Math.PI) * 0.8, p.z, 1, 0.1, 0.1, 0.1, 0);
            }
            server.sendParticles(ParticleTypes.DAMAGE_INDICATOR, from.x, from.y, from.z, 4, 0.3, 0.3, 0.3, 0.1);
        }
        VorrathSounds.play(this, VorrathSounds.Cue.DRAIN, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        // Only a player victim gets the action-bar notice; other mobs are still healed from and
        // seared.
        if (victim instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("entity.wildhunt.vorrath.drained")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    /** Begin the coil: it stands still and rattles until it turns vigorous. */
    private void beginCoil() {
        // The guard keeps a repeat call from restarting the wind-up or re-coiling during the
        // vigorous phase.
        if (isCoiling() || isVigorous()) return;
        beginAttack(STATE_COIL);
        coilTicks = COIL_TICKS;
        // Stopping navigation and horizontal motion, while keeping vertical velocity, holds it in
        // place but still lets it fall.
        getNavigation().stop();
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        VorrathSounds.play(this, VorrathSounds.Cue.RATTLE, 1.4f, 0.7f);
        shake(0.4f, 40, 44f);
    }

    /**
     * customServerAiStep calls this on every AI step while coiling and returns right after, so
     * vigor, stun decay and the vigorous timer are all frozen during the wind-up.
     */
    private void tickCoil() {
        getNavigation().stop();
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        // Read before the decrement: the first call sees t = 0, and the last sees t = 39, just as
        // coilTicks reaches 0.
        int t = COIL_TICKS - coilTicks; // ascending progress
        coilTicks--;
        // Every third tick of the wind-up, each blade gives off embers.
        if (level() instanceof ServerLevel server && t % 3 == 0) {
            for (boolean right : new boolean[]{true, false}) {
                Vec3 b = getBladeRestPosition(right);
                Vec3 k = getKnucklePosition(right);
                // The ember point slides from the blade's rest position toward its knuckle as t
                // grows, reaching 39/40 of the way on the last tick.
                Vec3 p = b.add(k.subtract(b).scale(Math.min(1.0, t / (double) COIL_TICKS)));
                server.sendParticles(EMBER, p.x, p.y + 0.5, p.z, 4, 0.4, 0.3, 0.4, 0.02);
            }
        }
        // A second, higher rattle at tick 18, about halfway through the coil.
        if (t == 18) {
            VorrathSounds.play(this, VorrathSounds.Cue.RATTLE, 1.2f, 1.1f);
        }
        if (coilTicks <= 0) {
            becomeVigorous();
        }
    }

    private void becomeVigorous() {
        // Vigor is left at its full value. loseGrip zeroes it when the phase ends.
        entityData.set(DATA_VIGOROUS, true);
        vigorousTicks = VIGOROUS_TICKS;
        // Clearing grip and stun here means damage or head stuns taken before the phase never
        // count toward ending it.
        gripDamage = 0f;
        stunBuildup = 0;
        // Leaving STATE_COIL ends the coil, since isCoiling only checks the state.
        setAttackState(STATE_IDLE);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1.25: 0.32 becomes 0.4. It stacks
            // multiplicatively with the limp (0.8x) and exhaustion (0.5x) modifiers, so vigorous
            // plus limping gives 0.32 × 1.25 × 0.8 = 0.32.
            speed.addOrUpdateTransientModifier(new AttributeModifier(VIGOROUS_SPEED_ID, 0.25,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        bossEvent.setDarkenScreen(true);
        VorrathSounds.play(this, VorrathSounds.Cue.VIGOR_UP);
        shake(0.9f, 24, 52f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 2, 0.5, 0.5, 0.5, 0);
            server.sendParticles(EMBER, getX(), getY() + 1.5, getZ(), 160, 3.0, 1.5, 3.0, 0.1);
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0, getZ(),
                    40, 2.5, 1.0, 2.5, 0.05);
            tellNearby(Component.translatable("entity.wildhunt.vorrath.vigorous", getDisplayName())
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), 64.0);
        }
    }

    /** Leave the vigorous state and reset vigor. A hard loss also staggers it. */
    public void loseGrip(boolean hard) {
        // The resets below always run, but the effects and the stagger depend on whether it was
        // vigorous before the call.
        boolean was = isVigorous();
        entityData.set(DATA_VIGOROUS, false);
        // Vigor is zeroed on every call, so fallAsleep, capture and the first death tick also wipe
        // any vigor built so far.
        entityData.set(DATA_VIGOR, 0);
        vigorousTicks = 0;
        gripDamage = 0f;
        stunBuildup = 0;
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(VIGOROUS_SPEED_ID);
        }
        bossEvent.setColor(BossEvent.BossBarColor.WHITE);
        bossEvent.setDarkenScreen(false);
        // A hard loss on a monster that was not vigorous does nothing beyond the resets: no
        // stagger follows.
        if (!was) return;
        VorrathSounds.play(this, VorrathSounds.Cue.LOSE_GRIP);
        shake(0.8f, 16, 40f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(EMBER, getX(), getY() + 1.2, getZ(), 120, 3.0, 1.0, 3.0, 0.15);
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.5, 0.2, 2.5, 0.02);
            tellNearby(Component.translatable(hard ? "entity.wildhunt.vorrath.grip_lost"
                            : "entity.wildhunt.vorrath.vigor_faded", getDisplayName())
                    .withStyle(hard ? ChatFormatting.GOLD : ChatFormatting.GRAY), 64.0);
        }
        if (hard) {
            beginAttack(STATE_STAGGER);
            staggerTicks = STAGGER_TICKS;
            getNavigation().stop();
            // Restoring gravity brings it down if it was airborne when the grip broke.
            setNoGravity(false);
        }
    }

    /** A sticky hit to the head builds stun: two while vigorous strip the grip,
     *  three otherwise exhaust it. Returns whether the stun took effect. */
    public boolean stickyToHead(Vec3 at) {
        // Only a position that partFor maps to the head counts; a sticky hit anywhere else adds no
        // stun.
        if (isCaptive() || partFor(at) != PART_HEAD || isCarcass() || isCaptured()) return false;
        stunBuildup++;
        if (level() instanceof ServerLevel server) {
            Vec3 mouth = getMouthPosition();
            // More particles as stun builds: 10, then 14, then 18.
            server.sendParticles(ParticleTypes.ENCHANTED_HIT, mouth.x, mouth.y + 0.5, mouth.z,
                    6 + stunBuildup * 4, 0.6, 0.4, 0.6, 0.1);
        }
        // Two stuns while vigorous end the phase hard. loseGrip also resets stunBuildup, and the
        // stagger it starts turns into exhaustion in tickRecovery.
        if (isVigorous() && stunBuildup >= 2) {
            loseGrip(true);
            return true;
        }
        // Out of the vigorous phase it takes three. If it is already exhausted or staggered, the
        // count keeps rising without effect until the 160-tick decay lowers it.
        if (stunBuildup >= 3 && !isExhausted() && !isStaggered()) {
            stunBuildup = 0;
            becomeExhausted();
            return true;
        }
        return false;
    }

    /** Exhaustion: slowed down and taking extra damage until it recovers. */
    private void becomeExhausted() {
        entityData.set(DATA_EXHAUSTED, true);
        exhaustedTicks = EXHAUSTED_TICKS;
        // Setting STATE_IDLE cancels any attack or stagger in progress; the exhausted flag, not
        // the attack state, marks this condition.
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        getNavigation().stop();
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // A -0.5 total multiplier halves the movement speed until recovery removes it.
            speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID, -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        VorrathSounds.play(this, VorrathSounds.Cue.EXHAUSTED);
        shake(0.6f, 12, 32f);
        // The PROGRESS overlay marks exhaustion on the bar; recoverFromExhaustion puts NOTCHED_10
        // back.
        bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.5, 0.2, 2.5, 0.02);
        }
    }


    /**
     * Called only when exhaustedTicks reaches 0 in tickRecovery. It does not touch vigor or the
     * attack state.
     */
    private void recoverFromExhaustion() {
        entityData.set(DATA_EXHAUSTED, false);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(EXHAUSTED_SPEED_ID);
        }
        bossEvent.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        VorrathSounds.play(this, VorrathSounds.Cue.RECOVER);
        shake(0.3f, 8, 26f);
    }

    /** Wither and slowness on the victim, unless it has wraith vigor. */
    public void sear(LivingEntity victim, int ticks) {
        // A victim with wraith vigor is fully skipped: no effects, particles or message.
        if (HunterSkills.hasWraithVigor(victim)) return;
        // The booleans are ambient false, particles hidden, icon shown. Passing this records
        // Vorrath as the source of each effect.
        victim.addEffect(new MobEffectInstance(MobEffects.WITHER, ticks, 0, false, false, true), this);
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 0, false, false, true), this);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(EMBER, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    16, 0.4, 0.6, 0.4, 0.05);
        }
        if (victim instanceof ServerPlayer player) {
            player.displayClientMessage(Component.translatable("entity.wildhunt.vorrath.seared")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    /** Attack attribute, with the vigorous multiplier. */
    public float attackDamage() {
        // Reads the live attribute, so speed or damage modifiers added elsewhere are included
        // before the vigorous multiplier.
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return isVigorous() ? dmg * VIGOROUS_DAMAGE_MULT : dmg;
    }

    // ------------------------------------------------ Capturable (capture lifecycle)

    @Override
    public boolean isCapturable() {
        // Below 15% of 640, that is 96 health or less. This threshold drives the limp, fleeing and
        // capture.
        return isAlive() && !isCaptured() && getHealth() <= getMaxHealth() * CAPTURE_HEALTH;
    }

    @Override
    public boolean canBeTrapped() {
        // Every condition must hold: alive, wild, not captured, not already trapped, standing on
        // ground, trap cooldown at 0, and neither hovering nor diving.
        return isAlive() && !isCaptive() && !isCaptured() && !isTrapped() && onGround()
                && trapCooldown == 0 && !isAirborne();
    }

    @Override
    public void trap(BlockPos trapPos, int ticks) {
        if (!canBeTrapped()) return;
        entityData.set(DATA_TRAPPED, true);
        // Integer math: a 200-tick trap holds a vigorous monster for 120 ticks.
        trappedTicks = isVigorous() ? ticks * 3 / 5 : ticks; // vigorous breaks free sooner
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        getNavigation().stop();
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        VorrathSounds.play(this, VorrathSounds.Cue.EXHAUSTED, 1.0f, 1.1f);
        shake(0.5f, 10, 32f);
        tellNearby(Component.translatable("capture.wildhunt.trapped").withStyle(ChatFormatting.YELLOW), 48.0);
        // Doses given before the trap still count while their window runs, so trapping an already
        // dosed, weak monster captures it at once with no capturer named.
        if (tranqDose >= TRANQS_NEEDED && isCapturable()) {
            capture(null);
        }
    }

    @Override
    public void tranq(@Nullable ServerPlayer thrower) {
        if (!isAlive() || isCaptured() || isCarcass() || isCaptive()) return;
        // Doses build even when it is not trapped. Each dose restarts the 400-tick window, so the
        // count expires 20 seconds after the latest dose.
        tranqDose++;
        tranqDoseTicks = TRANQ_DOSE_TICKS;
        if (level() instanceof ServerLevel server) {
            Vec3 mouth = getMouthPosition();
            server.sendParticles(ParticleTypes.WITCH, mouth.x, mouth.y + 0.5, mouth.z, 20, 1.0, 0.6, 1.0, 0.05);
        }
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
            // A failed attempt on a monster still above capture health throws away all doses, so
            // two fresh doses are needed after it weakens.
            tranqDose = 0;
            VorrathSounds.play(this, VorrathSounds.Cue.SNARL);
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.too_strong")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    private void capture(@Nullable ServerPlayer capturer) {
        // A quiet grip loss ends any vigorous phase and zeroes vigor without a stagger.
        loseGrip(false);
        entityData.set(DATA_CAPTURED, true);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = CAPTURED_TICKS;
        setAttackState(STATE_IDLE);
        // With AI off it no longer runs goals; serverTick still counts capturedTicks down to
        // removal.
        setNoAi(true);
        getNavigation().stop();
        setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
        bossEvent.removeAllPlayers();
        VorrathSounds.play(this, VorrathSounds.Cue.EXHAUSTED, 1.2f, 0.7f);
        shake(0.7f, 18, 44f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 40, 2.5, 1.0, 2.5, 0.05);
            tellNearby(Component.translatable("capture.wildhunt.captured", getDisplayName())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 64.0);
            // Only the server branch reports the capture, with a null capturer when the trap
            // finished it.
            HuntService.onMonsterCaptured(server, this, capturer);
        }
    }

    /** Broadcast-style actionbar line to nearby players. */
    private void tellNearby(Component message, double radius) {
        // The search area is the bounding box grown by radius on every axis, so the area is a box,
        // not a sphere.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(radius))) {
            player.displayClientMessage(message, true);
        }
    }

    // --- Territorial ---

    @Override
    public void setTerritory(BlockPos home, List<BlockPos> spots) {
        this.home = home;
        this.spots.clear();
        this.spots.addAll(spots);
        // After a new territory it waits 300 to 899 ticks before the first rest.
        this.restTimer = 300 + random.nextInt(600);
    }

    public boolean hasTerritory() {
        // True if either a home or at least one spot is set.
        return home != null || !spots.isEmpty();
    }

    @Nullable
    public BlockPos getHome() {
        return home;
    }

    public List<BlockPos> getSpots() {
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
        this.fled = true;
    }

    /**
     * Whether it should head home: capturable, free to move, not yet fled,
     * and more than 24 blocks from home.
     */
    public boolean wantsToFlee() {
        // distSqr is compared with 24 × 24 = 576, so it wants to flee only when more than 24
        // blocks from home.
        return home != null && !fled && isCapturable() && !isTrapped() && !isIncapacitated()
                && !isAirborne() && blockPosition().distSqr(home) > 24 * 24;
    }

    /** Resets the rest timer after resting at a spot. */
    public void restAt(BlockPos spot) {
        // The spot is not stored; only the timer is reset, to 500 to 1499 ticks.
        this.restTimer = 500 + random.nextInt(1000);
    }

    // --- the nap ---

    public void fallAsleep() {
        // Called first so it never sleeps while vigorous, and its vigor is reset to 0.
        loseGrip(false);
        setAttackState(STATE_SLEEP);
        sleepTicks = SLEEP_TICKS;
        // The setTarget override lets null through even while resting, so this clears the target.
        setTarget(null);
        getNavigation().stop();
        VorrathSounds.play(this, VorrathSounds.Cue.EXHAUSTED, 0.7f, 0.8f);
        if (!isCaptive()) {
            tellNearby(Component.translatable("hunt.wildhunt.monster_sleeps",
                    getDisplayName()).withStyle(ChatFormatting.AQUA), 64.0);
        }
    }

    private void wakeUp(boolean startled) {
        // Does nothing unless it is asleep, so a wake call on an awake monster leaves restTimer
        // alone.
        if (!isResting()) return;
        setAttackState(STATE_IDLE);
        sleepTicks = 0;
        // Another nap can come 400 to 799 ticks after waking, counted by the restTimer rule in
        // serverTick.
        restTimer = 400 + random.nextInt(400);
        if (startled) {
            VorrathSounds.play(this, VorrathSounds.Cue.ROAR, 1.0f, 1.2f);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Sleeping or captive Vorrath takes no new target.
        if (target != null && (isResting() || isCaptive())) {
            // The existing target is kept; only new non-null targets are refused.
            return;
        }
        // The growl plays only on a change from no target to some target, not when it switches
        // from one target to another.
        boolean noticed = getTarget() == null && target != null;
        super.setTarget(target);
        if (noticed && !level().isClientSide) {
            VorrathSounds.play(this, VorrathSounds.Cue.GROWL, 1.2f, 0.9f);
        }
    }

    // ------------------------------------------------------------ tick loop

    @Override
    public void tick() {
        // Vanilla ticking, goals and AI steps included, runs first; the side-specific work
        // follows.
        super.tick();
        if (level().isClientSide) {
            clientTick();
        } else {
            serverTick();
        }
    }

    private void clientTick() {
        // These countdowns only lower the flinch values that getHeadFlinch and getTailFlinch read.
        if (headFlinch > 0) headFlinch--;
        if (tailFlinch > 0) tailFlinch--;

        if (isCarcass()) {
            // A carcass gives off ash on about one tick in eight and skips every other effect.
            if (random.nextInt(8) == 0) {
                level().addParticle(ParticleTypes.ASH, getRandomX(0.9), getY() + 0.5 + random.nextDouble(),
                        getRandomZ(0.9), 0.0, 0.01, 0.0);
            }
            return;
        }
        if (isVigorous()) {
            // The blades shed embers while vigorous.
            if (random.nextInt(2) == 0) {
                Vec3 b = getBladeRestPosition(random.nextBoolean());
                level().addParticle(EMBER, b.x + (random.nextDouble() - 0.5) * 3.0,
                        b.y + random.nextDouble() * 0.6, b.z + (random.nextDouble() - 0.5) * 3.0,
                        0.0, 0.03, 0.0);
            }
            if (random.nextInt(4) == 0) {
                level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, getRandomX(0.8),
                        getRandomY() + 0.4, getRandomZ(0.8), 0.0, 0.02, 0.0);
            }
        } else if (getVigor() > 0 && random.nextInt(Math.max(2, 16 - getVigor() / 7)) == 0) {
            Vec3 b = getBladeRestPosition(random.nextBoolean());
            level().addParticle(EMBER, b.x + (random.nextDouble() - 0.5) * 2.0,
                    b.y + 0.2, b.z + (random.nextDouble() - 0.5) * 2.0, 0.0, 0.02, 0.0);
        }
        // Breath puffs every sixth tick while exhausted, staggered or trapped.
        if ((isExhausted() || isStaggered() || isTrapped()) && tickCount % 6 == 0) {
            Vec3 m = getMouthPosition();
            level().addParticle(ParticleTypes.CLOUD, m.x, m.y - 0.3, m.z, 0.0, 0.02, 0.0);
        }
    }

    /**
     * Runs at the top of serverTick, before the sleep, capture and trap branches, so stagger and
     * exhaustion still count down while it rests or is trapped.
     */
    private void tickRecovery() {
        if (staggerTicks > 0) {
            staggerTicks--;
            getNavigation().stop();
            // If something else has left STATE_STAGGER before the timer ran out, no exhaustion
            // follows.
            if (staggerTicks == 0 && isStaggered()) {
                setAttackState(STATE_IDLE);
                becomeExhausted(); // a stagger always ends in exhaustion
            }
        }
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
            if (exhaustedTicks == 0) {
                recoverFromExhaustion();
            }
        }
    }

    /**
     * Runs from tick every server tick, separate from customServerAiStep, so these timers keep
     * running even when AI is switched off, as after capture.
     */
    private void serverTick() {
        if (isCarcass() || !isAlive()) return;
        if (isCaptive()) return; // companion mode: no hunt logic
        tickRecovery();

        if (trapCooldown > 0) trapCooldown--;
        // The pre-decrement resets the doses on exactly the tick the window reaches 0.
        if (tranqDoseTicks > 0 && --tranqDoseTicks == 0) tranqDose = 0;

        // The rest timer only runs down while idle with no target.
        if (restTimer > 0 && getTarget() == null && getAttackState() == STATE_IDLE) {
            restTimer--;
        }

        // Asleep: regenerate up to the cap until the nap ends.
        if (isResting()) {
            // While asleep the later capture, trap and limp checks are skipped by the return
            // below.
            getNavigation().stop();
            sleepTicks--;
            // Heals 2.5 every 10 ticks, only while below the nap cap.
            if (getHealth() < getMaxHealth() * SLEEP_HEAL_CAP && tickCount % 10 == 0) {
                heal(2.5f);
            }
            if (sleepTicks <= 0) {
                wakeUp(false);
            }
            return;
        }

        // Captured: linger briefly, then vanish.
        if (isCaptured()) {
            capturedTicks--;
            if (tickCount % 4 == 0 && level() instanceof ServerLevel server) {
                Vec3 m = getMouthPosition();
                server.sendParticles(ParticleTypes.WITCH, m.x, m.y + 0.8, m.z, 2, 0.5, 0.3, 0.5, 0.02);
            }
            if (capturedTicks <= 0 && level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 120, 3.0, 1.2, 3.0, 0.08);
                // DISCARDED removes it outright without death handling, so no carcass appears.
                remove(RemovalReason.DISCARDED);
            }
            return;
        }
        if (isTrapped()) {
            getNavigation().stop();
            setDeltaMovement(0.0, getDeltaMovement().y, 0.0);
            trappedTicks--;
            // Checked after the decrement, so the struggle pulse plays on multiples of 20,
            // including the tick it breaks free.
            if (trappedTicks % 20 == 0 && level() instanceof ServerLevel server) {
                VorrathSounds.play(this, VorrathSounds.Cue.RATTLE, 0.9f, 0.9f);
                shake(0.2f, 6, 24f);
                server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 10, 2.5, 0.2, 2.5, 0.02);
            }
            if (trappedTicks <= 0) {
                entityData.set(DATA_TRAPPED, false);
                // The cooldown starts only after breaking free, not after a capture.
                trapCooldown = TRAP_COOLDOWN;
                VorrathSounds.play(this, VorrathSounds.Cue.ROAR, 1.0f, 1.1f);
                shake(0.5f, 10, 32f);
                tellNearby(Component.translatable("capture.wildhunt.broke_free").withStyle(ChatFormatting.RED), 48.0);
            }
        }

        // Capturable threshold crossed (either way): the limp + the boss-bar flip.
        boolean weak = isCapturable();
        // The limp switches on or off only at a crossing. Healing back above 96 health, for
        // example from a drain or a nap, removes it again.
        if (weak != limping) {
            limping = weak;
            AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                if (weak) {
                    // A 0.8x total speed multiplier while limping.
                    speed.addOrUpdateTransientModifier(new AttributeModifier(LIMP_SPEED_ID, -0.2,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                } else {
                    speed.removeModifier(LIMP_SPEED_ID);
                }
            }
            // The bar name gets the limping label while weak; a later setCustomName replaces it
            // with the plain display name.
            bossEvent.setName(weak
                    ? Component.translatable("entity.wildhunt.vorrath.limping", getDisplayName())
                    : getDisplayName());
            if (weak) {
                VorrathSounds.play(this, VorrathSounds.Cue.EXHAUSTED, 0.8f, 1.0f);
                tellNearby(Component.translatable("capture.wildhunt.limping", getDisplayName())
                        .withStyle(ChatFormatting.AQUA), 64.0);
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        // Carcasses and captives skip every vigor and boss-bar update, even though vanilla AI may
        // still run for a captive.
        if (isCarcass() || isCaptive()) return;
        super.customServerAiStep();
        // Updated every AI step, so the bar tracks healing and damage without extra hooks.
        bossEvent.setProgress(getHealth() / getMaxHealth());

        // The return during the coil skips stun decay and vigor changes.
        if (isCoiling()) {
            tickCoil();
            return;
        }

        // One stun point is forgotten every 160 ticks (8 seconds).
        if (stunBuildup > 0 && tickCount % 160 == 0) stunBuildup--; // slow forgetting

        if (isVigorous()) {
            // The pre-decrement gives 900 AI steps of vigorous phase before a quiet grip loss.
            if (--vigorousTicks <= 0) {
                loseGrip(false);
            }
        } else {
            // Vigor builds while fighting and decays otherwise; at full it coils.
            if (getVigor() >= MAX_VIGOR && !isIncapacitated() && !isAirborne()
                    && getAttackState() == STATE_IDLE && !areBothChainsBroken()) {
                // The coil needs full vigor and an idle, grounded, able monster with at least one
                // chain left. At full vigor in the middle of an attack it waits for idle.
                beginCoil();
            } else if (getTarget() != null && !isIncapacitated()) {
                // Passive gain is +1 every 24 ticks while it has a target, so filling from 0 to
                // 100 takes 2400 ticks. One broken chain does not slow this, because halving 1
                // still gives 1.
                if (tickCount % 24 == 0) addVigor(1);
            } else if (getVigor() > 0 && tickCount % 12 == 0) {
                // Without a target, vigor decays by 1 every 12 ticks, so a full meter empties in
                // 1200 ticks.
                entityData.set(DATA_VIGOR, getVigor() - 1);
            }
        }

        if (isVigorous() && tickCount % 36 == 0) {
            VorrathSounds.play(this, VorrathSounds.Cue.RATTLE, 0.6f, 0.8f + random.nextFloat() * 0.3f);
        }
    }

    // ----------------------------------------------------------- damage code

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls and invulnerable sources go straight to the superclass, so no part meters
        // or zone updates happen for them.
        if (level().isClientSide || isInvulnerableTo(source)) {
            return super.hurt(source, amount);
        }
        // Captives are set invulnerable in setCaptive; this still blocks everything except damage
        // that bypasses invulnerability.
        if (isCaptive() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false; // captives only take damage that bypasses invulnerability
        }
        // Dying, carved and captured ones take no damage and build no part damage.
        if (isDeadOrDying() || isCarcass() || isCaptured()) return false;

        // partFor treats a null source position as a body hit.
        Vec3 from = source.getSourcePosition();
        int part = partFor(from);
        // chain hits while vigorous count as head-zone hits
        lastHitZone = part == PART_HEAD ? PART_HEAD
                : part == PART_TAIL ? PART_TAIL
                : (part == PART_CHAIN_R || part == PART_CHAIN_L) && isVigorous() ? PART_HEAD : PART_BODY;

        if (part == PART_HEAD) {
            // The damage multiplier applies even after the crest is broken; only the meter below
            // stops.
            amount *= isCrestBroken() ? CREST_BROKEN_DAMAGE_MULT : HEAD_DAMAGE_MULT;
            // Head damage builds toward a crest break.
            if (!isCrestBroken()) {
                // partShare is given the already multiplied amount, so the crest meter fills 1.4
                // times faster than raw damage.
                headDamageTaken += partShare(source, amount);
                if (headDamageTaken >= CREST_BREAK_THRESHOLD) {
                    breakCrest();
                }
            }
        } else if (part == PART_CHAIN_R || part == PART_CHAIN_L) {
            boolean right = part == PART_CHAIN_R;
            // A broken chain side gets no multiplier, no meter and no grip wear, and the hit is
            // treated like plain body damage.
            if (!isChainBroken(right)) {
                amount *= isVigorous() ? CHAIN_LIT_DAMAGE_MULT : CHAIN_DAMAGE_MULT;
                if (right) chainRDamageTaken += partShare(source, amount);
                else chainLDamageTaken += partShare(source, amount);
                if ((right ? chainRDamageTaken : chainLDamageTaken) >= CHAIN_BREAK_THRESHOLD) {
                    breakChain(right);
                }
                // While vigorous, chain hits also wear down its grip.
                if (isVigorous()) {
                    // gripDamage adds the full multiplied amount rather than the partShare cut.
                    gripDamage += amount;
                }
            }
        } else if (part == PART_TAIL && !isTailBroken()) {
            amount *= TAIL_DAMAGE_MULT;
            tailDamageTaken += partShare(source, amount);
            if (tailDamageTaken >= TAIL_BREAK_THRESHOLD) {
                breakTail();
            }
        }

        if (isExhausted() || isStaggered()) {
            // Each multiplier stacks: a 10-point fire hit to the head of an exhausted Vorrath
            // becomes 10 × 1.4 × 1.3 × 1.2 = 21.84.
            amount *= EXHAUSTED_DAMAGE_MULT;
        }
        if (source.is(DamageTypeTags.IS_FIRE)) {
            amount *= FIRE_DAMAGE_MULT;
        }

        // Trapped: 15% more damage taken.
        if (isTrapped()) {
            amount *= 1.15f;
        }
        if (isResting()) {
            amount *= WAKE_HIT_MULT; // a sleeping Vorrath takes the first blow harder
            // Waking happens after the multiplier is applied and before the damage lands, so only
            // this one hit gets the bonus.
            wakeUp(true);
        }

        // The superclass may still reject the hit, for example during the hurt cooldown; the part
        // meters above were already updated through partShare.
        boolean result = super.hurt(source, amount);

        // Flinches, hit particles and the grip check happen only for hits the superclass accepted.
        if (result && level() instanceof ServerLevel server) {
            if (part == PART_HEAD) {
                Vec3 m = getMouthPosition();
                server.sendParticles(ParticleTypes.CRIT, m.x, m.y, m.z, 8, 0.4, 0.4, 0.4, 0.2);
                level().broadcastEntityEvent(this, EVENT_HEAD_FLINCH);
            } else if (part == PART_TAIL) {
                level().broadcastEntityEvent(this, EVENT_TAIL_FLINCH);
            } else if (part == PART_CHAIN_R || part == PART_CHAIN_L) {
                Vec3 k = getKnucklePosition(part == PART_CHAIN_R);
                server.sendParticles(isVigorous() ? EMBER : BLOOD, k.x, k.y + 0.8, k.z, 6, 0.5, 0.5, 0.5, 0.05);
                // Enough chain damage while vigorous breaks its grip.
                if (isVigorous() && gripDamage >= GRIP_DAMAGE) {
                    loseGrip(true);
                }
            }
        }
        return result;
    }

    /** The share of a hit that gets past the hurt cooldown and counts toward a part break. */
    private float partShare(DamageSource source, float amount) {
        // While invulnerableTime is above 10, vanilla applies only the part of a hit above
        // lastHurt, so the meters count that same share. With lastHurt at 10, a 14-point hit adds
        // 4; a 9-point hit adds 0.
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return Math.max(0f, amount - lastHurt);
        }
        return amount;
    }

    /** Which body part a hit from this position lands on. */
    public int partFor(@Nullable Vec3 sourcePos) {
        // Works on the horizontal plane only, so height does not matter: a hit from above on the
        // front still counts as head.
        if (sourcePos == null) return PART_BODY;
        Vec3 facing = Vec3.directionFromRotation(0.0F, yBodyRot);
        Vec3 toSource = new Vec3(sourcePos.x - getX(), 0.0, sourcePos.z - getZ());
        // A source within 0.1 blocks horizontally has no usable direction and counts as body.
        if (toSource.lengthSqr() < 0.01) return PART_BODY;
        Vec3 dir = toSource.normalize();
        double dot = facing.dot(dir);
        // dot > 0.5 means within 60° of the facing direction.
        if (dot > 0.5) return PART_HEAD;
        // dot < -0.6 means within about 53° of straight back. The rest of the circle on either
        // side is a chain.
        if (dot < -0.6) return PART_TAIL;
        Vec3 right = Vec3.directionFromRotation(0.0F, yBodyRot + 90.0F);
        return right.dot(dir) > 0 ? PART_CHAIN_R : PART_CHAIN_L;
    }

    // -------------------------------------------------------- severed parts

    private void breakCrest() {
        // Breaks happen only on the server, which owns the synced flag and spawns the severed
        // part.
        if (!(level() instanceof ServerLevel server)) return;
        // The break is recorded before the flag is set.
        HuntService.recordPartBreak(server, this, "crest");
        entityData.set(DATA_CREST_BROKEN, true);
        Vec3 crest = getCrestPosition();
        // A small sideways and upward push sent along to the spawned part.
        Vec3 side = Vec3.directionFromRotation(0.0F, yBodyRot + 90.0F).scale(0.25);
        SeveredPartEntity.spawn(server, crest, new ItemStack(ModItems.VORRATH_CREST.get()),
                1.5f, CREST_CARVES, side.add(0.0, 0.15, 0.0));
        server.sendParticles(ParticleTypes.CRIT, crest.x, crest.y, crest.z, 30, 0.6, 0.5, 0.6, 0.3);
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.BONE_BLOCK.defaultBlockState()),
                crest.x, crest.y, crest.z, 50, 0.7, 0.5, 0.7, 0.1);
        VorrathSounds.play(server, crest, VorrathSounds.Cue.PART_BREAK, 1.0f, 1.1f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.crest_broken", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);
    }

    private void breakChain(boolean right) {
        if (!(level() instanceof ServerLevel server)) return;
        HuntService.recordPartBreak(server, this, right ? "chain_r" : "chain_l");
        entityData.set(right ? DATA_CHAIN_R_BROKEN : DATA_CHAIN_L_BROKEN, true);
        Vec3 blade = getBladeRestPosition(right);
        Vec3 side = Vec3.directionFromRotation(0.0F, yBodyRot + (right ? 90.0F : -90.0F)).scale(0.3);
        SeveredPartEntity.spawn(server, blade, new ItemStack(ModItems.VORRATH_CHAINBLADE.get()),
                2.0f, BLADE_CARVES, side.add(0.0, 0.2, 0.0));
        server.sendParticles(ParticleTypes.CRIT, blade.x, blade.y, blade.z, 30, 0.8, 0.5, 0.8, 0.3);
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.BONE_BLOCK.defaultBlockState()),
                blade.x, blade.y, blade.z, 40, 0.8, 0.4, 0.8, 0.1);
        server.sendParticles(EMBER, blade.x, blade.y + 0.5, blade.z, 40, 1.0, 0.5, 1.0, 0.1);
        VorrathSounds.play(server, blade, VorrathSounds.Cue.PART_BREAK, 1.2f, 0.8f);
        shake(0.6f, 12, 34f);
        tellNearby(Component.translatable("carve.wildhunt.chain_broken", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);

        // A chain break during the vigorous phase always ends it with a hard loss and stagger.
        // Outside it, a stagger comes only when the second chain goes.
        if (isVigorous()) loseGrip(true);
        else if (areBothChainsBroken()) {
            beginAttack(STATE_STAGGER);
            staggerTicks = STAGGER_TICKS;
            getNavigation().stop();
        }
    }

    private void breakTail() {
        if (!(level() instanceof ServerLevel server)) return;
        HuntService.recordPartBreak(server, this, "tail");
        entityData.set(DATA_TAIL_BROKEN, true);
        Vec3 tail = getTailPosition();
        // The severed tail is pushed backward, away from the body.
        Vec3 back = Vec3.directionFromRotation(0.0F, yBodyRot).scale(-0.3);
        SeveredPartEntity.spawn(server, tail, new ItemStack(ModItems.VORRATH_TAIL.get()),
                2.0f, TAIL_CARVES, back);
        server.sendParticles(ParticleTypes.CRIT, tail.x, tail.y, tail.z, 30, 0.6, 0.6, 0.6, 0.3);
        server.sendParticles(BLOOD, tail.x, tail.y, tail.z, 30, 0.5, 0.5, 0.5, 0.1);
        VorrathSounds.play(server, tail, VorrathSounds.Cue.PART_BREAK, 1.0f, 0.9f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.tail_severed", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // These sources never reach hurt's part logic; they go straight to the superclass and are
        // rejected there.
        return source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_LIGHTNING)
                // its own chain and tail attacks never hurt it
                || source.is(ModDamageTypes.VORRATH_CHAIN)
                || source.is(ModDamageTypes.VORRATH_TAIL)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Immune to poison, wither, levitation, slowness and weakness.
        return !effect.is(MobEffects.POISON)
                && !effect.is(MobEffects.WITHER)
                && !effect.is(MobEffects.LEVITATION)
                && !effect.is(MobEffects.MOVEMENT_SLOWDOWN)
                && !effect.is(MobEffects.WEAKNESS)
                && super.canBeAffected(effect);
    }

    /**
     * Looks the type up in the damage-type registry and uses this entity as the cause; an unknown
     * key throws.
     */
    public DamageSource damageSource(ResourceKey<DamageType> key) {
        return new DamageSource(
                level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key),
                this);
    }

    // --------------------------------------------------------------- death

    @Override
    protected boolean shouldDropLoot() {
        // Loot comes from carving the carcass instead.
        return false;
    }

    @Override
    protected void tickDeath() {
        // For a carcass, deathTime is not increased, so it stays at DEATH_TICKS and the death
        // sequence never replays.
        if (isCarcass()) {
            if (!level().isClientSide) tickCarcass();
            return;
        }
        deathTime++;
        // The client only advances deathTime; sound, shake, particles and the carcass switch
        // happen on the server.
        if (!(level() instanceof ServerLevel server)) return;

        // The first death tick quietly ends any vigorous phase and restores gravity so a hovering
        // body falls.
        if (deathTime == 1) {
            loseGrip(false);
            setNoGravity(false);
            VorrathSounds.play(this, VorrathSounds.Cue.DEATH);
            shake(0.6f, 30, 44f);
        }

        if (deathTime % 4 == 0) {
            server.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.2, getZ(), 14, 2.2, 0.8, 2.2, 0.05);
        }
        // The collapse plays at tick 28, before the carcass switch at tick 60.
        if (deathTime == 28) {
            VorrathSounds.play(this, VorrathSounds.Cue.COLLAPSE);
            shake(0.9f, 14, 50f);
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 60, 3.0, 0.3, 3.0, 0.03);
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.BONE_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.5, getZ(), 40, 3.0, 0.5, 3.0, 0.1);
        }
        // Because tickDeath is overridden, vanilla's removal after the death animation never
        // happens; the body stays until tickCarcass removes it.
        if (deathTime >= DEATH_TICKS && !isRemoved()) {
            becomeCarcass();
        }
    }

    // ------------------------------------------------------------- carcass

    private void becomeCarcass() {
        entityData.set(DATA_CARCASS, true);
        carcassTicks = CARCASS_TICKS;
        // Pinning deathTime keeps the death state fixed at its end point.
        deathTime = DEATH_TICKS;
        setNoAi(true);
        setSilent(true);
        // Every current viewer loses the bar, and startSeenByPlayer adds none for a carcass.
        bossEvent.removeAllPlayers();
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class,
                getBoundingBox().inflate(48.0))) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.carcass", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private void tickCarcass() {
        // Called only from the server branch of tickDeath.
        ServerLevel server = (ServerLevel) level();
        carcassTicks--;

        Iterator<Map.Entry<UUID, Integer>> it = carving.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            ServerPlayer player = server.getServer().getPlayerList().getPlayer(entry.getKey());
            // A carve is interrupted when the hunter goes offline, dies, moves more than 9 blocks
            // away or sprints; offline hunters get no message.
            if (player == null || !player.isAlive() || player.distanceTo(this) > 9.0
                    || player.isSprinting()) {
                if (player != null) {
                    player.displayClientMessage(Component.translatable("carve.wildhunt.interrupted")
                            .withStyle(ChatFormatting.RED), true);
                }
                it.remove();
                continue;
            }
            // The first tick after beginCarve turns 30 into 29, so a carve finishes 30 ticks after
            // it starts.
            int left = entry.getValue() - 1;
            if (left % 8 == 0) {
                player.swing(InteractionHand.MAIN_HAND, true);
                Vec3 at = carvePoint(player);
                server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                Blocks.BONE_BLOCK.defaultBlockState()),
                        at.x, at.y, at.z, 6, 0.3, 0.2, 0.3, 0.05);
                server.playSound(null, at.x, at.y, at.z, SoundEvents.BONE_BLOCK_HIT,
                        SoundSource.NEUTRAL, 0.8f, 0.7f + random.nextFloat() * 0.3f);
            }
            if (left <= 0) {
                // The entry is removed through the iterator before finishCarve, so the same hunter
                // can start another carve at once.
                it.remove();
                finishCarve(player);
            } else {
                entry.setValue(left);
            }
        }

        // The crumble warning comes once, 400 ticks (20 seconds) before removal.
        if (carcassTicks == 400) {
            for (ServerPlayer player : server.getEntitiesOfClass(ServerPlayer.class,
                    getBoundingBox().inflate(32.0))) {
                player.displayClientMessage(Component.translatable("carve.wildhunt.crumbling")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
        if (carcassTicks <= 0) {
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 120, 3.0, 1.2, 3.0, 0.1);
            server.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.0, getZ(), 120, 3.0, 1.0, 3.0, 0.1);
            // KILLED removal, after the particle burst.
            remove(RemovalReason.KILLED);
        }
    }

    private Vec3 carvePoint(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        // Aims at a point 1 block above the carcass position.
        Vec3 toward = position().add(0.0, 1.0, 0.0).subtract(eye);
        // The point stops 1.2 blocks short of that target, but never less than 0.5 from the eye.
        // For a target 5 blocks away it sits 3.8 blocks out.
        double reach = Math.max(0.5, toward.length() - 1.2);
        return eye.add(toward.normalize().scale(reach));
    }

    public int carvesLeft(ServerPlayer player) {
        // Cannot go below 0 through carving, since beginCarve refuses once no carves are left.
        return CARVES_PER_HUNTER - carvesTaken.getOrDefault(player.getUUID(), 0);
    }

    @Override
    public void beginCarve(ServerPlayer player) {
        // A hunter already carving cannot start a second carve in parallel.
        if (!isCarcass() || isRemoved() || carving.containsKey(player.getUUID())) return;
        int left = carvesLeft(player);
        if (left <= 0) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.nothing_left")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        carving.put(player.getUUID(), CARVE_TICKS);
        player.swing(InteractionHand.MAIN_HAND, true);
        // The count shown is carves left before this one completes.
        player.displayClientMessage(Component.translatable("carve.wildhunt.carving", left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.YELLOW), true);
    }

    private void finishCarve(ServerPlayer player) {
        ServerLevel server = (ServerLevel) level();
        // The count goes up before the loot roll, so the hunter uses up the carve whatever the
        // table yields.
        carvesTaken.merge(player.getUUID(), 1, Integer::sum);

        LootTable table = server.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, CARVE_TABLE));
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.ORIGIN, position())
                .create(LootContextParamSets.GIFT);
        Component got = null;
        for (ItemStack stack : table.getRandomItems(params)) {
            Component name = stack.getCount() > 1
                    ? Component.translatable("carve.wildhunt.item_count",
                            stack.getHoverName(), stack.getCount())
                    : stack.getHoverName();
            // Names are joined pairwise: a, then join(a, b), then join(join(a, b), c).
            got = got == null ? name
                    : Component.translatable("carve.wildhunt.item_join", got, name);
            // Recorded before the inventory insert, because Inventory.add can shrink the stack as
            // it moves items in; whatever does not fit is dropped at the player.
            HuntService.recordCarve(player, stack);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }

        Vec3 at = carvePoint(player);
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.BONE_BLOCK.defaultBlockState()),
                at.x, at.y, at.z, 16, 0.4, 0.3, 0.4, 0.08);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.BONE_BLOCK_BREAK,
                SoundSource.NEUTRAL, 1.0f, 0.6f);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, 0.8f, 0.9f);

        // Read after the count went up, so this is what remains after this carve; at 0 a chat
        // message closes the hunter's share.
        int left = carvesLeft(player);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carved",
                        got == null ? Component.literal("...") : got, left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.GOLD), true);
        if (left <= 0) {
            player.sendSystemMessage(Component.translatable("carve.wildhunt.done")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Red and orange-red dust: the vector holds RGB from 0 to 1, followed by the particle scale.
     */
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.85f, 0.12f, 0.1f), 1.3f);
    private static final DustParticleOptions EMBER =
            new DustParticleOptions(new Vector3f(1.0f, 0.42f, 0.25f), 0.9f);

    // ---------------------------------------------------------- turf battles

    @Override
    public boolean turfBusy() {
        // Busy covers every state in which a turf fight should not start, fleeing and travelling
        // included.
        return isCarcass() || isCaptive() || isIncapacitated() || isTravelling()
                || wantsToFlee() || isAirborne();
    }

    @Override
    public boolean turfDown() {
        // Only stagger and exhaustion count as being down.
        return isStaggered() || isExhausted();
    }

    @Override
    public void turfIntimidate() {
        VorrathSounds.play(this, VorrathSounds.Cue.ROAR, 1.4f, 0.9f);
        shake(0.6f, 30, 44f);
    }

    @Override
    public void turfVictory() {
        VorrathSounds.play(this, VorrathSounds.Cue.ROAR, 0.9f, 1.4f);
        shake(0.3f, 12, 44f);
    }

    @Override
    public void turfKnockdown() {
        // isIncapacitated covers stagger, so a second knockdown cannot restart one already
        // running.
        if (isIncapacitated() || isCarcass()) return;
        beginAttack(STATE_STAGGER);
        // This stagger ends in exhaustion through tickRecovery, like any other.
        staggerTicks = STAGGER_TICKS;
        getNavigation().stop();
        setNoGravity(false);
    }

    // -------------------------------------------------------------- Habitable

    @Override
    public boolean isCaptive() {
        return entityData.get(DATA_CAPTIVE);
    }

    @Override
    public void setCaptive(boolean captive) {
        // Either way, capture and trap state are cleared, and setNoAi(false) undoes the AI
        // switch-off from capture.
        entityData.set(DATA_CAPTIVE, captive);
        entityData.set(DATA_CAPTURED, false);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = 0;
        tranqDose = 0;
        // Either way, clear the leftover hunt state.
        clearHuntWear();
        setNoAi(false);
        setAttackState(STATE_IDLE);
        setTarget(null);
        getNavigation().stop();
        // Every goal and target goal is removed. Only release re-registers them, so a captive runs
        // no goals of its own.
        removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        if (captive) {
            // Pairs with the captive check in hurt, which lets through only damage that bypasses
            // invulnerability.
            setInvulnerable(true);
            setPersistenceRequired();
            // Captives show no boss bar.
            bossEvent.removeAllPlayers();
        } else {
            setInvulnerable(false);
            registerGoals();
        }
    }

    @Override
    public void habitatSleep() {
        // Falls asleep only as a captive that is not already asleep.
        if (!isCaptive() || isResting()) return;
        fallAsleep();
    }

    @Override
    public void habitatWake() {
        if (!isCaptive()) return;
        // A quiet wake: no roar, and restTimer is reset as usual.
        wakeUp(false); // quietly
    }

    @Override
    public boolean isHabitatSleeping() {
        return isResting();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // Players who come into view of a live, wild Vorrath are added to the bar.
        super.startSeenByPlayer(player);
        // Companions and carcasses show no boss bar.
        if (!isCarcass() && !isCaptive()) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // Removal is unconditional, which is harmless for players who were never added.
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        bossEvent.setName(getDisplayName());
    }

    // ------------------------------------------------------------ save data

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Captive", isCaptive());
        tag.putInt("Vigor", getVigor());
        tag.putBoolean("Vigorous", isVigorous());
        tag.putInt("VigorousTicks", vigorousTicks);
        tag.putInt("ExhaustedTicks", exhaustedTicks);
        tag.putFloat("HeadDamage", headDamageTaken);
        tag.putFloat("TailDamage", tailDamageTaken);
        tag.putFloat("ChainRDamage", chainRDamageTaken);
        tag.putFloat("ChainLDamage", chainLDamageTaken);
        tag.putBoolean("CrestBroken", isCrestBroken());
        tag.putBoolean("TailBroken", isTailBroken());
        tag.putBoolean("ChainRBroken", isChainBroken(true));
        tag.putBoolean("ChainLBroken", isChainBroken(false));
        tag.putInt("TrapCooldown", trapCooldown);
        tag.putBoolean("Captured", isCaptured());
        tag.putInt("CapturedTicks", capturedTicks);
        // Home is stored only when set; loading treats a missing Home key as no home.
        if (home != null) tag.putLong("Home", home.asLong());
        ListTag spots = new ListTag();
        for (BlockPos p : this.spots) spots.add(LongTag.valueOf(p.asLong()));
        tag.put("Spots", spots);
        tag.putInt("RestTimer", restTimer);
        tag.putBoolean("Fled", fled);
        // Carcass data is written only for a carcass. Attack state, coil, stagger, trap, tranq and
        // sleep timers are not saved at all, so those states end on reload.
        if (isCarcass()) {
            tag.putBoolean("Carcass", true);
            tag.putInt("CarcassTicks", carcassTicks);
            ListTag carves = new ListTag();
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
        // setCaptive runs first, clearing hunt wear and swapping goals before the rest of the tag
        // is read.
        if (tag.getBoolean("Captive")) setCaptive(true);

        entityData.set(DATA_VIGOR, tag.getInt("Vigor"));
        exhaustedTicks = tag.getInt("ExhaustedTicks");
        // The exhausted flag is rebuilt from the tick count, and the transient speed modifier,
        // which is not saved, is added again.
        entityData.set(DATA_EXHAUSTED, exhaustedTicks > 0);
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
        chainRDamageTaken = tag.getFloat("ChainRDamage");
        chainLDamageTaken = tag.getFloat("ChainLDamage");
        entityData.set(DATA_CREST_BROKEN, tag.getBoolean("CrestBroken"));
        entityData.set(DATA_TAIL_BROKEN, tag.getBoolean("TailBroken"));
        entityData.set(DATA_CHAIN_R_BROKEN, tag.getBoolean("ChainRBroken"));
        entityData.set(DATA_CHAIN_L_BROKEN, tag.getBoolean("ChainLBroken"));
        trapCooldown = tag.getInt("TrapCooldown");
        entityData.set(DATA_CAPTURED, tag.getBoolean("Captured"));
        capturedTicks = tag.getInt("CapturedTicks");
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        spots.clear();
        // Tag type 4 is the NBT long tag, matching the LongTag values written for Spots.
        for (Tag t : tag.getList("Spots", 4)) {
            spots.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
        restTimer = tag.getInt("RestTimer");
        fled = tag.getBoolean("Fled");
        // Every load starts from STATE_IDLE with gravity on.
        setAttackState(STATE_IDLE);
        setNoGravity(false);

        if (tag.getBoolean("Vigorous")) {
            entityData.set(DATA_VIGOR, MAX_VIGOR);
            // becomeVigorous needs vigor at its maximum to match, and resets the timer to 900; the
            // saved timer then replaces it, with a floor of 200 ticks.
            becomeVigorous();
            vigorousTicks = Math.max(200, tag.getInt("VigorousTicks"));
        }
        if (tag.getBoolean("Carcass")) {
            // Marks it dead with the death time at its end, so tickDeath goes straight into
            // carcass ticking.
            this.dead = true;
            this.deathTime = DEATH_TICKS;
            entityData.set(DATA_CARCASS, true);
            // A carcass gets at least 200 ticks after a reload before it crumbles.
            carcassTicks = Math.max(200, tag.getInt("CarcassTicks"));
            setNoAi(true);
            setSilent(true);
            // Tag type 10 is the NBT compound tag, one per hunter.
            for (Tag t : tag.getList("Carves", 10)) {
                CompoundTag c = (CompoundTag) t;
                carvesTaken.put(c.getUUID("Hunter"), c.getInt("Carves"));
            }
        }
        // Only a custom name triggers the refresh; otherwise the bar keeps the name it got at
        // construction.
        if (hasCustomName()) bossEvent.setName(getDisplayName());
    }

    // ------------------------------------------------ client-side accessors

    /** Head-flinch progress 0..1 (1 just struck, fading to 0). */
    public float getHeadFlinch(float partialTick) {
        // headFlinch 6 at partialTick 0.5 gives 5.5 / 6 ≈ 0.92, fading to 0 over six ticks.
        return headFlinch <= 0 ? 0.0f : Math.max(0.0f, (headFlinch - partialTick) / (float) FLINCH_TICKS);
    }

    /** Tail-flinch progress 0..1. */
    public float getTailFlinch(float partialTick) {
        return tailFlinch <= 0 ? 0.0f : Math.max(0.0f, (tailFlinch - partialTick) / (float) FLINCH_TICKS);
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            case EVENT_HEAD_FLINCH -> headFlinch = FLINCH_TICKS;
            case EVENT_TAIL_FLINCH -> tailFlinch = FLINCH_TICKS;
            // Any id other than the two flinches goes to the vanilla handler.
            default -> super.handleEntityEvent(id);
        }
    }

    // ------------------------------------------------------- shared helpers

    /** Screen shake for everyone within the radius. Skipped entirely for companions. */
    public void shake(float strength, int duration, float radius) {
        // Captives never shake anyone's screen.
        if (isCaptive()) return;
        if (level() instanceof ServerLevel server) {
            // A null excluded player means every player within the radius gets the packet.
            PacketDistributor.sendToPlayersNear(server, null, getX(), getY(), getZ(), radius,
                    new ScreenShakePayload(getX(), getY(), getZ(), strength, duration, radius));
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The model reaches well past the hitbox, so culling uses a box grown by 12 horizontally
        // and 6 vertically.
        return getBoundingBox().inflate(12.0, 6.0, 12.0);
    }

    @Override
    protected boolean isImmobile() {
        // Exhaustion and coiling are not in this list; they keep it still through navigation
        // stops, the exhaustion speed modifier and, while coiling, zeroed horizontal motion.
        return super.isImmobile() || isResting() || isTrapped() || isCaptured() || isStaggered();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** Clears stagger, exhaustion, stun and capture timers. */
    private void clearHuntWear() {
        // Vigor, part meters and the trap cooldown are left unchanged.
        staggerTicks = 0;
        exhaustedTicks = 0;
        stunBuildup = 0;
        trappedTicks = 0;
        tranqDoseTicks = 0;
        entityData.set(DATA_EXHAUSTED, false);
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(EXHAUSTED_SPEED_ID);
        }
    }

    @Override
    public boolean isPreventingPlayerRest(Player player) {
        // Captives never keep a player from sleeping.
        return !isCaptive() && super.isPreventingPlayerRest(player);
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // A captive is kept in peaceful difficulty, while a wild one is removed.
        return !isCaptive();
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    public int getMaxHeadYRot() {
        return 35;
    }

    @Override
    protected float getSoundVolume() {
        return 1.6f;
    }

    // Sounds are played through VorrathSounds; the vanilla hooks return null.
    @Override
    protected SoundEvent getAmbientSound() {
        // Captives make no ambient sound at all.
        if (isCaptive()) {
            return null;
        }
        // The growl is played here as a side effect of vanilla's ambient-sound query, and null is
        // returned so vanilla plays nothing of its own.
        if (!level().isClientSide && !isCarcass() && !isResting()) {
            VorrathSounds.play(this, VorrathSounds.Cue.GROWL, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // The custom hurt cue plays on about one hit in three.
        if (!level().isClientSide && random.nextInt(3) == 0) {
            VorrathSounds.play(this, VorrathSounds.Cue.HURT, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Steps are server-only and silent while hovering or diving.
        if (level().isClientSide || isAirborne()) return;
        VorrathSounds.play(this, VorrathSounds.Cue.STEP, 1.0f, 1.0f);
        // The rattle joins the step only on even ticks.
        if (tickCount % 2 == 0) {
            VorrathSounds.play(this, VorrathSounds.Cue.RATTLE, 0.35f, 1.0f + random.nextFloat() * 0.3f);
        }
        shake(0.24f, 5, 20f);
    }

    // ------------------------------------------------------------ animation

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.vorrath.idle");
    /**
     * Looping clips repeat for continuing states; thenPlayAndHold clips play once and hold their
     * last frame until the state changes.
     */
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.vorrath.walk");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("animation.vorrath.run");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlayAndHold("animation.vorrath.bite");
    private static final RawAnimation ANIM_WHIP_R =
            RawAnimation.begin().thenPlayAndHold("animation.vorrath.chain_whip_r");
    private static final RawAnimation ANIM_WHIP_L =
            RawAnimation.begin().thenPlayAndHold("animation.vorrath.chain_whip_l");
    private static final RawAnimation ANIM_SLAM = RawAnimation.begin().thenPlayAndHold("animation.vorrath.chain_slam");
    private static final RawAnimation ANIM_SWEEP =
            RawAnimation.begin().thenPlayAndHold("animation.vorrath.chain_sweep");
    private static final RawAnimation ANIM_WING_SLAM =
            RawAnimation.begin().thenPlayAndHold("animation.vorrath.wing_slam");
    private static final RawAnimation ANIM_TAIL = RawAnimation.begin().thenPlayAndHold("animation.vorrath.tail_swipe");
    private static final RawAnimation ANIM_ROAR = RawAnimation.begin().thenPlayAndHold("animation.vorrath.roar");
    private static final RawAnimation ANIM_COIL = RawAnimation.begin().thenPlayAndHold("animation.vorrath.coil");
    private static final RawAnimation ANIM_HOVER = RawAnimation.begin().thenLoop("animation.vorrath.hover");
    private static final RawAnimation ANIM_DIVE = RawAnimation.begin().thenPlayAndHold("animation.vorrath.dive");
    private static final RawAnimation ANIM_STAGGER = RawAnimation.begin().thenPlayAndHold("animation.vorrath.stagger");
    private static final RawAnimation ANIM_EXHAUSTED = RawAnimation.begin().thenLoop("animation.vorrath.exhausted");
    private static final RawAnimation ANIM_SLEEP = RawAnimation.begin().thenLoop("animation.vorrath.sleep");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("animation.vorrath.death");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The same transition length is used for the controller and for AttackClock, so both agree on
     * blend timing.
     */
    private static final int ATTACK_TRANSITION = 3;
    private final AttackClock attackClock = new AttackClock(ATTACK_TRANSITION);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller's playback speed comes from attackClock on every frame.
        controllers.add(new AnimationController<>(this, "main", ATTACK_TRANSITION, this::selectAnimation)
                .setAnimationSpeedHandler(entity -> entity.attackClock.speed()));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private PlayState selectAnimation(AnimationState<VorrathEntity> state) {
        // The clock syncs before the clip is chosen, keyed on the serial so a restarted attack
        // resets it. It gets no timeline while dying.
        attackClock.sync(state, getAttackSerial(),
                isDeadOrDying() ? null : VorrathAttackGoal.TIMELINE.get(getAttackState()));
        // Priority order: death, then sleep, then exhausted, trapped or captured, then the attack
        // state.
        if (isDeadOrDying()) return state.setAndContinue(ANIM_DEATH);
        if (isResting()) return state.setAndContinue(ANIM_SLEEP);
        if (isExhausted() || isTrapped() || isCaptured()) return state.setAndContinue(ANIM_EXHAUSTED);
        return switch (getAttackState()) {
            case STATE_BITE -> state.setAndContinue(ANIM_BITE);
            case STATE_WHIP_R -> state.setAndContinue(ANIM_WHIP_R);
            case STATE_WHIP_L -> state.setAndContinue(ANIM_WHIP_L);
            case STATE_SLAM -> state.setAndContinue(ANIM_SLAM);
            case STATE_SWEEP -> state.setAndContinue(ANIM_SWEEP);
            case STATE_WING_SLAM -> state.setAndContinue(ANIM_WING_SLAM);
            case STATE_TAIL -> state.setAndContinue(ANIM_TAIL);
            case STATE_ROAR -> state.setAndContinue(ANIM_ROAR);
            case STATE_COIL -> state.setAndContinue(ANIM_COIL);
            case STATE_HOVER -> state.setAndContinue(ANIM_HOVER);
            case STATE_DIVE -> state.setAndContinue(ANIM_DIVE);
            case STATE_STAGGER -> state.setAndContinue(ANIM_STAGGER);
            default -> {
                if (!state.isMoving()) yield state.setAndContinue(ANIM_IDLE);
                Vec3 v = getDeltaMovement();
                double speed = Math.sqrt(v.x * v.x + v.z * v.z);
                // runs when fast or vigorous
                yield state.setAndContinue(speed > 0.18 || isVigorous() ? ANIM_RUN : ANIM_WALK);
            }
        };
    }

}
