/*
 * Runs a large boss monster whose server tick, damage handling and save data together drive a
 * chain of hunt states: ascension, topple, stagger, exhaustion, trapping, tranquilizing, capture,
 * sleep, death and carving. hurt() maps each hit to a body part from the source position, scales
 * the damage, builds the part's break total and the topple meter, and can trigger part breaks that
 * spawn severed parts and topple the beast. serverTick and customServerAiStep count down the timed
 * states in a fixed order, with early returns that pause lower-priority timers. State that the
 * renderer needs is kept in synced entity data, and selectAnimation reads it to choose a GeckoLib
 * animation. After death, tickDeath turns the body into a carcass that each hunter can carve a
 * limited number of times, using a loot table.
 */
package com.zenvoza.wildhunt.entity.boss.kharzul;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * The Kharzul boss. Below {@link #ASCEND_HEALTH} it roars and ascends into a bladed phase that
 * marks hunters; its mask, blade and tail can be broken, it can be toppled, trapped, tranquilized
 * and captured, and when killed it leaves a carcass that each hunter may carve a few times.
 */
public class KharzulEntity extends Monster implements GeoEntity, Carvable, Capturable, Territorial, HitZoned, Habitable, TurfFighter {
    /** Last zone struck (0 body, 1 head or blade, -1 tail). */
    private int lastHitZone;

    /**
     * Read by the HitZoned contract; the value is written in hurt() before the dying, carcass and
     * captured checks, so a rejected hit still updates it.
     */
    @Override
    public int getLastHitZone() {
        return lastHitZone;
    }


    // ─── Synced state ──────────────────────────────────────────────────────

    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.INT);
    /** Set once the blade arm is out (at or below {@link #ASCEND_HEALTH}). */
    private static final EntityDataAccessor<Boolean> DATA_ASCENDED =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Worn out after a stagger or soft topple: slowed and taking extra damage. */
    private static final EntityDataAccessor<Boolean> DATA_EXHAUSTED =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Broken parts: mask, blade, tail. */
    private static final EntityDataAccessor<Boolean> DATA_MASK_BROKEN =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BLADE_BROKEN =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TAIL_BROKEN =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Felled and open for carving. */
    private static final EntityDataAccessor<Boolean> DATA_CARCASS =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Held in a trap. */
    private static final EntityDataAccessor<Boolean> DATA_TRAPPED =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);
    /** Tranquilized in a trap; removed shortly afterwards. */
    private static final EntityDataAccessor<Boolean> DATA_CAPTURED =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);

    // Server→client one-shots for the head and tail flinch.
    private static final byte EVENT_HEAD_FLINCH = 61;
    /**
     * Both ids are sent with broadcastEntityEvent from hurt() and handled on the client in
     * handleEntityEvent; any other byte is passed on to the vanilla handler.
     */
    private static final byte EVENT_TAIL_FLINCH = 62;

    /** Attack state ids; the synced value also carries a serial, see {@link AttackState}. */
    public static final int STATE_IDLE = 0;
    /**
     * These ids are the keys that selectAnimation switches on and that are looked up in
     * KharzulAttackGoal.TIMELINE. STATE_SLEEP is caught earlier by isResting(), and idle falls to
     * the movement branch.
     */
    public static final int STATE_CLAW = 1;
    public static final int STATE_BITE = 2;
    public static final int STATE_LUNGE = 3;
    public static final int STATE_LEAP = 4;
    public static final int STATE_SHARD = 5;
    public static final int STATE_SPIN = 6;
    public static final int STATE_ROAR = 7;
    public static final int STATE_SLASH = 8;
    public static final int STATE_BLADE_SLAM = 9;
    public static final int STATE_STAGGER = 10;
    /** Asleep. */
    public static final int STATE_SLEEP = 11;

    /** Hit-zone ids returned by {@link #partFor}. */
    public static final int PART_HEAD = 1;
    /**
     * partFor returns body for a null source, for a source within 0.1 blocks of the centre
     * horizontally, and for the side band while the blade is not out.
     */
    public static final int PART_BODY = 0;
    public static final int PART_TAIL = -1;
    /**
     * Returned only while hasBlade() is true, so every blade hit lands on an unbroken, drawn
     * blade.
     */
    public static final int PART_BLADE = 2;

    // ─── Balance ───────────────────────────────────────────────────────────

    /** Ascends once at or below this fraction of max health. */
    public static final float ASCEND_HEALTH = 0.55f;
    /** Damage multiplier once ascended. */
    public static final float ASCENDED_DAMAGE_MULT = 1.15f;
    /** Length of the ascension roar, in ticks; the ascension itself lands at ROAR_ASCEND_AT. */
    public static final int ROAR_TICKS = 48;
    /**
     * tickAscension computes t = ROAR_TICKS - roarTicks before decrementing, so t runs 0..47; the
     * ascension lands on the 25th roar tick (t == 24), and the roar ends after the 48th.
     */
    public static final int ROAR_ASCEND_AT = 24;
    /** Max health taken per mark, in points (one heart). */
    public static final int MARK_HEALTH = 2;
    /**
     * With MARK_HEALTH 2, a fully marked hunter loses 5 × 2 = 10 max health, five hearts.
     */
    public static final int MARK_MAX = 5;
    /** Balance threshold for the head topple meter. */
    public static final float TOPPLE_THRESHOLD = 110f;
    /** Topple drains this much per tick — sustained pressure is required. */
    public static final float TOPPLE_DECAY = 0.35f;
    /** Stagger length when the head topples. */
    public static final int STAGGER_TICKS = 32;
    /** Exhaustion length. */
    public static final int EXHAUSTED_TICKS = 140;
    /** Damage multiplier while exhausted or staggered. */
    public static final float EXHAUSTED_DAMAGE_MULT = 1.3f;

    // ─── Articulated hitboxes + broken parts ────────────────────────────────

    /** Head damage multiplier while the mask is intact. */
    public static final float HEAD_DAMAGE_MULT = 1.3f;
    /** Once the mask is gone, the face takes more. */
    public static final float MASK_BROKEN_DAMAGE_MULT = 1.6f;
    /**
     * Applied to every blade-side hit; tail hits are instead scaled down to 0.7 until the tail is
     * severed, and after that they count as body hits at full damage.
     */
    public static final float BLADE_DAMAGE_MULT = 1.2f;
    public static final float TAIL_DAMAGE_MULT = 0.7f;
    /** Accumulated-damage breakage thresholds. */
    public static final float MASK_BREAK_THRESHOLD = 200f;
    /**
     * Each total counts the partShare of the damage after the part multiplier; for example, a
     * 20-damage blade hit adds 24 toward 160, so seven such hits outside the hurt cooldown break
     * the blade.
     */
    public static final float BLADE_BREAK_THRESHOLD = 160f;
    public static final float TAIL_BREAK_THRESHOLD = 140f;
    /** Fire damage multiplier. */
    public static final float FIRE_DAMAGE_MULT = 1.15f;
    /** Ground shards light in this many ticks and burst. */
    public static final int SHARD_FUSE = 24;
    /**
     * burstShard first takes an axis-aligned box inflated by 2.6 around the shard, then keeps only
     * entities whose distance to a point 0.5 above it is at most 3.1.
     */
    public static final double SHARD_RADIUS = 2.6;
    /** Ticks a fallen body's death animation plays for. */
    public static final int DEATH_TICKS = 60;
    /** At or below this health fraction it can be captured. */
    public static final float CAPTURE_HEALTH = 0.15f;
    /** Tranq doses needed while trapped. */
    public static final int TRANQS_NEEDED = 2;
    /** Ticks before an unfinished dose wears off. */
    public static final int TRANQ_DOSE_TICKS = 400;
    /** Ticks a captured Kharzul stays before it is removed. */
    public static final int CAPTURED_TICKS = 120;
    /** Ticks after breaking free before it can be trapped again. */
    public static final int TRAP_COOLDOWN = 900;
    /** Length of a nap. */
    public static final int SLEEP_TICKS = 1600;
    /** A napping beast mends to this fraction of its health — and no more. */
    public static final float SLEEP_HEAL_CAP = 0.45f;
    /** Waking hurts: a blow on a sleeping Kharzul lands for 50 % more. */
    public static final float WAKE_HIT_MULT = 1.5f;
    /**
     * 3600 ticks is three minutes at the standard 20 ticks per second; tickCarcass warns nearby
     * players when 400 ticks remain.
     */
    public static final int CARCASS_TICKS = 3600;
    /**
     * Counted per hunter UUID in carvesTaken and also saved with the carcass, so a reload does not
     * refill the allowance.
     */
    public static final int CARVES_PER_HUNTER = 3;
    /**
     * A carve in progress loses one tick each carcass tick; see tickCarcass for the swing cadence.
     */
    public static final int CARVE_TICKS = 30;

    /**
     * Rolled once per finished carve in finishCarve; the three part tables are handed to the
     * severed part entities that are spawned when a part breaks.
     */
    private static final ResourceLocation CARVE_TABLE = ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/kharzul");
    private static final ResourceLocation TAIL_CARVES = ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/kharzul_tail");
    private static final ResourceLocation BLADE_CARVES = ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/kharzul_blade");
    private static final ResourceLocation MASK_CARVES = ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/kharzul_mask");
    /**
     * Each modifier has its own id, so addOrUpdateTransientModifier replaces an existing one
     * instead of stacking, and removeModifier can lift one slowdown without touching the others.
     */
    private static final ResourceLocation ASCENDED_SPEED_ID = ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul_ascended");
    private static final ResourceLocation EXHAUSTED_SPEED_ID = ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul_exhausted");
    private static final ResourceLocation LIMP_SPEED_ID = ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul_limping");
    /**
     * One modifier under this id per victim; mark() rewrites its value for the new stack count,
     * and clearMarks removes it by this id.
     */
    public static final ResourceLocation MARK_ID = ResourceLocation.fromNamespaceAndPath("wildhunt", "kharzul_mark");

    /**
     * Dust colour as RGB in 0..1 plus particle scale; BLOOD is used for ascension and tail-sever
     * bursts.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55f, 0.08f, 0.1f), 1.3f);
    /**
     * Public so other classes can emit the same gold dust; it is used for the mane, shard, mark
     * and death particles.
     */
    public static final DustParticleOptions GRAVE = new DustParticleOptions(new Vector3f(1.0f, 0.72f, 0.3f), 1.0f);

    /**
     * Bar colour, overlay and name are changed by ascension, exhaustion and limping; players are
     * added in startSeenByPlayer and all are dropped on capture, carcass or captivity.
     */
    private final ServerBossEvent bossEvent;
    /**
     * Counts down from ROAR_TICKS during the ascension roar; it is not saved, so a roar cut off by
     * unloading restarts idle.
     */
    private int roarTicks;
    /**
     * Stagger and exhaustion countdowns run in tickRecovery; only exhaustedTicks is saved.
     */
    private int staggerTicks;
    private int exhaustedTicks;
    /**
     * Topple meter: head hits and sticky holds fill it, serverTick drains TOPPLE_DECAY per tick,
     * and it resets to 0 when it reaches TOPPLE_THRESHOLD.
     */
    private float topple;
    /**
     * Running break totals per part, saved so that partial damage survives a reload.
     */
    private float headDamageTaken;
    private float tailDamageTaken;
    private float bladeDamageTaken;

    /** A planted ground shard and its remaining fuse. */
    public record Shard(Vec3 pos, int fuse) {}

    /**
     * Live fuses; each shard is replaced by a copy with one tick less each server tick and removed
     * when it bursts.
     */
    private final List<Shard> shards = new ArrayList<>();

    // ─── Marks ──────────────────────────────────────────────────────────────

    /** Hunters currently carrying marks from us. */
    private final Set<UUID> marked = new HashSet<>();
    /**
     * Stack count per hunter; marked holds the same keys and is what clearMarks walks.
     */
    private final Map<UUID, Integer> markStacks = new HashMap<>();

    // ─── Home / territory ───────────────────────────────────────────────────

    @Nullable private BlockPos home;
    /**
     * Resource spots given by setTerritory and exposed as a live list through getSpots.
     */
    private final List<BlockPos> spots = new ArrayList<>();
    /**
     * Reseeded by setTerritory (300–899), restAt (500–1499) and wakeUp (400–799); its only reader
     * here is getRestTimer.
     */
    private int restTimer = 200; // counts down while idle with no target

    /**
     * Counts down from SLEEP_TICKS while resting; at 0 the beast wakes on its own.
     */
    private int sleepTicks;
    /**
     * Written from outside through setTravelling; while true, turfBusy reports it as busy.
     */
    private boolean travelling;
    /** Set once it has fled home; it won't flee again. */
    private boolean fled;

    // ─── Trap / capture state ───────────────────────────────────────────────

    private int trappedTicks;
    /**
     * trapCooldown blocks canBeTrapped until it reaches 0; tranqDoseTicks is the time left before
     * tranqDose resets; capturedTicks counts down to removal.
     */
    private int trapCooldown;
    private int tranqDose;
    private int tranqDoseTicks;
    private int capturedTicks;
    // Whether the limp slowdown is applied.
    private boolean limping;

    // ─── Carcass state ──────────────────────────────────────────────────────

    private int carcassTicks;
    /**
     * carvesTaken counts finished carves per hunter; carving maps a hunter to the ticks left on
     * their current carve, with at most one entry per hunter.
     */
    private final Map<UUID, Integer> carvesTaken = new HashMap<>();
    private final Map<UUID, Integer> carving = new HashMap<>();

    // ─── Construction & attributes ──────────────────────────────────────────

    public KharzulEntity(EntityType<? extends KharzulEntity> type, Level level) {
        // Fixed reward and persistence: the boss is not removed for being far away, which
        // removeWhenFarAway also refuses.
        super(type, level);
        xpReward = 320;
        setPersistenceRequired();
        // The bar starts yellow with ten notches; ascendQuietly turns it red and exhaustion
        // switches it to a plain progress bar until recovery.
        bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
    }

    /**
     * Registered as the type's attribute set; knockback resistance 1.0 makes ordinary knockback
     * have no effect, and step height 1.5 lets it walk up full blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 700.0)
                .add(Attributes.ATTACK_DAMAGE, 11.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.6)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 72.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 5.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor, including DATA_CAPTIVE, must be defined here, or get/set on it fails at
        // runtime.
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_STATE, 0);
        builder.define(DATA_ASCENDED, false);
        builder.define(DATA_EXHAUSTED, false);
        builder.define(DATA_MASK_BROKEN, false);
        builder.define(DATA_BLADE_BROKEN, false);
        builder.define(DATA_TAIL_BROKEN, false);
        builder.define(DATA_CARCASS, false);
        builder.define(DATA_TRAPPED, false);
        builder.define(DATA_CAPTURED, false);
        // DATA_CAPTIVE is declared further down beside the captivity methods; as a static field it
        // is initialised when the class loads, before any constructor runs this method.
        builder.define(DATA_CAPTIVE, false);
    }

    // ─── Goals ──────────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Lower numbers have higher priority: floating and the custom attack and roam goals come
        // before strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new KharzulAttackGoal(this));
        goalSelector.addGoal(2, new KharzulRoamGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 24.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliating against the last attacker comes before seeking the nearest player, who must
        // be in line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ─── State accessors ─────────────────────────────────────────────────────

    public int getAttackState() {
        // The synced int packs a state id with a serial; AttackState decodes them, and the serial
        // is passed to AttackClock in selectAnimation.
        return AttackState.id(entityData.get(DATA_ATTACK_STATE));
    }

    public int getAttackSerial() {
        return AttackState.serial(entityData.get(DATA_ATTACK_STATE));
    }

    public void setAttackState(int state) {
        // Used to move to idle or sleep; beginAttack is used to start a move (roar, stagger), and
        // each goes through its own AttackState encoder.
        entityData.set(DATA_ATTACK_STATE, AttackState.change(entityData.get(DATA_ATTACK_STATE), state));
    }

    public void beginAttack(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.begin(entityData.get(DATA_ATTACK_STATE), state));
    }

    public boolean isAttacking() {
        // Any non-idle state counts, including roar, stagger and sleep.
        return getAttackState() != STATE_IDLE;
    }

    public boolean isAscended() {
        return entityData.get(DATA_ASCENDED);
    }

    public boolean isAscending() {
        // True for the whole 48-tick roar; customServerAiStep then runs only tickAscension.
        return getAttackState() == STATE_ROAR;
    }

    public boolean isExhausted() {
        return entityData.get(DATA_EXHAUSTED);
    }

    public boolean isStaggered() {
        return getAttackState() == STATE_STAGGER;
    }

    // ─── Articulated hitboxes ───────────────────────────────────────────────

    public boolean isMaskBroken() {
        return entityData.get(DATA_MASK_BROKEN);
    }

    public boolean isBladeBroken() {
        return entityData.get(DATA_BLADE_BROKEN);
    }

    public boolean isTailBroken() {
        return entityData.get(DATA_TAIL_BROKEN);
    }

    /** The blade arm is out and unbroken. */
    public boolean hasBlade() {
        // False before ascension and permanently after the blade breaks, so it gates both marks
        // and blade-side hits.
        return isAscended() && !isBladeBroken();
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

    public boolean isResting() {
        return getAttackState() == STATE_SLEEP;
    }

    /** True during the moves that leave the ground. */
    public boolean isAirborne() {
        // Used to refuse traps, skip step sounds and block flight, ascension and turf fights while
        // one of these moves is under way.
        return getAttackState() == STATE_LEAP
                || getAttackState() == STATE_BLADE_SLAM
                || getAttackState() == STATE_LUNGE;
    }


    /**
     * Exposes the current meter value, between 0 and just below TOPPLE_THRESHOLD.
     */
    public float getTopple() {
        return topple;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Shard> getShards() {
        return shards;
    }

    /** Incapacitated = the hunter's turn: no committing to a move. */
    public boolean isIncapacitated() {
        // Roaring counts too, so nothing can start a move during the ascension roar.
        return isStaggered() || isExhausted() || isTrapped() || isCaptured() || isResting() || isDeadOrDying() || isAscending();
    }

    /* ── Part geometry (world positions, from the synced facing) ── */

    public Vec3 getMouthPosition() {
        // Uses the body yaw only (pitch 0), so the point sits 4.4 blocks ahead of the body and 2.3
        // up, whatever way the head is turned; the other part positions work the same way.
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        return position().add(f.scale(4.4)).add(0, 2.3, 0);
    }

    public Vec3 getMaskPosition() {
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        return position().add(f.scale(3.6)).add(0, 2.9, 0);
    }

    public Vec3 getTailPosition() {
        // 4.8 blocks behind the origin, the rear counterpart that partFor's tail band aims at.
        Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-4.8);
        return position().add(back).add(0, 2.0, 0);
    }

    public Vec3 getBladePosition() {
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        // Offset 1.2 forward and 1.1 along the direction at yaw + 90 degrees, the same side that
        // partFor treats as the blade side.
        Vec3 right = Vec3.directionFromRotation(0, yBodyRot + 90.0f);
        return position().add(f.scale(1.2)).add(right.scale(1.1)).add(0, 1.4, 0);
    }

    /** Above the shoulders, where the ascension particles rise. */
    public Vec3 getManePosition() {
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        return position().add(f.scale(1.0)).add(0, 3.2, 0);
    }

    // ─── Ascension ──────────────────────────────────────────────────────────

    private void beginAscension() {
        // Guards against restarting the roar or ascending twice.
        if (isAscending() || isAscended()) {
            return;
        }
        beginAttack(STATE_ROAR);
        roarTicks = ROAR_TICKS;
        // Stops pathing and horizontal drift but keeps vertical speed, so it still falls while
        // roaring.
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        KharzulSounds.play(this, KharzulSounds.Cue.ROAR);
        // The shake lasts as long as the roar and reaches players within 44 blocks.
        shake(0.5f, ROAR_TICKS, 44f);
    }

    private void tickAscension() {
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        // t counts the roar ticks already elapsed: 0 on the first call and 24 on the 25th, when
        // ascend() fires.
        int t = ROAR_TICKS - roarTicks;
        roarTicks--;
        // Mane particles on every other roar tick, 24 bursts in total.
        if (level() instanceof ServerLevel level && t % 2 == 0) {
            Vec3 m = getManePosition();
            level.sendParticles(GRAVE, m.x, m.y, m.z, 3, 0.8, 0.5, 0.8, 0.02);
        }
        if (t == ROAR_ASCEND_AT) {
            ascend();
        }
        // The last call has roarTicks at 1, decrements it to 0, and returns to idle.
        if (roarTicks <= 0) {
            setAttackState(STATE_IDLE);
        }
    }

    /** Applies the ascended state without the fanfare (also used when loading). */
    private void ascendQuietly() {
        // Called both by ascend() and on load, because the speed modifier is transient and the bar
        // colour is not saved.
        entityData.set(DATA_ASCENDED, true);
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL scales the final speed by 1.15, which gives 0.391 from the base
            // 0.34 before other modifiers.
            speed.addOrUpdateTransientModifier(new AttributeModifier(ASCENDED_SPEED_ID, 0.15,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        bossEvent.setDarkenScreen(true);
    }

    private void ascend() {
        // Sets the state first, then adds the sounds, shake, particles and the action-bar line for
        // players within 64 blocks.
        ascendQuietly();
        KharzulSounds.play(this, KharzulSounds.Cue.ASCEND);
        shake(0.9f, 24, 52f);
        if (level() instanceof ServerLevel level) {
            Vec3 b = getBladePosition();
            level.sendParticles(ParticleTypes.FLASH, b.x, b.y + 1.0, b.z, 2, 0.3, 0.3, 0.3, 0.0);
            level.sendParticles(GRAVE, getX(), getY() + 1.5, getZ(), 160, 3.0, 1.5, 3.0, 0.1);
            level.sendParticles(BLOOD, b.x, b.y, b.z, 40, 0.6, 0.8, 0.6, 0.1);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                    b.x, b.y, b.z, 40, 0.6, 0.8, 0.6, 0.1);
            tellNearby(Component.translatable("entity.wildhunt.kharzul.ascended", getDisplayName())
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), 64.0);
        }
    }

    /** The attack damage, raised once ascended. */
    public float attackDamage() {
        // With the base 11 attack damage this gives 12.65 once ascended.
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return isAscended() ? dmg * ASCENDED_DAMAGE_MULT : dmg;
    }

    // ─── Marks ──────────────────────────────────────────────────────────────

    /** Adds a mark to the victim, lowering its max health, up to {@link #MARK_MAX} stacks. */
    public void mark(LivingEntity victim) {
        // Marks come only from a live beast whose blade is out and unbroken.
        if (!hasBlade() || isCarcass() || !isAlive()) {
            return;
        }
        // At five stacks further marks do nothing; a victim without a max-health attribute is
        // skipped before any stack is counted.
        int stacks = markStacks.getOrDefault(victim.getUUID(), 0);
        if (stacks >= MARK_MAX) {
            return;
        }
        AttributeInstance health = victim.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return;
        }
        // The stack count is stored before the modifier is rewritten, so the third mark sets one
        // modifier worth -6 instead of adding another -2.
        stacks++;
        markStacks.put(victim.getUUID(), stacks);
        marked.add(victim.getUUID());
        health.addOrUpdateTransientModifier(new AttributeModifier(MARK_ID, -(double) MARK_HEALTH * stacks,
                AttributeModifier.Operation.ADD_VALUE));
        // Lowering max health does not lower current health by itself, so it is clamped here.
        if (victim.getHealth() > victim.getMaxHealth()) {
            victim.setHealth(victim.getMaxHealth());
        }
        KharzulSounds.play(victim, KharzulSounds.Cue.MARK, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        if (level() instanceof ServerLevel level) {
            Vec3 from = victim.position().add(0, victim.getBbHeight() * 0.6, 0);
            level.sendParticles(GRAVE, from.x, from.y, from.z, 20, 0.4, 0.5, 0.4, 0.08);
            level.sendParticles(ParticleTypes.SOUL, from.x, from.y + 0.3, from.z, 6, 0.3, 0.3, 0.3, 0.03);
        }
        // Shows the new count against the cap, for example 3 of 5, on the player's action bar.
        if (victim instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("entity.wildhunt.kharzul.marked", stacks, MARK_MAX)
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    public void clearMarks() {
        // Runs only on the server; on the client the sets are left as they are.
        if (!(level() instanceof ServerLevel level)) return;
        for (UUID id : marked) {
            Entity e = level.getEntity(id);
            // level.getEntity finds entities only in this level; the player-list lookup reaches
            // hunters who are in another dimension.
            if (e == null && level.getServer() != null) {
                e = level.getServer().getPlayerList().getPlayer(id);
            }
            if (e instanceof LivingEntity living) {
                var inst = living.getAttribute(Attributes.MAX_HEALTH);
                // The message is shown only to hunters who still had the modifier.
                if (inst != null && inst.hasModifier(MARK_ID)) {
                    inst.removeModifier(MARK_ID);
                    if (living instanceof ServerPlayer sp) {
                        sp.displayClientMessage(Component.translatable("entity.wildhunt.kharzul.mark_lifted")
                                .withStyle(ChatFormatting.GOLD), true);
                    }
                }
            }
        }
        // Both collections are emptied even for hunters who could not be found, so their marks are
        // no longer tracked.
        marked.clear();
        markStacks.clear();
    }

    // ─── Shards ─────────────────────────────────────────────────────────────

    public void plantShard(Vec3 at) {
        // The shard starts with a 24-tick fuse, which tickShards counts down.
        shards.add(new Shard(at, SHARD_FUSE));
        if (level() instanceof ServerLevel level) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                    at.x, at.y + 0.3, at.z, 10, 0.3, 0.2, 0.3, 0.05);
        }
    }

    private void tickShards() {
        // Because Shard is an immutable record, every entry is removed and a copy with the fuse
        // lowered is collected in keep and added back after the loop.
        if (shards.isEmpty() || !(level() instanceof ServerLevel level)) return;
        Iterator<Shard> it = shards.iterator();
        List<Shard> keep = new ArrayList<>();
        while (it.hasNext()) {
            Shard shard = it.next();
            it.remove();
            // A shard planted with 24 bursts on the 24th tick after planting; it gives off dust at
            // fuse 21, 18 … 3 and a resonating warning sound at 8.
            int fuse = shard.fuse() - 1;
            if (fuse > 0) {
                if (fuse % 3 == 0) {
                    level.sendParticles(GRAVE, shard.pos().x, shard.pos().y + 0.6, shard.pos().z, 2, 0.15, 0.4, 0.15, 0.01);
                }
                if (fuse == 8) {
                    level.playSound(null, shard.pos().x, shard.pos().y, shard.pos().z,
                            SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.4f, 0.6f);
                }
                keep.add(new Shard(shard.pos(), fuse));
            } else {
                burstShard(level, shard.pos());
            }
        }
        shards.addAll(keep);
    }

    private void burstShard(ServerLevel level, Vec3 at) {
        // Damages every living thing in range except the boss itself and any other Kharzul; this
        // boss is also immune to its own shard damage type.
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(SHARD_RADIUS),
                e -> e != this && e.isAlive() && !(e instanceof KharzulEntity)
                        && e.distanceToSqr(at.add(0, 0.5, 0)) <= (SHARD_RADIUS + 0.5) * (SHARD_RADIUS + 0.5))) {
            // 0.85 of the current attack damage: 9.35 normally and about 10.75 once ascended.
            living.hurt(damageSource(ModDamageTypes.KHARZUL_SHARD), attackDamage() * 0.85f);
            Vec3 push = living.position().subtract(at).normalize();
            // knockback pushes against the given direction, so passing the negated shard-to-victim
            // vector throws the victim away from the shard.
            living.knockback(1.2, -push.x, -push.z);
            living.setDeltaMovement(living.getDeltaMovement().add(0, 0.35, 0));
            // Sets the flag that sends the changed velocity to the client.
            living.hurtMarked = true;
        }
        KharzulSounds.play(level, at, KharzulSounds.Cue.SHARD_BURST, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        level.sendParticles(GRAVE, at.x, at.y + 0.6, at.z, 40, 1.2, 0.6, 1.2, 0.12);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                at.x, at.y + 0.4, at.z, 30, 1.0, 0.5, 1.0, 0.15);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y + 0.3, at.z, 12, 1.0, 0.2, 1.0, 0.03);
    }

    // ─── Stagger / exhaustion ───────────────────────────────────────────────

    private void buildTopple(float amount) {
        // Hits and sticky holds do not build the meter while the beast is already down or asleep.
        if (isExhausted() || isStaggered() || isResting()) {
            return;
        }
        topple += amount;
        // Crossing the threshold clears the meter and triggers a long stagger.
        if (topple >= TOPPLE_THRESHOLD) {
            topple = 0.0f;
            topple(true);
        }
    }

    public void topple(boolean longStagger) {
        // A topple during exhaustion is ignored; one during a stagger is not filtered here and
        // restarts the stagger countdown.
        if (isExhausted() || isCarcass() || isCaptured()) {
            return;
        }
        KharzulSounds.play(this, KharzulSounds.Cue.TOPPLE);
        shake(0.8f, 16, 40f);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.5, 0.2, 2.5, 0.02);
            level.sendParticles(GRAVE, getMaskPosition().x, getMaskPosition().y, getMaskPosition().z,
                    30, 0.8, 0.6, 0.8, 0.1);
            tellNearby(Component.translatable("entity.wildhunt.kharzul.toppled", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), 64.0);
        }
        // A long topple staggers first, and tickRecovery turns the end of the stagger into
        // exhaustion; a short one goes straight to exhaustion.
        if (longStagger) {
            beginAttack(STATE_STAGGER);
            staggerTicks = STAGGER_TICKS;
            getNavigation().stop();
            // Gravity is turned back on so a beast toppled mid-air falls.
            setNoGravity(false);
        } else {
            becomeExhausted();
        }
    }

    /** Sticky sources build topple fast against the head. Returns whether the hold bites. */
    public boolean stickyToHead(Vec3 at) {
        // Only a hold on the head band counts; the caller learns from the return value whether it
        // took.
        if (isCaptive() || partFor(at) != PART_HEAD || isCarcass() || isCaptured()) {
            return false;
        }
        // Three holds add up to about 113 and pass the 110 threshold, unless more than about eight
        // ticks of decay (3 points at 0.35 per tick) pass between them.
        buildTopple(37.666668f);
        if (level() instanceof ServerLevel level) {
            Vec3 m = getMouthPosition();
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, m.x, m.y + 0.5, m.z, 10, 0.6, 0.4, 0.6, 0.1);
        }
        return true;
    }

    private void becomeExhausted() {
        // Sets exhaustion for EXHAUSTED_TICKS, and tickRecovery undoes it when the count reaches
        // 0.
        entityData.set(DATA_EXHAUSTED, true);
        exhaustedTicks = EXHAUSTED_TICKS;
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        getNavigation().stop();
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Halves the final movement speed until recoverFromExhaustion or clearHuntWear removes
            // it.
            speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID, -0.5,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        KharzulSounds.play(this, KharzulSounds.Cue.EXHAUSTED);
        shake(0.6f, 12, 32f);
        // The plain progress overlay marks the down window; recovery restores the ten notches.
        bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 30, 2.5, 0.2, 2.5, 0.02);
        }
    }

    private void recoverFromExhaustion() {
        // Reverses exactly what becomeExhausted changed: flag, speed modifier and bar overlay.
        entityData.set(DATA_EXHAUSTED, false);
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(EXHAUSTED_SPEED_ID);
        }
        bossEvent.setOverlay(BossEvent.BossBarOverlay.NOTCHED_10);
        KharzulSounds.play(this, KharzulSounds.Cue.RECOVER);
        shake(0.3f, 8, 26f);
    }

    // ─── Trap / capture ─────────────────────────────────────────────────────

    @Override
    public boolean isCapturable() {
        // With 700 max health the line is 105; at or below it the beast is capturable and starts
        // to limp.
        return isAlive() && !isCaptured() && getHealth() <= getMaxHealth() * CAPTURE_HEALTH;
    }

    @Override
    public boolean canBeTrapped() {
        // A trap can only close on a free, grounded beast that is not mid-leap and has no cooldown
        // left from breaking out of a trap.
        return isAlive() && !isCaptive() && !isCaptured() && !isTrapped() && onGround() && trapCooldown == 0 && !isAirborne();
    }

    @Override
    public void trap(BlockPos pos, int ticks) {
        if (!canBeTrapped()) {
            return;
        }
        // Once ascended, the trap holds for three quarters of the time, using integer division:
        // 200 ticks give 150.
        entityData.set(DATA_TRAPPED, true);
        // Ascended, it struggles free sooner.
        trappedTicks = isAscended() ? ticks * 3 / 4 : ticks;
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        KharzulSounds.play(this, KharzulSounds.Cue.EXHAUSTED, 1.0f, 1.1f);
        shake(0.5f, 10, 32f);
        tellNearby(Component.translatable("capture.wildhunt.trapped")
                .withStyle(ChatFormatting.YELLOW), 48.0);
        // Doses already in it take hold as soon as the trap closes.
        if (tranqDose >= TRANQS_NEEDED && isCapturable()) {
            // Darts fired before the trap still count if they have not worn off, so a weakened
            // beast with two doses is captured the moment the trap closes.
            bind(null);
        }
    }

    /**
     * A tranq dart lands. Doses only count while trapped; enough of them in a weakened
     * beast capture it.
     */
    @Override
    public void tranq(@Nullable ServerPlayer thrower) {
        // A dose is counted even when the beast is not trapped, and each dart restarts the
        // 400-tick timer for all doses so far.
        if (!isAlive() || isCaptured() || isCarcass() || isCaptive()) {
            return;
        }
        tranqDose++;
        tranqDoseTicks = TRANQ_DOSE_TICKS;
        if (level() instanceof ServerLevel level) {
            Vec3 m = getMouthPosition();
            level.sendParticles(ParticleTypes.WITCH, m.x, m.y + 0.5, m.z, 20, 1.0, 0.6, 1.0, 0.05);
        }
        // Without a trap the dose is kept, so trap() can use it later.
        if (!isTrapped()) {
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.needs_trap")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }
        // The first dart on a trapped beast only tells the thrower that one more is needed.
        if (tranqDose < TRANQS_NEEDED) {
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.one_more")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            return;
        }
        // Two doses on a trapped beast at or below 105 health capture it; above that line the
        // doses are wasted and reset.
        if (isCapturable()) {
            bind(thrower);
        } else {
            // Too healthy: the doses are wasted.
            tranqDose = 0;
            KharzulSounds.play(this, KharzulSounds.Cue.SNARL);
            if (thrower != null) {
                thrower.displayClientMessage(Component.translatable("capture.wildhunt.too_strong")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    /** Captures the beast; it is removed after {@link #CAPTURED_TICKS}. */
    private void bind(@Nullable ServerPlayer hunter) {
        // Marks are lifted and the trapped flag is swapped for captured; serverTick then counts
        // CAPTURED_TICKS down and discards the entity.
        clearMarks();
        entityData.set(DATA_CAPTURED, true);
        entityData.set(DATA_TRAPPED, false);
        capturedTicks = CAPTURED_TICKS;
        setAttackState(STATE_IDLE);
        // AI is switched off and the bar is cleared so the captured body stops acting and leaves
        // every player's screen.
        setNoAi(true);
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        bossEvent.removeAllPlayers();
        KharzulSounds.play(this, KharzulSounds.Cue.EXHAUSTED, 1.2f, 0.7f);
        shake(0.7f, 18, 44f);
        if (level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 40, 2.5, 1.0, 2.5, 0.05);
            tellNearby(Component.translatable("capture.wildhunt.captured", getDisplayName())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 64.0);
            // Reports the capture with the hunter, or null when a trap closed on doses that were
            // already in it.
            HuntService.onMonsterCaptured(level, this, hunter);
        }
    }

    private void tellNearby(Component message, double range) {
        // Sends the message to the action bar of every server player within range of the bounding
        // box.
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(range))) {
            p.displayClientMessage(message, true);
        }
    }

    // ─── Territorial ────────────────────────────────────────────────────────

    @Override
    public void setTerritory(BlockPos home, List<BlockPos> resources) {
        // The resource list is replaced, not merged, and the rest timer is reseeded to 300–899
        // ticks.
        this.home = home;
        this.spots.clear();
        this.spots.addAll(resources);
        restTimer = 300 + random.nextInt(600);
    }

    public boolean hasTerritory() {
        // Either a home or at least one spot counts as a territory.
        return home != null || !spots.isEmpty();
    }

    @Nullable public BlockPos getHome() {
        return home;
    }

    public List<BlockPos> getSpots() {
        // Returns the live list, not a copy.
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

    /** Weak enough to capture, free to move, far from home and not yet fled. */
    public boolean wantsToFlee() {
        // Flees once only: markFled sets the flag for good, and 24 × 24 means more than 24 blocks
        // from home.
        return home != null && !fled && isCapturable() && !isTrapped()
                && !isIncapacitated() && !isAirborne()
                && blockPosition().distSqr(home) > 24 * 24;
    }


    public void restAt(BlockPos spot) {
        // Resets the rest timer to 500–1499 ticks.
        restTimer = 500 + random.nextInt(1000);
    }

    public void fallAsleep() {
        // The sleep state is set before clearing the target, because setTarget only refuses
        // non-null targets while resting.
        setAttackState(STATE_SLEEP);
        sleepTicks = SLEEP_TICKS;
        // While asleep, setTarget then refuses any new target until wakeUp.
        setTarget(null);
        getNavigation().stop();
        KharzulSounds.play(this, KharzulSounds.Cue.EXHAUSTED, 0.7f, 0.8f);
        if (!isCaptive()) {
            tellNearby(Component.translatable("hunt.wildhunt.monster_sleeps", getDisplayName())
                    .withStyle(ChatFormatting.AQUA), 64.0);
        }
    }

    private void wakeUp(boolean startled) {
        // Calls made while not asleep do nothing, so a blow or the habitat can call it freely.
        if (!isResting()) {
            return;
        }
        setAttackState(STATE_IDLE);
        sleepTicks = 0;
        // After waking, the beast waits 400–799 idle ticks before the rest timer runs out again.
        restTimer = 400 + random.nextInt(400);
        if (startled) {
            KharzulSounds.play(this, KharzulSounds.Cue.ROAR, 1.0f, 1.2f);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Blocks new targets while asleep or captive; clearing the target with null is still
        // allowed.
        if (target != null && (isResting() || isCaptive())) {
            return; // don't interrupt a sleeping monster
        }
        // The growl plays only on the change from no target to a target, not when switching
        // between targets.
        boolean aggro = getTarget() == null && target != null;
        super.setTarget(target);
        if (aggro && !level().isClientSide) {
            KharzulSounds.play(this, KharzulSounds.Cue.GROWL, 1.2f, 0.9f);
        }
    }

    // ─── Ticking ────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // The vanilla tick runs first, then one side-specific step.
        super.tick();
        if (level().isClientSide) {
            clientTick();
        } else {
            serverTick();
        }
    }

    private void clientTick() {
        // The flinch counters run only on the client, set by the entity events from hurt().
        if (headFlinch > 0) {
            headFlinch--;
        }
        if (tailFlinch > 0) {
            tailFlinch--;
        }
        // A carcass only smoulders, and the other ambient effects are skipped.
        if (isCarcass()) {
            // The carcass smoulders.
            if (random.nextInt(8) == 0) {
                level().addParticle(ParticleTypes.ASH, getRandomX(0.9), getY() + 0.5 + random.nextDouble(),
                        getRandomZ(0.9), 0, 0.01, 0);
            }
            return;
        }
        // Ascended bodies give off dust at the blade on about half of ticks and soul wisps on
        // about a quarter; otherwise faint dust at the mane one tick in ten.
        if (isAscended()) {
            if (random.nextInt(2) == 0) {
                Vec3 b = getBladePosition();
                level().addParticle(GRAVE, b.x + (random.nextDouble() - 0.5) * 1.2,
                        b.y + random.nextDouble() * 2.0, b.z + (random.nextDouble() - 0.5) * 1.2,
                        0, 0.03, 0);
            }
            if (random.nextInt(4) == 0) {
                level().addParticle(ParticleTypes.SOUL, getRandomX(0.7), getRandomY() + 0.4,
                        getRandomZ(0.7), 0, 0.02, 0);
            }
        } else if (random.nextInt(10) == 0) {
            level().addParticle(GRAVE, getRandomX(0.6), getY() + 1.6 + random.nextDouble(), getRandomZ(0.6),
                    0, 0.02, 0);
        }
        // Breath at the mouth every sixth tick while down or trapped.
        if ((isExhausted() || isStaggered() || isTrapped()) && tickCount % 6 == 0) {
            // Breath wisps at the jaw.
            Vec3 m = getMouthPosition();
            level().addParticle(ParticleTypes.CLOUD, m.x, m.y - 0.3, m.z, 0, 0.02, 0);
        }
    }

    /**
     * Client-only counters; handleEntityEvent sets them to FLINCH_TICKS and clientTick lowers them
     * by one each tick.
     */
    private int headFlinch;
    private int tailFlinch;
    private static final int FLINCH_TICKS = 6;

    /** Flinch progress from 1 down to 0 over {@link #FLINCH_TICKS}. */
    public float getHeadFlinch(float partialTick) {
        // Interpolated between ticks: at headFlinch 6 and partialTick 0 it is 1.0; at headFlinch 1
        // and partialTick 0.5 it is 0.5 / 6 ≈ 0.083.
        return headFlinch <= 0 ? 0.0F : Math.max(0.0F, (headFlinch - partialTick) / FLINCH_TICKS);
    }

    public float getTailFlinch(float partialTick) {
        return tailFlinch <= 0 ? 0.0F : Math.max(0.0F, (tailFlinch - partialTick) / FLINCH_TICKS);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Turns the two custom event bytes into flinch timers; every other id goes to the vanilla
        // handler.
        switch (id) {
            case EVENT_HEAD_FLINCH -> headFlinch = FLINCH_TICKS;
            case EVENT_TAIL_FLINCH -> tailFlinch = FLINCH_TICKS;
            default -> super.handleEntityEvent(id);
        }
    }

    private void serverTick() {
        // A carcass, a dead body or a captive runs none of the hunt timers.
        if (isCarcass() || !isAlive()) {
            return;
        }
        if (isCaptive()) {
            return;
        }
        // Recovery and shard fuses run before the sleep check, so they keep ticking while asleep.
        tickRecovery();
        tickShards();
        if (trapCooldown > 0) {
            trapCooldown--;
        }
        // The pre-decrement runs only while the timer is positive, so the dose resets exactly
        // once, when it reaches 0.
        if (tranqDoseTicks > 0 && --tranqDoseTicks == 0) {
            tranqDose = 0; // the dose wears off
        }
        // Rest time passes only while idle with no target.
        if (restTimer > 0 && getTarget() == null && getAttackState() == STATE_IDLE) {
            restTimer--;
        }
        // Decay runs every server tick, asleep or not, and stops at 0.
        if (topple > 0.0f) {
            topple = Math.max(0.0f, topple - TOPPLE_DECAY);
        }
        // While asleep, the captured, trapped and limping steps below are skipped.
        if (isResting()) {
            getNavigation().stop();
            sleepTicks--;
            // Drowsy mending: a napping beast knits back to a safe fraction, nothing more.
            if (getHealth() < getMaxHealth() * SLEEP_HEAL_CAP && tickCount % 10 == 0) {
                // Heals 2.5 every 10 ticks while under 45 % (315 of 700); the check comes before
                // the heal, so the total can end up to 2.5 above the cap.
                heal(2.5f);
            }
            // A full 1600-tick nap ends with a quiet wake, without a roar.
            if (sleepTicks <= 0) {
                wakeUp(false);
            }
            return;
        }
        // The captured body only emits particles and counts down, and it returns before the trap
        // and limp steps.
        if (isCaptured()) {
            capturedTicks--;
            if (tickCount % 4 == 0 && level() instanceof ServerLevel level) {
                Vec3 m = getMouthPosition();
                level.sendParticles(ParticleTypes.WITCH, m.x, m.y + 0.8, m.z, 2, 0.5, 0.3, 0.5, 0.02);
            }
            // On the last tick it is discarded, which also runs remove() and so lifts any marks.
            if (capturedTicks <= 0 && level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.2, getZ(), 120, 3.0, 1.2, 3.0, 0.08);
                remove(RemovalReason.DISCARDED);
            }
            return;
        }
        // The trapped branch does not return, so the limp check below still runs while trapped.
        if (isTrapped()) {
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            trappedTicks--;

            // A rattle every 20 ticks of the trap: with 150 ticks it sounds at 140, 120 … 20, then
            // again at 0 as it breaks free.
            if (trappedTicks % 20 == 0 && level() instanceof ServerLevel level) {
                KharzulSounds.play(this, KharzulSounds.Cue.RATTLE, 0.9f, 0.9f);
                shake(0.2f, 6, 24f);
                level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 10, 2.5, 0.2, 2.5, 0.02);
            }
            // Breaking free starts the 900-tick trap cooldown.
            if (trappedTicks <= 0) {
                entityData.set(DATA_TRAPPED, false);
                trapCooldown = TRAP_COOLDOWN;
                KharzulSounds.play(this, KharzulSounds.Cue.ROAR, 1.0f, 1.1f);
                shake(0.5f, 10, 32f);
                tellNearby(Component.translatable("capture.wildhunt.broke_free")
                        .withStyle(ChatFormatting.RED), 48.0);
            }
        }
        // Limping: below the capture line it walks slower.
        boolean weak = isCapturable();
        // The slowdown and bar name change only on a transition; limping is not saved, so after a
        // reload the first tick reapplies the transient modifier.
        if (weak != limping) {
            limping = weak;
            var speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                if (weak) {
                    speed.addOrUpdateTransientModifier(new AttributeModifier(LIMP_SPEED_ID, -0.20,
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                } else {
                    speed.removeModifier(LIMP_SPEED_ID);
                }
            }
            // While limping, the bar shows the limping name and reverts to the plain display name
            // on recovery.
            bossEvent.setName(weak
                    ? Component.translatable("entity.wildhunt.kharzul.limping", getDisplayName())
                    : getDisplayName());
            if (weak) {
                KharzulSounds.play(this, KharzulSounds.Cue.EXHAUSTED, 0.8f, 1.0f);
                tellNearby(Component.translatable("capture.wildhunt.limping", getDisplayName())
                        .withStyle(ChatFormatting.AQUA), 64.0);
            }
        }
    }

    private void tickRecovery() {
        // The stagger is only turned into exhaustion if the state is still stagger when the count
        // runs out.
        if (staggerTicks > 0) {
            staggerTicks--;
            getNavigation().stop();
            // A stagger that runs its full 32 ticks ends in 140 ticks of exhaustion.
            if (staggerTicks == 0 && isStaggered()) {
                setAttackState(STATE_IDLE);
                becomeExhausted(); // a stagger runs out into exhaustion
            }
        }
        // exhaustedTicks is also restored from saves, so a reloaded exhaustion still ends through
        // here.
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
            if (exhaustedTicks == 0) {
                recoverFromExhaustion();
            }
        }
    }

    @Override
    protected void customServerAiStep() {
        // Carcasses and captives skip the AI step and the boss-bar update.
        if (isCarcass() || isCaptive()) {
            return;
        }
        super.customServerAiStep();
        // The bar shows current over max health, updated each AI step.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // The roar takes over the whole AI step until it ends.
        if (isAscending()) {
            tickAscension();
            return;
        }
        // Ascension trigger — only from a clean stance on good ground.
        if (!isAscended() && getHealth() <= getMaxHealth() * ASCEND_HEALTH
                && !isIncapacitated() && !isAirborne() && getAttackState() == STATE_IDLE && onGround()) {
            // The roar starts only from idle, on the ground and not incapacitated, so a beast
            // below 55 % (385 of 700) that is staggered or mid-leap waits for a clean stance.
            beginAscension();
            return;
        }
        // A rattle every 40 ticks while ascended, at a randomised pitch.
        if (isAscended() && tickCount % 40 == 0) {
            KharzulSounds.play(this, KharzulSounds.Cue.RATTLE, 0.5f, 0.8f + random.nextFloat() * 0.3f);
        }
    }

    // ─── Damage / death ─────────────────────────────────────────────────────

    /** The share of a hit that gets past the hurt cooldown and counts toward a part break. */
    private float partShare(DamageSource source, float amount) {
        // Inside the hurt cooldown only the excess over the last hit counts: if lastHurt is 15 and
        // a 20 arrives, 5 goes toward the break; damage tagged to bypass the cooldown counts in
        // full.
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return Math.max(0f, amount - lastHurt);
        }
        return amount;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client calls and sources it is immune to go straight to vanilla handling, with no part
        // logic or multipliers.
        if (level().isClientSide || isInvulnerableTo(source)) {
            return super.hurt(source, amount);
        }
        // Captives only take damage that bypasses invulnerability.
        if (isCaptive() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // The part comes from the source position; a null position counts as a body hit.
        Vec3 from = source.getSourcePosition();
        int part = partFor(from);
        // Head and blade both map to 1, tail to -1, body to 0.
        lastHitZone = part == PART_HEAD ? 1 : (part == PART_TAIL ? -1 : (part == PART_BLADE ? 1 : 0));
        // A dying, carved or captured body takes no further damage and breaks no parts.
        if (isDeadOrDying() || isCarcass() || isCaptured()) {
            // Once dying, a carcass or captured, the hit is refused outright.
            return false;
        }

        // ── Part multipliers and breakage. ──
        if (part == PART_HEAD) {
            // The multiplier is applied first; the mask total and the topple meter both use the
            // scaled amount.
            amount *= isMaskBroken() ? MASK_BROKEN_DAMAGE_MULT : HEAD_DAMAGE_MULT;
            if (!isMaskBroken()) {
                // The mask total builds only while the mask is on; once broken, face hits still
                // scale by 1.6 and still feed topple.
                headDamageTaken += partShare(source, amount);
                if (headDamageTaken >= MASK_BREAK_THRESHOLD) {
                    breakMask();
                }
            }
            // Topple takes the full scaled amount, even inside the hurt cooldown.
            buildTopple(amount);
        } else if (part == PART_BLADE) {
            // No broken check is needed here because partFor returns blade only while the blade is
            // unbroken.
            amount *= BLADE_DAMAGE_MULT;
            bladeDamageTaken += partShare(source, amount);
            if (bladeDamageTaken >= BLADE_BREAK_THRESHOLD) {
                breakBlade();
            }
        } else if (part == PART_TAIL && !isTailBroken()) {
            // Once the tail is gone, rear hits skip this branch and take unscaled damage.
            amount *= TAIL_DAMAGE_MULT;
            tailDamageTaken += partShare(source, amount);
            if (tailDamageTaken >= TAIL_BREAK_THRESHOLD) {
                breakTail();
            }
        }
        // Down: everything goes deeper.
        if (isExhausted() || isStaggered()) {
            // The down multipliers stack on top of the part multiplier: a 10-damage fire hit to
            // the head of an exhausted beast becomes 10 × 1.3 × 1.3 × 1.15 ≈ 19.4.
            amount *= EXHAUSTED_DAMAGE_MULT;
        }
        if (source.is(DamageTypeTags.IS_FIRE)) {
            amount *= FIRE_DAMAGE_MULT;
        }
        // A trapped beast takes more; a sleeping one takes more and wakes.
        if (isTrapped()) {
            // Trapped hits take a further ×1.15.
            amount *= 1.15f;
        }
        if (isResting()) {
            // The wake happens before super.hurt, so the state is idle again by the time the hit
            // lands and a target can be taken.
            amount *= WAKE_HIT_MULT;
            wakeUp(true);
        }
        // Vanilla handling then applies armour and the hurt cooldown to the final amount.
        boolean result = super.hurt(source, amount);
        // Hit feedback only when vanilla accepted the hit.
        if (result && level() instanceof ServerLevel level) {
            if (part == PART_HEAD) {
                Vec3 m = getMouthPosition();
                level.sendParticles(ParticleTypes.CRIT, m.x, m.y, m.z, 8, 0.4, 0.4, 0.4, 0.2);
                // Clients tracking the entity set the head flinch timer in handleEntityEvent.
                level().broadcastEntityEvent(this, EVENT_HEAD_FLINCH);
            } else if (part == PART_TAIL) {
                level().broadcastEntityEvent(this, EVENT_TAIL_FLINCH);
            } else if (part == PART_BLADE) {
                Vec3 b = getBladePosition();
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.BONE_BLOCK.defaultBlockState()), b.x, b.y + 0.8, b.z, 6, 0.4, 0.6, 0.4, 0.05);
            }
        }
        return result;
    }

    /** Which part faces the source: head (front), tail (rear), blade (right side, while drawn) or body. */
    public int partFor(@Nullable Vec3 sourcePos) {
        // Works on the horizontal plane only, comparing the source direction with the body's
        // facing.
        if (sourcePos == null) {
            return PART_BODY;
        }
        Vec3 facing = Vec3.directionFromRotation(0, yBodyRot);
        Vec3 to = new Vec3(sourcePos.x - getX(), 0, sourcePos.z - getZ());
        // A source almost on top of the centre, closer than 0.1 blocks, has no usable direction.
        if (to.lengthSqr() < 0.01) {
            return PART_BODY;
        }
        Vec3 dir = to.normalize();
        // The dot product is the cosine of the angle between the facing and the source direction.
        double dot = facing.dot(dir);
        // Above 0.55, within about 57° of straight ahead, is the head; a source 45° off the front
        // gives 0.71.
        if (dot > 0.55) {
            return PART_HEAD;
        }
        // Below -0.6, within about 53° of straight behind, is the tail.
        if (dot < -0.6) {
            return PART_TAIL;
        }
        Vec3 right = Vec3.directionFromRotation(0, yBodyRot + 90.0f);
        // In the band between head and tail, the side at yaw + 90 degrees is the blade while it is
        // out; everything else is body.
        return hasBlade() && right.dot(dir) > 0 ? PART_BLADE : PART_BODY;
    }

    /** The mask breaks off as a carvable part and the beast topples. */
    private void breakMask() {
        // Server only; the part-break record, flag and severed part are all set here.
        if (!(level() instanceof ServerLevel level)) return;
        HuntService.recordPartBreak(level, this, "mask");
        entityData.set(DATA_MASK_BROKEN, true);
        Vec3 mask = getMaskPosition();
        Vec3 side = Vec3.directionFromRotation(0, yBodyRot + 90.0f).scale(0.25);
        // Spawns a severed part carrying the mask item and the mask carve table, given a small
        // sideways and upward vector.
        SeveredPartEntity.spawn(level, mask, new ItemStack(ModItems.KHARZUL_MASK.get()), 1.5f,
                MASK_CARVES, side.add(0, 0.15, 0));
        level.sendParticles(ParticleTypes.CRIT, mask.x, mask.y, mask.z, 30, 0.6, 0.5, 0.6, 0.3);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                mask.x, mask.y, mask.z, 50, 0.7, 0.5, 0.7, 0.1);
        KharzulSounds.play(level, mask, KharzulSounds.Cue.PART_BREAK, 1.0f, 1.1f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.mask_broken", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);
        // Breaking the mask always ends in a long stagger, unless the beast is already exhausted
        // or the guards in topple reject it.
        topple(true);
    }

    /** The blade breaks off as a carvable part: marks are lifted and the beast topples. */
    private void breakBlade() {
        // Same sequence as the mask, plus lifting all marks.
        if (!(level() instanceof ServerLevel level)) return;
        HuntService.recordPartBreak(level, this, "blade");
        entityData.set(DATA_BLADE_BROKEN, true);
        Vec3 blade = getBladePosition();
        Vec3 side = Vec3.directionFromRotation(0, yBodyRot + 90.0f).scale(0.3);
        SeveredPartEntity.spawn(level, blade, new ItemStack(ModItems.KHARZUL_BLADE.get()), 2.0f,
                BLADE_CARVES, side.add(0, 0.2, 0));
        level.sendParticles(ParticleTypes.CRIT, blade.x, blade.y, blade.z, 30, 0.8, 0.5, 0.8, 0.3);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                blade.x, blade.y, blade.z, 40, 0.8, 0.4, 0.8, 0.1);
        level.sendParticles(GRAVE, blade.x, blade.y + 0.5, blade.z, 40, 1.0, 0.5, 1.0, 0.1);
        KharzulSounds.play(level, blade, KharzulSounds.Cue.PART_BREAK, 1.2f, 0.8f);
        shake(0.6f, 12, 34f);
        tellNearby(Component.translatable("carve.wildhunt.blade_broken", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);
        // With the blade gone, hasBlade stays false and no new marks can land.
        clearMarks();
        topple(true);
    }

    /** The tail is severed as a carvable part. */
    private void breakTail() {
        // The only part break that does not topple the beast.
        if (!(level() instanceof ServerLevel level)) return;
        HuntService.recordPartBreak(level, this, "tail");
        entityData.set(DATA_TAIL_BROKEN, true);
        Vec3 tail = getTailPosition();
        Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-0.3);
        SeveredPartEntity.spawn(level, tail, new ItemStack(ModItems.KHARZUL_TAIL.get()), 2.0f,
                TAIL_CARVES, back);
        level.sendParticles(ParticleTypes.CRIT, tail.x, tail.y, tail.z, 30, 0.6, 0.6, 0.6, 0.3);
        level.sendParticles(BLOOD, tail.x, tail.y, tail.z, 30, 0.5, 0.5, 0.5, 0.1);
        KharzulSounds.play(level, tail, KharzulSounds.Cue.PART_BREAK, 1.0f, 0.9f);
        shake(0.5f, 10, 30f);
        tellNearby(Component.translatable("carve.wildhunt.tail_severed", getDisplayName())
                .withStyle(ChatFormatting.GOLD), 64.0);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Fall, drowning and lightning are ignored, and so are the beast's own claw, blade and
        // shard damage types, so its shard bursts cannot hurt it.
        return source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_LIGHTNING)
                || source.is(ModDamageTypes.KHARZUL_CLAW)
                || source.is(ModDamageTypes.KHARZUL_BLADE)
                || source.is(ModDamageTypes.KHARZUL_SHARD)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // These effects never apply, including slowness, so only the code's own speed modifiers
        // slow the beast.
        return !effect.is(MobEffects.POISON)
                && !effect.is(MobEffects.WITHER)
                && !effect.is(MobEffects.LEVITATION)
                && !effect.is(MobEffects.MOVEMENT_SLOWDOWN)
                && !effect.is(MobEffects.WEAKNESS)
                && super.canBeAffected(effect);
    }

    public DamageSource damageSource(ResourceKey<DamageType> key) {
        // Builds a source with this entity as attacker; getHolderOrThrow throws if the key is not
        // in the damage-type registry.
        return new DamageSource(level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(key), this);
    }

    // ─── Carcass & carving ──────────────────────────────────────────────────

    @Override
    protected boolean shouldDropLoot() {
        // No loot-table drop: the carcass is carved instead.
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Any removal on the server lifts the marks, whether by capture discard or the carcass
        // crumbling.
        if (!level().isClientSide) {
            clearMarks();
        }
        super.remove(reason);
    }

    @Override
    protected void tickDeath() {
        // A carcass stops the death countdown; only the server ticks it.
        if (isCarcass()) {
            if (!level().isClientSide) tickCarcass();
            return;
        }
        // The counter also runs on the client, where the death animation plays.
        ++this.deathTime;
        if (!(level() instanceof ServerLevel level)) return;
        // First death tick: marks lifted, live shards dropped, gravity restored, death cue played.
        if (deathTime == 1) {
            clearMarks();
            shards.clear();
            setNoGravity(false);
            KharzulSounds.play(this, KharzulSounds.Cue.DEATH);
            shake(0.6f, 30, 44f);
        }
        if (deathTime % 4 == 0) {
            level.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.2, getZ(), 14, 2.2, 0.8, 2.2, 0.05);
            level.sendParticles(GRAVE, getX(), getY() + 1.5, getZ(), 6, 1.5, 0.8, 1.5, 0.05);
        }
        // The collapse lands at tick 28 of the 60-tick death.
        if (deathTime == 28) {
            KharzulSounds.play(this, KharzulSounds.Cue.COLLAPSE);
            shake(0.9f, 14, 50f);
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.3, getZ(), 60, 3.0, 0.3, 3.0, 0.03);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.5, getZ(), 40, 3.0, 0.5, 3.0, 0.1);
        }
        // Once the death animation has played, the body stays as a carcass.
        if (deathTime >= DEATH_TICKS && !isRemoved()) {
            // The guard stops a body removed during its death from being turned into a carcass.
            becomeCarcass();
        }
    }

    private void becomeCarcass() {
        // Fixes deathTime at DEATH_TICKS and switches off AI and sound; the bar is cleared and
        // players within 48 blocks are told.
        entityData.set(DATA_CARCASS, true);
        carcassTicks = CARCASS_TICKS;
        deathTime = DEATH_TICKS;
        setNoAi(true);
        setSilent(true);
        bossEvent.removeAllPlayers();
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(48.0))) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.carcass", getDisplayName())
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private void tickCarcass() {
        // Runs only on the server, where tickDeath calls it.
        ServerLevel level = (ServerLevel) level();
        carcassTicks--;
        // Carving progress.
        Iterator<Map.Entry<UUID, Integer>> it = carving.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> entry = it.next();
            // Carvers are looked up by UUID in the server player list each tick.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            // A carve is cancelled if the player is offline, dead, more than 9 blocks away or
            // sprinting, and the carve count is not charged.
            if (player == null || !player.isAlive() || player.distanceTo(this) > 9.0 || player.isSprinting()) {
                if (player != null) {
                    player.displayClientMessage(Component.translatable("carve.wildhunt.interrupted")
                            .withStyle(ChatFormatting.RED), true);
                }
                it.remove();
                continue;
            }
            int remaining = entry.getValue() - 1;
            // With CARVE_TICKS 30, remaining runs 29..0, so swings and chips fall at 24, 16, 8 and
            // 0, and the carve finishes on the 30th tick.
            if (remaining % 8 == 0) {
                player.swing(InteractionHand.MAIN_HAND, true);
                Vec3 p = carvePoint(player);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                        p.x, p.y, p.z, 6, 0.3, 0.2, 0.3, 0.05);
                level.playSound(null, p.x, p.y, p.z, SoundEvents.BONE_BLOCK_HIT, SoundSource.NEUTRAL,
                        0.8f, 0.7f + random.nextFloat() * 0.3f);
            }
            // The entry is removed before finishCarve, so the player can begin the next carve
            // straight away.
            if (remaining <= 0) {
                it.remove();
                finishCarve(player);
            } else {
                entry.setValue(remaining);
            }
        }
        // One warning, 400 ticks before the carcass crumbles.
        if (carcassTicks == 400) {
            for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32.0))) {
                player.displayClientMessage(Component.translatable("carve.wildhunt.crumbling")
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
        if (carcassTicks <= 0) {
            level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 120, 3.0, 1.2, 3.0, 0.1);
            level.sendParticles(ParticleTypes.ASH, getX(), getY() + 1.0, getZ(), 120, 3.0, 1.0, 3.0, 0.1);
            // Removing it also lifts any tracked marks, in remove().
            remove(RemovalReason.KILLED);
        }
    }

    private Vec3 carvePoint(ServerPlayer player) {
        // A point on the line from the eye toward a spot 1 block above the body origin.
        Vec3 eye = player.getEyePosition();
        Vec3 toward = position().add(0, 1.0, 0).subtract(eye);
        // It stops 1.2 blocks short of that spot but no closer than 0.5 to the eye: at 4 blocks it
        // lands 2.8 along the line.
        double dist = Math.max(0.5, toward.length() - 1.2);
        return eye.add(toward.normalize().scale(dist));
    }

    /** How many carves this hunter has left (counted per hunter, not in total). */
    public int carvesLeft(ServerPlayer player) {
        // Goes to 0 after three finished carves; only finishCarve increments the count.
        return CARVES_PER_HUNTER - carvesTaken.getOrDefault(player.getUUID(), 0);
    }

    @Override
    public void beginCarve(ServerPlayer player) {
        // One carve at a time per hunter; calls on a live or removed body are ignored.
        if (!isCarcass() || isRemoved() || carving.containsKey(player.getUUID())) {
            return;
        }
        int left = carvesLeft(player);
        if (left <= 0) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.nothing_left")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // The carve progresses in tickCarcass and can be interrupted there.
        carving.put(player.getUUID(), CARVE_TICKS);
        player.swing(InteractionHand.MAIN_HAND, true);
        // Shows the count before this carve: 3 of 3 on the first.
        player.displayClientMessage(Component.translatable("carve.wildhunt.carving", left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.YELLOW), true);
    }

    private void finishCarve(ServerPlayer player) {
        ServerLevel level = (ServerLevel) level();
        // Counted before the loot roll, so the message below already shows the reduced count.
        carvesTaken.merge(player.getUUID(), 1, Integer::sum);
        // The loot table is looked up through the server's reloadable registries with the carving
        // player as THIS_ENTITY and the body as ORIGIN, under the GIFT parameter set.
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, CARVE_TABLE));
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.ORIGIN, position())
                .create(LootContextParamSets.GIFT);
        Component got = null;
        // Each stack is recorded for the hunt, then added to the inventory or dropped at the
        // player if it does not fit.
        for (ItemStack stack : table.getRandomItems(params)) {
            Component name = stack.getCount() > 1
                    ? Component.translatable("carve.wildhunt.item_count", stack.getHoverName(), stack.getCount())
                    : stack.getHoverName();
            // Item names are chained pairwise with the join key; stacks of more than one show
            // their count.
            got = got == null ? name : Component.translatable("carve.wildhunt.item_join", got, name);
            HuntService.recordCarve(player, stack);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        Vec3 p = carvePoint(player);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BONE_BLOCK.defaultBlockState()),
                p.x, p.y, p.z, 16, 0.4, 0.3, 0.4, 0.08);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.BONE_BLOCK_BREAK, SoundSource.NEUTRAL, 1.0f, 0.6f);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 0.9f);
        // After the third carve left is 0, and a chat line says the hunter is done.
        int left = carvesLeft(player);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carved",
                got == null ? Component.literal("...") : got,
                left, CARVES_PER_HUNTER).withStyle(ChatFormatting.GOLD), true);
        if (left <= 0) {
            player.sendSystemMessage(Component.translatable("carve.wildhunt.done").withStyle(ChatFormatting.GRAY));
        }
    }

    // ─── TurfFighter ───────────────────────────────────────────────────────

    @Override
    public boolean turfBusy() {
        // Reports the beast as not free for a turf fight while dead, captive, down, travelling,
        // fleeing or airborne.
        return isCarcass() || isCaptive() || isIncapacitated() || isTravelling() || wantsToFlee() || isAirborne();
    }

    @Override
    public boolean turfDown() {
        // Only stagger and exhaustion count as being down in a turf fight.
        return isStaggered() || isExhausted();
    }

    @Override
    public void turfIntimidate() {
        // Turf roars reuse the roar cue with different volume and pitch, and a 44-block shake.
        KharzulSounds.play(this, KharzulSounds.Cue.ROAR, 1.4f, 0.9f);
        shake(0.6f, 30, 44f);
    }

    @Override
    public void turfVictory() {
        KharzulSounds.play(this, KharzulSounds.Cue.ROAR, 0.9f, 1.4f);
        shake(0.3f, 12, 44f);
    }

    @Override
    public void turfKnockdown() {
        // A turf knockdown gives a long stagger unless the beast is already incapacitated.
        if (!isIncapacitated() && !isCarcass()) topple(true);
    }

    // ─── Captivity ──────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Boolean> DATA_CAPTIVE =
            SynchedEntityData.defineId(KharzulEntity.class, EntityDataSerializers.BOOLEAN);

    @Override
    public boolean isCaptive() {
        // Captivity bypasses the boss logic: it freezes the server tick, the AI step, shakes,
        // sleep announcements and the boss bar.
        return entityData.get(DATA_CAPTIVE);
    }

    @Override
    public void setCaptive(boolean captive) {
        // Entering or leaving captivity both clear captured, trapped, doses and hunt wear, so
        // neither starts in a half-hunted state.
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
        // All goals are dropped in both directions; only release registers them again, so a
        // captive has no goals at all.
        removeAllGoals(goal -> true);
        targetSelector.removeAllGoals(goal -> true);
        if (captive) {
            // Captives are invulnerable, and hurt() lets through only damage that bypasses
            // invulnerability.
            setInvulnerable(true);
            setPersistenceRequired();
            bossEvent.removeAllPlayers();
        } else {
            setInvulnerable(false);
            // Released beasts get the same goals as a fresh spawn.
            registerGoals();
        }
    }

    @Override
    public void habitatSleep() {
        // Habitat sleep applies only to captives that are awake.
        if (isCaptive() && !isResting()) {
            fallAsleep();
        }
    }

    @Override
    public void habitatWake() {
        // wakeUp does nothing if the captive is not asleep.
        if (isCaptive()) {
            wakeUp(false);
        }
    }

    @Override
    public boolean isHabitatSleeping() {
        return isResting();
    }

    // ─── Display / persistence ──────────────────────────────────────────────

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        // The bar is shown to a player on first sight unless the body is a carcass or captive.
        super.startSeenByPlayer(player);
        if (!isCarcass() && !isCaptive()) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // The bar is removed when the player stops seeing the entity.
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Keeps the bar's title in line with a renamed beast.
        bossEvent.setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Saves the counters and flags that are not otherwise persisted; the speed modifiers are
        // transient and are rebuilt in readAdditionalSaveData.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Captive", isCaptive());
        tag.putBoolean("Ascended", isAscended());
        tag.putInt("ExhaustedTicks", exhaustedTicks);
        tag.putFloat("HeadDamage", headDamageTaken);
        tag.putFloat("TailDamage", tailDamageTaken);
        tag.putFloat("BladeDamage", bladeDamageTaken);
        tag.putBoolean("MaskBroken", isMaskBroken());
        tag.putBoolean("BladeBroken", isBladeBroken());
        tag.putBoolean("TailBroken", isTailBroken());
        tag.putInt("TrapCooldown", trapCooldown);
        tag.putBoolean("Captured", isCaptured());
        tag.putInt("CapturedTicks", capturedTicks);
        // Home is optional; readAdditionalSaveData treats a missing key as no home.
        if (home != null) {
            tag.putLong("Home", home.asLong());
        }
        ListTag spotList = new ListTag();
        for (BlockPos pos : spots) {
            spotList.add(LongTag.valueOf(pos.asLong()));
        }
        tag.put("Spots", spotList);
        tag.putInt("RestTimer", restTimer);
        tag.putBoolean("Fled", fled);
        ListTag markList = new ListTag();
        // Marks are saved as hunter/stack pairs so clearMarks can still find those hunters after a
        // reload.
        markStacks.forEach((id, stacks) -> {
            CompoundTag m = new CompoundTag();
            m.putUUID("Hunter", id);
            m.putInt("Stacks", stacks);
            markList.add(m);
        });
        tag.put("Marks", markList);
        // Carcass data is written only for a carcass; a live beast saves no carve counts.
        if (isCarcass()) {
            tag.putBoolean("Carcass", true);
            tag.putInt("CarcassTicks", carcassTicks);
            ListTag uses = new ListTag();
            carvesTaken.forEach((id, count) -> {
                CompoundTag m = new CompoundTag();
                m.putUUID("Hunter", id);
                m.putInt("Carves", count);
                uses.add(m);
            });
            tag.put("Carves", uses);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Captivity is applied first because setCaptive clears the captured and trapped flags; the
        // saved captured flag is read afterwards.
        super.readAdditionalSaveData(tag);
        if (tag.getBoolean("Captive")) {
            setCaptive(true);
        }
        exhaustedTicks = tag.getInt("ExhaustedTicks");
        // The exhaustion flag, speed modifier and bar overlay are rebuilt from the saved tick
        // count.
        entityData.set(DATA_EXHAUSTED, exhaustedTicks > 0);
        if (exhaustedTicks > 0) {
            var speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(EXHAUSTED_SPEED_ID, -0.5,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            bossEvent.setOverlay(BossEvent.BossBarOverlay.PROGRESS);
        }
        headDamageTaken = tag.getFloat("HeadDamage");
        tailDamageTaken = tag.getFloat("TailDamage");
        bladeDamageTaken = tag.getFloat("BladeDamage");
        entityData.set(DATA_MASK_BROKEN, tag.getBoolean("MaskBroken"));
        entityData.set(DATA_BLADE_BROKEN, tag.getBoolean("BladeBroken"));
        entityData.set(DATA_TAIL_BROKEN, tag.getBoolean("TailBroken"));
        trapCooldown = tag.getInt("TrapCooldown");
        // The captured flag and its countdown are restored, so a capture in progress still ends in
        // removal.
        entityData.set(DATA_CAPTURED, tag.getBoolean("Captured"));
        capturedTicks = tag.getInt("CapturedTicks");
        home = tag.contains("Home") ? BlockPos.of(tag.getLong("Home")) : null;
        spots.clear();
        for (Tag t : tag.getList("Spots", Tag.TAG_LONG)) {
            spots.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
        restTimer = tag.getInt("RestTimer");
        fled = tag.getBoolean("Fled");
        // Marks are restored into the tracking maps only.
        for (Tag t : tag.getList("Marks", Tag.TAG_COMPOUND)) {
            CompoundTag m = (CompoundTag) t;
            markStacks.put(m.getUUID("Hunter"), m.getInt("Stacks"));
            marked.add(m.getUUID("Hunter"));
        }
        // Move, sleep and roar states are not saved, so a beast always loads idle with gravity on.
        setAttackState(STATE_IDLE);
        setNoGravity(false);
        // Ascension is restored quietly, without the roar, sound or particles.
        if (tag.getBoolean("Ascended")) {
            ascendQuietly();
        }
        if (tag.getBoolean("Carcass")) {
            // A kill still in the window survives an unload: restore it as a carcass.
            dead = true;
            // Restores the body as a carcass with its per-hunter carve counts; at least 200 ticks
            // are left so a nearly crumbled carcass does not vanish on load.
            deathTime = DEATH_TICKS;
            entityData.set(DATA_CARCASS, true);
            carcassTicks = Math.max(200, tag.getInt("CarcassTicks"));
            setNoAi(true);
            setSilent(true);
            for (Tag t : tag.getList("Carves", Tag.TAG_COMPOUND)) {
                CompoundTag m = (CompoundTag) t;
                carvesTaken.put(m.getUUID("Hunter"), m.getInt("Carves"));
            }
        }
        if (hasCustomName()) {
            bossEvent.setName(getDisplayName());
        }
    }

    public void shake(float strength, int duration, float range) {
        // Captives never shake screens.
        if (isCaptive()) return;

        if (level() instanceof ServerLevel serverLevel) {
            // Sends a screen-shake packet to players within range of the body, carrying its
            // position, strength, duration in ticks and range.
            PacketDistributor.sendToPlayersNear(
                    serverLevel,
                    null,
                    getX(), getY(), getZ(),
                    range,
                    new ScreenShakePayload(
                            getX(), getY(), getZ(),
                            strength,
                            duration,
                            range
                    )
            );
        }
    }

    public AABB getBoundingBoxForCulling() {
        // A box inflated by 10, 5 and 10 so the large model is not culled while its hit box is off
        // screen.
        return getBoundingBox().inflate(10.0, 5.0, 10.0);
    }

    @Override
    protected boolean isImmobile() {
        // Asleep, trapped, captured or staggered bodies are held in place as well as the vanilla
        // cases.
        return super.isImmobile() || isResting() || isTrapped() || isCaptured() || isStaggered();
    }

    public boolean isPushable() {
        return false;
    }

    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /** Resets stagger, exhaustion, topple, trap and dose state. */
    private void clearHuntWear() {
        // Clears every timer and the exhaustion slowdown; the limp and ascension modifiers are
        // left in place.
        roarTicks = 0;
        staggerTicks = 0;
        exhaustedTicks = 0;
        topple = 0.0f;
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
        // A captive does not stop players from sleeping nearby.
        return !isCaptive() && super.isPreventingPlayerRest(player);
    }

    protected boolean shouldDespawnInPeaceful() {
        // Only a captive stays in peaceful difficulty.
        return !isCaptive();
    }

    protected boolean canRide(Entity vehicle) {
        return false;
    }

    public int getMaxHeadYRot() {
        return 40;
    }

    protected float getSoundVolume() {
        return 1.6f;
    }

    // The vanilla sound hooks play the custom cues themselves and return null.
    protected SoundEvent getAmbientSound() {
        // Captives are silent; otherwise the growl is played here and null tells vanilla to play
        // nothing.
        if (isCaptive()) {
            return null;
        }
        if (!level().isClientSide && !isCarcass() && !isResting()) {
            KharzulSounds.play(this, KharzulSounds.Cue.GROWL, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        // A hurt cue on about one hit in three, server side.
        if (!level().isClientSide && random.nextInt(3) == 0) {
            KharzulSounds.play(this, KharzulSounds.Cue.HURT, 0.8f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    protected SoundEvent getDeathSound() {
        // The death cue is played in tickDeath instead.
        return null;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
        // No footsteps during leaps, slams or lunges.
        if (level().isClientSide || isAirborne()) {
            return;
        }
        KharzulSounds.play(this, KharzulSounds.Cue.STEP, 1.0f, 1.0f);
        // A bone rattle on steps that fall on a tick count divisible by 3, and every step gives a
        // small shake within 18 blocks.
        if (tickCount % 3 == 0) {
            KharzulSounds.play(this, KharzulSounds.Cue.RATTLE, 0.25f, 1.1f + random.nextFloat() * 0.3f);
        }
        shake(0.2f, 5, 18f);
    }

    // ─── Client animation feed ───────────────────────────────────────────────

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.kharzul.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.kharzul.walk");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("animation.kharzul.run");
    /**
     * One-shot moves play once and hold their last frame until the state changes; idle, walk, run,
     * exhausted and sleep loop.
     */
    private static final RawAnimation ANIM_CLAW = RawAnimation.begin().thenPlayAndHold("animation.kharzul.claw");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlayAndHold("animation.kharzul.bite");
    private static final RawAnimation ANIM_LUNGE = RawAnimation.begin().thenPlayAndHold("animation.kharzul.lunge");
    private static final RawAnimation ANIM_LEAP = RawAnimation.begin().thenPlayAndHold("animation.kharzul.leap");
    private static final RawAnimation ANIM_SHARD = RawAnimation.begin().thenPlayAndHold("animation.kharzul.shard");
    private static final RawAnimation ANIM_SPIN = RawAnimation.begin().thenPlayAndHold("animation.kharzul.spin");
    private static final RawAnimation ANIM_ROAR = RawAnimation.begin().thenPlayAndHold("animation.kharzul.roar");
    private static final RawAnimation ANIM_SLASH = RawAnimation.begin().thenPlayAndHold("animation.kharzul.slash");
    private static final RawAnimation ANIM_BLADE_SLAM = RawAnimation.begin().thenPlayAndHold("animation.kharzul.blade_slam");
    private static final RawAnimation ANIM_STAGGER = RawAnimation.begin().thenPlayAndHold("animation.kharzul.stagger");
    private static final RawAnimation ANIM_EXHAUSTED = RawAnimation.begin().thenLoop("animation.kharzul.exhausted");
    private static final RawAnimation ANIM_SLEEP = RawAnimation.begin().thenLoop("animation.kharzul.sleep");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("animation.kharzul.death");

    /**
     * Holds GeckoLib's per-instance animation data for this entity.
     */
    private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache geoCache =
            software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
    /**
     * The same 3-tick value is used for the controller's blend time and for AttackClock.
     */
    private static final int ATTACK_TRANSITION = 3;
    private final AttackClock attackClock = new AttackClock(ATTACK_TRANSITION);

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The playback speed of the main controller is taken from attackClock every frame.
        controllers.add(new AnimationController<KharzulEntity>(this, "main", ATTACK_TRANSITION, this::selectAnimation)
                .setAnimationSpeedHandler(entity -> entity.attackClock.speed()));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private PlayState selectAnimation(software.bernie.geckolib.animation.AnimationState<KharzulEntity> state) {
        // The clock is synced before any branch so it follows the current serial and the timeline
        // for the attack; no timeline is passed while dying.
        attackClock.sync(state, getAttackSerial(),
                isDeadOrDying() ? null : KharzulAttackGoal.TIMELINE.get(getAttackState()));
        // Priority order: death, sleep, being down or held, then the attack state, then movement.
        if (isDeadOrDying()) {
            return state.setAndContinue(ANIM_DEATH);
        }
        if (isResting()) {
            return state.setAndContinue(ANIM_SLEEP);
        }
        // Trapped and captured bodies reuse the exhausted loop.
        if (isExhausted() || isTrapped() || isCaptured()) {
            return state.setAndContinue(ANIM_EXHAUSTED);
        }
        switch (getAttackState()) {
            case STATE_CLAW -> { return state.setAndContinue(ANIM_CLAW); }
            case STATE_BITE -> { return state.setAndContinue(ANIM_BITE); }
            case STATE_LUNGE -> { return state.setAndContinue(ANIM_LUNGE); }
            case STATE_LEAP -> { return state.setAndContinue(ANIM_LEAP); }
            case STATE_SHARD -> { return state.setAndContinue(ANIM_SHARD); }
            case STATE_SPIN -> { return state.setAndContinue(ANIM_SPIN); }
            case STATE_ROAR -> { return state.setAndContinue(ANIM_ROAR); }
            case STATE_SLASH -> { return state.setAndContinue(ANIM_SLASH); }
            case STATE_BLADE_SLAM -> { return state.setAndContinue(ANIM_BLADE_SLAM); }
            case STATE_STAGGER -> { return state.setAndContinue(ANIM_STAGGER); }
            // Idle and any unlisted state fall through to the movement animation.
            default -> {
                if (!state.isMoving()) {
                    return state.setAndContinue(ANIM_IDLE);
                }
                Vec3 h = this.getDeltaMovement();
                double hSpeed = Math.sqrt(h.x * h.x + h.z * h.z);
                // Runs above 0.18 blocks per tick horizontally, or whenever ascended.
                return state.setAndContinue(hSpeed > 0.18 || isAscended() ? ANIM_RUN : ANIM_WALK);
            }
        }

    }

}
