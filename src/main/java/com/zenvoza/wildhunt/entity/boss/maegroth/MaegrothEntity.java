package com.zenvoza.wildhunt.entity.boss.maegroth;

import com.zenvoza.wildhunt.carve.Carvable;
import com.zenvoza.wildhunt.carve.SeveredPartEntity;
import com.zenvoza.wildhunt.combat.HitZoned;
import com.zenvoza.wildhunt.entity.boss.anim.AttackClock;
import com.zenvoza.wildhunt.entity.boss.anim.AttackState;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.siege.SiegeService;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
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
 * The Maegroth, a quadruped boss beast of stone and crystal.
 *
 * <p>Hits are sorted into zones by where they come from (see {@link #partFor});
 * each zone scales the damage and wears down a breakable part. A broken part
 * spawns a {@link SeveredPartEntity} carrying that part's carve table.
 *
 * <p>Dealt damage fills a resonance meter. While enraged the beast is faster,
 * hits harder and its heart crystal is exposed; cracking the heart within the
 * rage window staggers it, and the stagger leaves it exhausted for a while.
 *
 * <p>Once slain it leaves a carcass that each hunter may carve a limited number
 * of times before it crumbles. After a stretch without a target it withdraws
 * into sleep until a player comes near or it is hit.
 */
public class MaegrothEntity extends Monster implements GeoEntity, Carvable, HitZoned {

    // ============================================================
    //                     Engine plumbing
    // ============================================================

    /** The zone of the last hit that took damage. */
    private int lastHitZone;

    /**
     * Holds a coarse value, not a PART_ id: 1 for head, heart and dorsal hits, 0 for claws and
     * wings, -1 for tail and body.
     */
    @Override
    public int getLastHitZone() { return lastHitZone; }

    // ============================================================
    //                    Synced data (server → client)
    // ============================================================

    /** Packed attack id and serial (see {@link AttackState}). */
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STATE =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.INT);
    /** Rage meter, 0..{@link #MAX_RESONANCE}. Resets when the rage ends. */
    private static final EntityDataAccessor<Integer> DATA_RESONANCE =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.BOOLEAN);
    /** Recovery window after a stagger; ends on its own after {@link #EXHAUSTED_TICKS}. */
    private static final EntityDataAccessor<Boolean> DATA_EXHAUSTED =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.BOOLEAN);
    /** Bitmask of broken parts (bit indices {@link #CROWN} .. {@link #DORSAL_B}). */
    private static final EntityDataAccessor<Integer> DATA_BROKEN =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.INT);
    /** True once the boss is slain: a still, lootless husk that stays put for the carve phase. */
    private static final EntityDataAccessor<Boolean> DATA_CARCASS =
            SynchedEntityData.defineId(MaegrothEntity.class, EntityDataSerializers.BOOLEAN);

    // Entity events (byte, server → client)
    private static final byte EVENT_HEAD_FLINCH = 61;
    private static final byte EVENT_TAIL_FLINCH = 62;

    // ============================================================
    //                    Attack ids
    // ============================================================

    public static final int STATE_IDLE = 0;
    public static final int STATE_BITE = 1;
    public static final int STATE_STOMP = 2;
    public static final int STATE_TAIL = 3;
    public static final int STATE_GUST = 4;
    public static final int STATE_BREATH = 5;
    public static final int STATE_CRYSTAL_CALL = 6;
    public static final int STATE_ROAR = 7;
    /** The rage transformation. */
    public static final int STATE_ENRAGE = 8;
    /** Staggered by a cracked heart or a broken wing or claw. */
    public static final int STATE_STAGGER = 9;
    /** ~30 s without a target: dormant on the ground. */
    public static final int STATE_SLEEP = 10;

    // ============================================================
    //                    Hit zones → break bits
    // ============================================================

    /** Hit zones returned by {@link #partFor}. */
    public static final int PART_HEAD = 1;
    /**
     * PART_ values are zone ids and differ from the bit indices below; PART_TAIL is -1 and is
     * never a bit.
     */
    public static final int PART_BODY = 0;  // never breaks; absorbs stray hits
    public static final int PART_TAIL = -1;
    public static final int PART_HEART = 2; // only while the heart is exposed
    public static final int PART_CLAW_R = 3, PART_CLAW_L = 4;
    public static final int PART_WING_R = 5, PART_WING_L = 6;
    public static final int PART_DORSAL_A = 7, PART_DORSAL_B = 8;

    // Bit indices (stored in the DATA_BROKEN mask)
    public static final int CROWN = 0, HORN_R = 1, HORN_L = 2, CAGE = 3;
    public static final int WING_R = 4, WING_L = 5, CLAW_R = 6, CLAW_L = 7;
    public static final int TAIL_CLUB = 8, DORSAL_A = 9, DORSAL_B = 10;
    public static final int PART_COUNT = 11;

    /**
     * Indexed by bit; order must match the bit constants, PART_THRESHOLDS and the Part save keys.
     */
    public static final String[] PART_NAMES = {
            "crown", "horn_r", "horn_l", "cage", "wing_r", "wing_l",
            "claw_r", "claw_l", "tail_club", "dorsal_a", "dorsal_b"
    };
    /**
     * Accumulated amplified damage needed to break each part at SIEGE_HEALTH; scaled to the
     * beast's max health as the rage is.
     */
    public static final float[] PART_THRESHOLDS = {
            /* CROWN */ 2200f, /* HORN_R */ 1600f, /* HORN_L */ 1600f,
            /* CAGE  */ 3000f, /* WING_R */ 2400f, /* WING_L */ 2400f,
            /* CLAW_R*/ 2000f, /* CLAW_L */ 2000f,
            /* CLUB  */ 2200f, /* DORS_A */ 1800f, /* DORS_B */ 1800f
    };

    // ============================================================
    //                    Boss-energy core (rage meter)
    // ============================================================

    public static final float SIEGE_HEALTH = 30000f;
    public static final int MAX_RESONANCE = 100;
    /** Rage meter gained per point of damage dealt (×100 for the whole bar). */
    public static final float RESONANCE_PER_HEALTH = 0.0012f;
    public static final int ENRAGE_TICKS = 2400; // 2 min
    public static final float ENRAGED_DAMAGE_MULT = 1.3f;
    /** Amplified damage to the exposed heart within one enrage window to crack it. */
    public static final float HEART_CRACK = 1800f;
    public static final int STAGGER_TICKS = 40;
    public static final int EXHAUSTED_TICKS = 320; // 16 s of punishment
    public static final float EXHAUSTED_DAMAGE_MULT = 1.6f;

    // ============================================================
    //                    Combat tuning
    // ============================================================

    public static final float HEAD_MULT = 1.5f;
    public static final float HEART_MULT = 2.2f;
    /** Heart multiplier outside a rage. */
    public static final float HEART_OPEN_MULT = 1.6f;
    public static final float DORSAL_MULT = 1.2f;
    public static final float WING_MULT = 1.1f;
    public static final float CLAW_MULT = 1.0f;
    public static final float TAIL_MULT = 0.7f;
    public static final float BODY_MULT = 0.85f;
    /** Extra flat multiplier on a part after it breaks (it gives way). */
    public static final float BROKEN_PART_MULT = 1.25f;

    // ============================================================
    //                    Idle / death / carcass
    // ============================================================

    /** Ticks without a target before the beast withdraws to its dormant stance. */
    public static final int WITHDRAW_AFTER = 600;
    /** Radius at which a player wakes a dormant beast. */
    public static final double WAKE_RANGE = 36.0;
    /** Hits on a sleeping beast deal more. */
    public static final float WAKE_HIT_MULT = 1.4f;
    public static final int DEATH_TICKS = 80;
    /** Ticks a fresh carcass waits before it crumbles away (4 min). */
    public static final int CARCASS_TICKS = 4800;
    /** Carves each hunter may take from one carcass. */
    public static final int CARVES_PER_HUNTER = 5;
    /** Carve-in-place duration (ticks). */
    public static final int CARVE_TICKS = 36;
    /** Carcass and severed-part carve loot tables. */
    private static final ResourceLocation CARVE_TABLE =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/maegroth");
    private static final ResourceLocation HORN_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/maegroth_horn");
    private static final ResourceLocation CLAW_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/maegroth_claw");
    private static final ResourceLocation CRYSTAL_CARVES =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "carves/maegroth_crystal");
    private static final ResourceLocation ENRAGED_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "maegroth_enraged");

    // Particles
    private static final DustParticleOptions CRYSTAL = new DustParticleOptions(new Vector3f(0.35f, 0.9f, 0.85f), 1.4f);
    private static final DustParticleOptions DUST = new DustParticleOptions(new Vector3f(0.45f, 0.46f, 0.5f), 1.2f);
    private static final BlockParticleOption STONE =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DEEPSLATE.defaultBlockState());
    private static final BlockParticleOption SHARDS =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState());

    // ============================================================
    //                    Model frame (blocks per model unit, origin = belly center)
    // ============================================================

    private static final double U = 0.078125;

    // ============================================================
    //                    Instance state
    // ============================================================

    private final ServerBossEvent bossEvent;
    /**
     * Indexed by bit index, not by zone id.
     */
    private final float[] partDamage = new float[PART_COUNT];
    /**
     * Heart damage in the current rage; reset when a rage starts or ends.
     */
    private float heartDamageBout;
    /**
     * The part of resonance gain not yet turned into a whole meter point.
     */
    private float resonanceCarry;
    private int enragedTicks;
    private int staggerTicks;
    private int exhaustedTicks;
    private int idleTicks;
    private boolean siege;
    private int carcassTicks;
    /** Carves taken per player UUID. */
    private final Map<java.util.UUID, Integer> carvesTaken = new HashMap<>();
    /** UUID → remaining carve ticks for anyone in the middle of a carve. */
    private final Map<java.util.UUID, Integer> carving = new HashMap<>();
    // Client-side hit flinch (never synced — purely cosmetic)
    private int headFlinch;
    private int tailFlinch;
    private static final int FLINCH_TICKS = 6;

    public MaegrothEntity(EntityType<? extends MaegrothEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.xpReward = 2000;
        // With isPersistenceRequired and removeWhenFarAway overridden below, the beast never
        // despawns.
        this.setPersistenceRequired();
        // The name follows setCustomName and loaded names.
        this.bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_20);
    }

    /**
     * Knockback resistance 1.0 blocks knockback entirely.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, SIEGE_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, 24.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.4)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 96.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.STEP_HEIGHT, 2.5);
    }

    // ============================================================
    //                    Synced data accessors
    // ============================================================

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ATTACK_STATE, 0);
        builder.define(DATA_RESONANCE, 0);
        builder.define(DATA_ENRAGED, false);
        builder.define(DATA_EXHAUSTED, false);
        builder.define(DATA_BROKEN, 0);
        builder.define(DATA_CARCASS, false);
    }

    // ============================================================
    //                    Goals
    // ============================================================

    @Override
    protected void registerGoals() {
        // Lower numbers run first; the attack goal sits just under floating.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MaegrothAttackGoal(this));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 40f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Revenge on an attacker comes before hunting the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ============================================================
    //                    Attack-state accessors
    // ============================================================

    public int getAttackState() { return AttackState.id(entityData.get(DATA_ATTACK_STATE)); }

    public int getAttackSerial() { return AttackState.serial(entityData.get(DATA_ATTACK_STATE)); }

    /** Switch within the current attack step — keeps the serial, no clock reset. */
    public void setAttackState(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.change(entityData.get(DATA_ATTACK_STATE), state));
    }

    /** Start a fresh swing: bumps the serial so the client clock resets too. */
    public void beginAttack(int state) {
        entityData.set(DATA_ATTACK_STATE, AttackState.begin(entityData.get(DATA_ATTACK_STATE), state));
    }

    /**
     * Any non-idle state counts, including sleep, stagger and enrage.
     */
    public boolean isAttacking() { return getAttackState() != STATE_IDLE; }

    public int getResonance() { return entityData.get(DATA_RESONANCE); }

    public boolean isEnraged() { return entityData.get(DATA_ENRAGED); }

    public boolean isExhausted() { return entityData.get(DATA_EXHAUSTED); }

    public boolean isStaggered() { return getAttackState() == STATE_STAGGER; }

    /** Dormant on the ground, off the attack roster until a wake trigger. */
    public boolean isResting() { return getAttackState() == STATE_SLEEP; }

    /** True once slain: lootless, still, and waiting for the carves. */
    @Override
    public boolean isCarcass() { return entityData.get(DATA_CARCASS); }

    /**
     * partBit must be a bit index, 0 to 10.
     */
    public boolean isPartBroken(int partBit) {
        return (entityData.get(DATA_BROKEN) & (1 << partBit)) != 0;
    }

    public int getBrokenMask() { return entityData.get(DATA_BROKEN); }

    public float getPartDamage(int partBit) { return partDamage[partBit]; }

    public boolean isSiege() { return siege; }

    public void setSiege(boolean siege) { this.siege = siege; }

    /** The heart is exposed while enraged, exhausted, or once the cage is broken. */
    public boolean isHeartExposed() { return isEnraged() || isExhausted() || isPartBroken(CAGE); }

    /** Stagger, exhaustion, sleep, death and the enrage transformation. */
    public boolean isIncapacitated() {
        // STATE_ENRAGE counts too, so the resonance trickle and wing or claw staggers wait out the
        // transformation.
        return isStaggered() || isExhausted() || isResting() || isCarcass() || getAttackState() == STATE_ENRAGE;
    }

    // ============================================================
    //                    Geometry
    // ============================================================

    /** Model-frame point (model units, belly origin) → world. */
    private Vec3 local(double px, double py, double pz) {
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);      // local -Z in world space
        Vec3 r = Vec3.directionFromRotation(0, yBodyRot + 90); // local -X is model-right
        // U is 0.078125 blocks per unit (12.8 units per block). The mouth at (0, 100, -150) lies
        // 150 × 0.078125 ≈ 11.7 blocks ahead of the feet and about 7.8 up. Only body yaw is used,
        // so head turns and pitch never move these points.
        return position()
                .add(f.scale(-pz * U))
                .add(r.scale(-px * U))
                .add(0, py * U, 0);
    }

    public Vec3 getMouthPosition() { return local(0, 100, -150); }

    public Vec3 getHeadPosition() { return local(0, 110, -128); }

    /** The heart crystal under the ribs — the enrage weak point. */
    public Vec3 getHeartPosition() { return local(0, 63, -50); }

    public Vec3 getTailClubPosition() { return local(0, 48, 205); }

    public Vec3 getClawPosition(boolean right) { return local(right ? -27 : 27, 4, -32); }

    public Vec3 getWingPosition(boolean right) { return local(right ? -70 : 70, 112, -6); }

    public Vec3 getDorsalPosition(boolean front) { return local(0, 96, front ? -10 : 26); }

    public Vec3 getHornPosition(boolean right) { return local(right ? -20 : 20, 128, -108); }

    // ============================================================
    //                    Core gameplay primitives
    // ============================================================

    /** Fill the rage meter; fractions carry over between calls. */
    public void addResonance(float damage) {
        // No gain during a rage or on a carcass; the carry is left as it is.
        if (isEnraged() || isCarcass()) return;
        resonanceCarry += damage;
        // Truncates: carry 0.7 plus 0.5 gives 1 whole point and keeps 0.2. Points beyond
        // MAX_RESONANCE are dropped, not kept.
        int whole = (int) resonanceCarry;
        if (whole > 0) {
            resonanceCarry -= whole;
            entityData.set(DATA_RESONANCE, Math.min(MAX_RESONANCE, getResonance() + whole));
        }
    }

    public void becomeEnraged() {
        entityData.set(DATA_ENRAGED, true);
        enragedTicks = ENRAGE_TICKS;
        heartDamageBout = 0f;
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // ADD_MULTIPLIED_TOTAL of 0.20 raises the final speed by 20%, e.g. 0.26 to 0.312.
            // Repeat calls update rather than stack; endEnrage removes it by the same id.
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    ENRAGED_SPEED_ID, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        // The state changes above run on both sides; effects and messages are server-only.
        if (level() instanceof ServerLevel server) {
            Vec3 h = getHeartPosition();
            server.sendParticles(CRYSTAL, h.x, h.y, h.z, 160, 3.0, 3.0, 3.0, 0.15);
            server.sendParticles(ParticleTypes.END_ROD, h.x, h.y, h.z, 60, 2.0, 2.0, 2.0, 0.2);
            MaegrothSounds.play(this, MaegrothSounds.Cue.ENRAGE);
            shake(0.8f, 30, 80f);
            tellNearby(Component.translatable("entity.wildhunt.maegroth.enraged", getDisplayName())
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), 128);
        }
    }

    private void endEnrage() {
        entityData.set(DATA_ENRAGED, false);
        // Every end of a rage, by timeout, crack or death, empties the meter, so the next one
        // builds from zero.
        entityData.set(DATA_RESONANCE, 0);
        resonanceCarry = 0f;
        enragedTicks = 0;
        heartDamageBout = 0f;
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(ENRAGED_SPEED_ID);
    }

    /**
     * The heart cracks: the rage ends and the dragon staggers; once the
     * stagger runs out it falls exhausted.
     */
    private void crackHeart() {
        if (level() instanceof ServerLevel server) {
            Vec3 h = getHeartPosition();
            server.sendParticles(SHARDS, h.x, h.y, h.z, 120, 2.0, 2.0, 2.0, 0.25);
            server.sendParticles(ParticleTypes.FLASH, h.x, h.y, h.z, 3, 0.5, 0.5, 0.5, 0.0);
            MaegrothSounds.play(this, MaegrothSounds.Cue.HEART_CRACK);
            shake(0.9f, 24, 90f);
            tellNearby(Component.translatable("entity.wildhunt.maegroth.heart_cracked", getDisplayName())
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), 128);
        }
        endEnrage();
        beginAttack(STATE_STAGGER);
        // Heart crack: 40 ticks of stagger, then tickRecovery turns it into 320 ticks of
        // exhaustion, 360 ticks (18 s) down in all.
        staggerTicks = STAGGER_TICKS;
        getNavigation().stop();
    }

    private void becomeExhausted() {
        entityData.set(DATA_EXHAUSTED, true);
        exhaustedTicks = EXHAUSTED_TICKS;
        getNavigation().stop();
        MaegrothSounds.play(this, MaegrothSounds.Cue.EXHAUSTED);
        tellNearby(Component.translatable("entity.wildhunt.maegroth.exhausted", getDisplayName())
                .withStyle(ChatFormatting.AQUA), 128);
    }

    private void recoverFromExhaustion() {
        entityData.set(DATA_EXHAUSTED, false);
        exhaustedTicks = 0;
        MaegrothSounds.play(this, MaegrothSounds.Cue.RECOVER);
        shake(0.4f, 12, 50f);
    }

    /** Current attack damage, boosted while enraged. */
    public float attackDamage() {
        float base = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return isEnraged() ? base * ENRAGED_DAMAGE_MULT : base;
    }

    /**
     * Drive horizontal motion along the body axis. Velocity is set (not
     * accumulated), and blocks in the way are crushed.
     */
    public void advance(double speed) {
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        Vec3 v = getDeltaMovement();
        // Vertical velocity is kept so gravity and jumps still apply; only the horizontal part is
        // replaced.
        setDeltaMovement(f.x * speed, v.y, f.z * speed);
        hasImpulse = true;
        crushObstacles();
    }

    /**
     * Break the body-height blocks the beast walks into. Bedrock,
     * unbreakable blocks and fluids are spared; at most 40 blocks per call.
     */
    private void crushObstacles() {
        if (!(level() instanceof ServerLevel server)) return;
        // Shrinking by 0.8 on each side keeps the outer edge from breaking blocks it merely
        // brushes.
        AABB box = getBoundingBox().deflate(0.8, 0, 0.8);
        // Skips the row at the feet so the floor stays, and the top row. With feet at Y 64.0 and a
        // 6-block box, rows 65 to 69 are cleared.
        int y0 = Mth.floor(getY()) + 1;
        int y1 = Mth.floor(getY() + getBbHeight()) - 1;
        int crushed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                Mth.floor(box.minX), y0, Mth.floor(box.minZ),
                Mth.floor(box.maxX), y1, Mth.floor(box.maxZ))) {
            BlockState state = server.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            // A negative default destroy time marks unbreakable blocks.
            if (state.is(Blocks.BEDROCK) || state.getBlock().defaultDestroyTime() < 0) continue;
            // false: crushed blocks drop nothing.
            server.destroyBlock(pos, false, this);
            // Caps one call at 40 blocks even if the box covers more.
            if (++crushed >= 40) break;
        }
        if (crushed > 0) {
            MaegrothSounds.play(this, MaegrothSounds.Cue.STEP, 1.2f, 0.7f);
            shake(0.25f, 6, 40f);
        }
    }

    // ----- Sleep / wake ------------------------------------------------------

    /** Withdraw to the dormant stance until a wake trigger. */
    private void withdraw() {
        setAttackState(STATE_SLEEP);
        getNavigation().stop();
        // Sleep is set before the target is cleared, and a null target never wakes it, so this
        // does not undo itself.
        setTarget(null);
        idleTicks = 0;
        MaegrothSounds.play(this, MaegrothSounds.Cue.WITHDRAW);
        tellNearby(Component.translatable("entity.wildhunt.maegroth.withdraws", getDisplayName())
                .withStyle(ChatFormatting.GRAY), 128);
    }

    /**
     * Bring the beast up from the dormant stance back to idle. A hit on the
     * sleeping body ({@code startled}) shakes the camera harder.
     */
    private void wakeUp(boolean startled) {
        // Does nothing unless asleep, so setTarget and hurt can call it freely.
        if (!isResting()) return;
        setAttackState(STATE_IDLE);
        idleTicks = 0;
        MaegrothSounds.play(this, MaegrothSounds.Cue.WAKE);
        shake(startled ? 0.6f : 0.3f, 20, 70f);
        tellNearby(Component.translatable("entity.wildhunt.maegroth.wakes", getDisplayName())
                .withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), 128);
    }

    private void tellNearby(Component message, double radius) {
        // Range is the hitbox grown by the radius, not a sphere from the centre.
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(radius))) {
            player.sendSystemMessage(message);
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Anything that engages the dragon wakes it; hits wake it via hurt().
        if (isResting() && target != null) wakeUp(false);
        // wakeUp runs before the base setter, so the beast is already idle when the target is
        // stored.
        super.setTarget(target);
    }

    // ============================================================
    //                    Tick
    // ============================================================

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            clientTick();
        } else {
            serverTick();
        }
    }

    private void clientTick() {
        if (headFlinch > 0) headFlinch--;
        if (tailFlinch > 0) tailFlinch--;
        if (isCarcass()) {
            // Dust drifting off the carcass
            if (random.nextInt(6) == 0) {
                level().addParticle(DUST, getRandomX(0.9), getY() + 0.5 + random.nextDouble() * 3.0, getRandomZ(0.9), 0, 0.01, 0);
            }
            return;
        }
        // Crystal motes off the dorsal growths
        if (random.nextInt(isEnraged() ? 1 : 4) == 0) {
            // Reached every tick while enraged, since nextInt(1) is always 0, and about one tick
            // in four otherwise.
            Vec3 d = getDorsalPosition(random.nextBoolean());
            level().addParticle(CRYSTAL,
                    d.x + (random.nextDouble() - 0.5) * 4.0,
                    d.y + random.nextDouble() * 2.0,
                    d.z + (random.nextDouble() - 0.5) * 4.0,
                    0, 0.03, 0);
        }
        // The exposed heart glows
        if (isHeartExposed() && random.nextInt(2) == 0) {
            Vec3 h = getHeartPosition();
            level().addParticle(ParticleTypes.END_ROD,
                    h.x + (random.nextDouble() - 0.5) * 2.0,
                    h.y + (random.nextDouble() - 0.5) * 2.0,
                    h.z + (random.nextDouble() - 0.5) * 2.0,
                    0, 0.02, 0);
        }
        // Breath clouds from the mouth while worn out
        if ((isExhausted() || isStaggered()) && tickCount % 5 == 0) {
            Vec3 m = getMouthPosition();
            level().addParticle(ParticleTypes.CLOUD, m.x, m.y - 0.3, m.z, 0, 0.03, 0);
        }
    }

    /** Stagger and exhaustion countdowns; a finished stagger turns into exhaustion. */
    private void tickRecovery() {
        if (staggerTicks > 0) {
            staggerTicks--;
            // Navigation is stopped on every tick of the window, so any path started meanwhile is
            // dropped.
            getNavigation().stop();
            // The stagger becomes exhaustion only if the state is still STATE_STAGGER when the
            // count reaches zero; otherwise the count simply ends.
            if (staggerTicks == 0 && isStaggered()) {
                setAttackState(STATE_IDLE);
                becomeExhausted();
            }
        }
        if (exhaustedTicks > 0) {
            exhaustedTicks--;
            getNavigation().stop();
            if (exhaustedTicks == 0) recoverFromExhaustion();
        }
    }

    private void serverTick() {
        // A carcass or dying beast runs none of this; the carcass is driven from tickDeath.
        if (isCarcass() || !isAlive()) return;
        tickRecovery();
        // Dormant: a nearby survival player wakes it.
        if (isResting()) {
            getNavigation().stop();
            // Scans once a second within 36 blocks of the hitbox; spectators and creative players
            // never wake it. The return below keeps the idle count and siege report off while
            // asleep.
            if (tickCount % 20 == 0) {
                for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(WAKE_RANGE))) {
                    if (p.isSpectator() || p.isCreative()) continue;
                    wakeUp(false);
                    break;
                }
            }
            return;
        }
        // Idle tracking → dormant stance
        if (getTarget() == null && getAttackState() == STATE_IDLE && !isEnraged()) {
            // 600 ticks (30 s) with no target, idle state and no rage withdraws it; a target, an
            // attack or a rage resets the count.
            if (++idleTicks >= WITHDRAW_AFTER) withdraw();
        } else {
            idleTicks = 0;
        }
        // Siege beasts report to the siege service
        if (siege && tickCount % 40 == 0) SiegeService.onDragonTick(this);
    }

    @Override
    protected void customServerAiStep() {
        // The boss bar stops updating once a carcass.
        if (isCarcass()) return; // a corpse takes no step
        super.customServerAiStep();
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (isEnraged()) {
            // 2400 ticks (2 min) of rage unless the heart cracks first.
            if (--enragedTicks <= 0) {
                endEnrage();
                tellNearby(Component.translatable("entity.wildhunt.maegroth.calmed", getDisplayName())
                        .withStyle(ChatFormatting.GRAY), 128);
            } else if (tickCount % 40 == 0) {
                MaegrothSounds.play(this, MaegrothSounds.Cue.CRYSTAL_CALL, 0.5f, 1.3f);
            }
        } else if (getTarget() != null && !isIncapacitated() && tickCount % 60 == 0) {
            // One point per 60 ticks fills the meter alone in 6000 ticks (5 min).
            addResonance(1f); // slow trickle toward the next rage
        }
    }

    // ============================================================
    //                    Combat
    // ============================================================

    /** The share of a hit that gets past the hurt cooldown and counts toward a part break. */
    private float partShare(DamageSource source, float amount) {
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            return Math.max(0f, amount - lastHurt);
        }
        return amount;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Client-side calls and ignored sources skip zoning, multipliers and break damage and go
        // straight to the base class.
        if (level().isClientSide || isInvulnerableTo(source)) return super.hurt(source, amount);
        // A dying beast or a carcass takes no damage.
        if (isDeadOrDying() || isCarcass()) return false;

        // Region multiplier from the hit position
        int part = partFor(source.getSourcePosition());
        // Part bit that takes this hit's break damage, or -1
        int breakPart = -1;
        float mult;
        switch (part) {
            case PART_HEAD -> {
                // When the crown and both horns are all broken, no head part takes break damage
                // and the hit gets 1.5 × 1.25 = 1.875 instead.
                mult = HEAD_MULT;
                // The crown breaks first, then the struck horn
                if (!isPartBroken(CROWN)) breakPart = CROWN;
                else if (!isPartBroken(HORN_R) && isOnRight(source.getSourcePosition())) breakPart = HORN_R;
                else if (!isPartBroken(HORN_L) && !isOnRight(source.getSourcePosition())) breakPart = HORN_L;
                else if (!isPartBroken(HORN_R)) breakPart = HORN_R;
                else if (!isPartBroken(HORN_L)) breakPart = HORN_L;
                else mult *= BROKEN_PART_MULT;
                lastHitZone = 1;
            }
            case PART_HEART -> {
                // HEART_OPEN_MULT applies when exhaustion or a broken cage exposes the heart
                // outside a rage. The heart never gets BROKEN_PART_MULT; its hits feed CAGE until
                // the cage breaks.
                mult = isEnraged() ? HEART_MULT : HEART_OPEN_MULT;
                breakPart = isPartBroken(CAGE) ? -1 : CAGE;
                lastHitZone = 1;
                // The bout counts the zone multiplier only; the exhausted and wake multipliers
                // applied below never reach it. It grows before super.hurt, so a hit the base
                // class rejects still counts here, while the crack is only tested below on a hit
                // that lands. At 2.2× it takes about 819 raw damage to reach HEART_CRACK 1800.
                if (isEnraged()) heartDamageBout += amount * mult;
            }
            case PART_CLAW_R, PART_CLAW_L -> {
                int bit = part == PART_CLAW_R ? CLAW_R : CLAW_L;
                mult = isPartBroken(bit) ? CLAW_MULT * BROKEN_PART_MULT : CLAW_MULT;
                breakPart = isPartBroken(bit) ? -1 : bit;
                lastHitZone = 0;
            }
            case PART_WING_R, PART_WING_L -> {
                int bit = part == PART_WING_R ? WING_R : WING_L;
                mult = isPartBroken(bit) ? WING_MULT * BROKEN_PART_MULT : WING_MULT;
                breakPart = isPartBroken(bit) ? -1 : bit;
                lastHitZone = 0;
            }
            case PART_DORSAL_A, PART_DORSAL_B -> {
                int bit = part == PART_DORSAL_A ? DORSAL_A : DORSAL_B;
                mult = isPartBroken(bit) ? DORSAL_MULT * BROKEN_PART_MULT : DORSAL_MULT;
                breakPart = isPartBroken(bit) ? -1 : bit;
                lastHitZone = 1;
            }
            case PART_TAIL -> {
                mult = isPartBroken(TAIL_CLUB) ? TAIL_MULT * BROKEN_PART_MULT : TAIL_MULT;
                breakPart = isPartBroken(TAIL_CLUB) ? -1 : TAIL_CLUB;
                lastHitZone = -1;
            }
            default -> {
                mult = BODY_MULT;
                lastHitZone = -1;
            }
        }
        // Multipliers stack: 100 on the head of an exhausted beast becomes 100 × 1.5 × 1.6 = 240;
        // 100 on a sleeping beast's body becomes 100 × 0.85 × 1.4 = 119.
        amount *= mult;

        // Recovery windows are punishment — and a resting beast cannot
        // dodge, so a wake-up strike lands amplified (and wakes it).
        if (isExhausted() || isStaggered()) amount *= EXHAUSTED_DAMAGE_MULT;
        if (isResting()) {
            amount *= WAKE_HIT_MULT;
            // wakeUp clears the sleep state, so only the first hit on a sleeping beast gets
            // WAKE_HIT_MULT.
            wakeUp(true);
        }

        // Break damage is booked before super.hurt, so it includes the exhausted and wake
        // multipliers; a hit inside the hurt cooldown counts only what gets past it. Once a part
        // is broken its case above hands out -1, so its total stops at the value that broke it.
        if (breakPart >= 0) {
            partDamage[breakPart] += partShare(source, amount);
            // Overshoot is kept: a hit that crosses the threshold breaks the part and is stored whole.
            if (partDamage[breakPart] >= PART_THRESHOLDS[breakPart] * (getMaxHealth() / SIEGE_HEALTH)) {
                breakPart(breakPart);
            }
        }

        boolean result = super.hurt(source, amount);
        if (result && level() instanceof ServerLevel server) {
            // Rage builds from dealt damage, scaled to the beast's max health
            addResonance(amount * RESONANCE_PER_HEALTH * MAX_RESONANCE / (getMaxHealth() / SIEGE_HEALTH));
            // Visible confirmation of the hit (server → every tracker)
            if (part == PART_HEAD) {
                Vec3 m = getHeadPosition();
                server.sendParticles(ParticleTypes.CRIT, m.x, m.y, m.z, 10, 0.6, 0.6, 0.6, 0.2);
                level().broadcastEntityEvent(this, EVENT_HEAD_FLINCH);
            } else if (part == PART_TAIL) {
                level().broadcastEntityEvent(this, EVENT_TAIL_FLINCH);
            } else if (part == PART_HEART) {
                // If this same hit broke the cage mid-rage, breakPart has already cracked the
                // heart and ended the rage, so the check below cannot crack it twice.
                Vec3 h = getHeartPosition();
                server.sendParticles(SHARDS, h.x, h.y, h.z, 12, 0.6, 0.6, 0.6, 0.1);
                // Enough heart damage within one rage cracks it
                if (isEnraged() && heartDamageBout >= HEART_CRACK) crackHeart();
            } else if (part == PART_DORSAL_A || part == PART_DORSAL_B) {
                Vec3 d = getDorsalPosition(part == PART_DORSAL_A);
                server.sendParticles(CRYSTAL, d.x, d.y, d.z, 8, 0.8, 0.6, 0.8, 0.05);
            }
            // Siege damage accounting
            if (siege) SiegeService.onDragonDamaged(this, source, amount);
        }
        return result;
    }

    /** True if the damage source sits on the dragon's right side. */
    private boolean isOnRight(@Nullable Vec3 sourcePos) {
        // With no source position the side is a coin flip.
        if (sourcePos == null) return random.nextBoolean();
        Vec3 right = Vec3.directionFromRotation(0, yBodyRot + 90);
        Vec3 toSource = new Vec3(sourcePos.x - getX(), 0, sourcePos.z - getZ());
        // A source exactly on the body axis counts as left.
        return right.dot(toSource) > 0;
    }

    /**
     * Map a damage source position to a hit zone. {@code null} (no source
     * position) resolves to the body. Hits from above the body land on the
     * dorsal growths; from the front, high hits land on the head and low
     * ones on the heart when exposed; from behind, on the tail; from the
     * forward flanks, on a claw (low) or wing (high).
     */
    public int partFor(@Nullable Vec3 sourcePos) {
        if (sourcePos == null) return PART_BODY;
        Vec3 f = Vec3.directionFromRotation(0, yBodyRot);
        Vec3 toSource = new Vec3(sourcePos.x - getX(), 0, sourcePos.z - getZ());
        // A source within 0.1 block horizontally of the feet has no usable direction, so it counts
        // as body instead of being normalized.
        if (toSource.lengthSqr() < 0.01) return PART_BODY;
        Vec3 n = toSource.normalize();
        // front is the cosine between facing and the direction to the source: 1 dead ahead, 0
        // square to the side, -1 behind. 0.55 is within about 57° of facing, -0.65 beyond about
        // 130°, 0.05 just under 87°.
        double front = f.dot(n);
        double yOff = sourcePos.y - getY();
        double bodyH = getBbHeight();
        boolean onRight = Vec3.directionFromRotation(0, yBodyRot + 90).dot(n) > 0;

        // Dorsal first: hits from above the body land on the back growths
        if (yOff > bodyH * 0.95 && front > -0.6 && front < 0.7) {
            // The dorsal test runs before the head test, so a high shot with front between 0.55
            // and 0.7 lands on dorsal A, not the head. front above 0.05 picks the forward growth.
            return front > 0.05 ? PART_DORSAL_A : PART_DORSAL_B;
        }
        // Below 62% of the box height a hidden heart sends the hit to the body, so the heart zone
        // only ever appears while isHeartExposed().
        if (front > 0.55) {
            // Forward: head band above the shoulder line
            if (yOff > bodyH * 0.62) return PART_HEAD;
            // Below it, the heart while exposed, otherwise the body
            return isHeartExposed() ? PART_HEART : PART_BODY;
        }
        if (front < -0.65) return PART_TAIL;
        // Claw band is below 45% of the box height.
        if (front > 0.05) {
            // Flanks: claw band low, wing band above it
            if (yOff < bodyH * 0.45) return onRight ? PART_CLAW_R : PART_CLAW_L;
            return onRight ? PART_WING_R : PART_WING_L;
        }
        // Rear flanks, front between -0.65 and 0.05, fall through to here.
        return PART_BODY;
    }

    // ============================================================
    //                    Part breaks
    // ============================================================

    /**
     * A part breaks: bit set, a {@link SeveredPartEntity} with that part's
     * carve table, burst FX, and a stagger when a wing or claw goes.
     */
    private void breakPart(int bit) {
        // Server-only and once per part: the bit is set next, before any side effect, so a repeat
        // call for the same part returns here.
        if (!(level() instanceof ServerLevel server) || isPartBroken(bit)) return;
        entityData.set(DATA_BROKEN, getBrokenMask() | (1 << bit));

        HuntService.recordPartBreak(server, this, PART_NAMES[bit]);

        ItemStack parts = ItemStack.EMPTY;
        ResourceLocation carveTable = CRYSTAL_CARVES;
        float partScale = 2.0f;
        Vec3 origin;
        switch (bit) {
            case CROWN -> { origin = getHeadPosition().add(0, 1.5, 0); parts = new ItemStack(ModItems.MAEGROTH_HORN.get()); carveTable = HORN_CARVES; }
            case HORN_R, HORN_L -> { origin = getHornPosition(bit == HORN_R); parts = new ItemStack(ModItems.MAEGROTH_HORN.get()); carveTable = HORN_CARVES; partScale = 2.4f; }
            case CAGE -> { origin = getHeartPosition(); parts = new ItemStack(ModItems.MAEGROTH_STONEPLATE.get()); carveTable = CRYSTAL_CARVES; }
            case WING_R, WING_L -> { origin = getWingPosition(bit == WING_R); parts = new ItemStack(ModItems.MAEGROTH_MEMBRANE.get()); carveTable = CRYSTAL_CARVES; partScale = 2.6f; }
            case CLAW_R, CLAW_L -> { origin = getClawPosition(bit == CLAW_R); parts = new ItemStack(ModItems.MAEGROTH_CLAW.get()); carveTable = CLAW_CARVES; }
            case TAIL_CLUB -> { origin = getTailClubPosition(); parts = new ItemStack(ModItems.MAEGROTH_CRYSTAL.get()); carveTable = CRYSTAL_CARVES; partScale = 2.6f; }
            // Covers DORSAL_A and DORSAL_B.
            default -> { origin = getDorsalPosition(bit == DORSAL_A); parts = new ItemStack(ModItems.MAEGROTH_CRYSTAL.get()); carveTable = CRYSTAL_CARVES; }
        }
        // Drift the remains out to a random side
        Vec3 drift = Vec3.directionFromRotation(0, yBodyRot + (random.nextBoolean() ? 90 : -90)).scale(0.3);
        // Drift is 0.3 toward a random side plus 0.2 upward.
        SeveredPartEntity.spawn(server, origin, parts, partScale, carveTable, drift.add(0, 0.2, 0));

        server.sendParticles(ParticleTypes.CRIT, origin.x, origin.y, origin.z, 40, 1.0, 0.8, 1.0, 0.3);
        server.sendParticles(STONE, origin.x, origin.y, origin.z, 60, 1.2, 0.8, 1.2, 0.15);
        server.sendParticles(SHARDS, origin.x, origin.y, origin.z, 40, 1.0, 0.8, 1.0, 0.2);
        MaegrothSounds.play(server, origin, MaegrothSounds.Cue.PART_BREAK, 1.2f, 0.9f + random.nextFloat() * 0.2f);
        shake(0.7f, 14, 60f);
        tellNearby(Component.translatable("entity.wildhunt.maegroth.part_broken",
                        getDisplayName(),
                        Component.translatable("screen.wildhunt.results.part." + PART_NAMES[bit]))
                .withStyle(ChatFormatting.GOLD), 128);

        if (bit == CAGE) {
            tellNearby(Component.translatable("entity.wildhunt.maegroth.cage_broken")
                    .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), 128);
            // Breaking the cage mid-rage cracks the heart
            if (isEnraged()) crackHeart();
        }
        // A broken wing or claw staggers the beast
        if ((bit == WING_R || bit == WING_L || bit == CLAW_R || bit == CLAW_L) && !isIncapacitated()) {
            // Only 20 ticks rather than STAGGER_TICKS, but like any stagger it ends in a full
            // EXHAUSTED_TICKS exhaustion through tickRecovery. Skipped while already staggered,
            // exhausted, asleep, dead or enraging.
            beginAttack(STATE_STAGGER);
            staggerTicks = 20;
            exhaustedTicks = 0;
        }
        if (siege) SiegeService.onPartBroken(this, bit);
    }

    // ----- Siege hooks -------------------------------------------------------

    public void applySiegeState(float health, float[] damage, int brokenMask) {
        // Health is clamped to at least 1, so restored state never arrives dead. A shorter array
        // leaves the remaining totals as they were, extra entries are ignored, and the mask
        // replaces the current one outright.
        setHealth(Mth.clamp(health, 1f, getMaxHealth()));
        System.arraycopy(damage, 0, partDamage, 0, Math.min(damage.length, PART_COUNT));
        entityData.set(DATA_BROKEN, brokenMask);
        this.siege = true;
    }

    /**
     * A copy; changing it leaves the live totals alone.
     */
    public float[] copyPartDamage() { return partDamage.clone(); }

    // ============================================================
    //                    Immunities
    // ============================================================

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // && binds tighter than ||, so only indirect fire is ignored; direct fire damage still
        // lands.
        return super.isInvulnerableTo(source)
                // Fall, drowning and indirect fire are ignored
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_DROWNING)
                || source.is(DamageTypeTags.IS_FIRE) && !source.isDirect();
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Slowness, levitation, wither and poison are always refused; other effects fall to the
        // base rule.
        return effect.getEffect() != MobEffects.MOVEMENT_SLOWDOWN
                && effect.getEffect() != MobEffects.LEVITATION
                && effect.getEffect() != MobEffects.WITHER
                && effect.getEffect() != MobEffects.POISON
                && super.canBeAffected(effect);
    }

    /** Factory for damage sources owned by this boss. */
    public DamageSource damageSource(net.minecraft.resources.ResourceKey<DamageType> key) {
        // Throws if the key is not in the damage type registry.
        return new DamageSource(level().registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(key), this);
    }

    // ============================================================
    //                    Carcass · death · carve
    // ============================================================

    @Override
    protected boolean shouldDropLoot() { return false; }

    /**
     * The dying beast collapses over DEATH_TICKS and then becomes a
     * lootless carcass, which crumbles away once its timer runs out
     * ({@link #tickCarcass}).
     */
    @Override
    protected void tickDeath() {
        // The base death tick is never called, so nothing removes the entity here; only the
        // carcass timer does.
        if (isCarcass()) {
            if (!level().isClientSide) tickCarcass();
            return;
        }
        // Tick 1 sounds, every third tick sheds crystal, tick 52 collapses, tick 80 (4 s) becomes
        // the carcass.
        deathTime++;
        if (level() instanceof ServerLevel server) {
            if (deathTime == 1) {
                // A rage cannot outlive death; this also drops the speed modifier.
                endEnrage();
                MaegrothSounds.play(this, MaegrothSounds.Cue.DEATH);
                shake(0.7f, 40, 120f);
            }
            // Crystal peeling off the body while it totters
            if (deathTime % 3 == 0) {
                server.sendParticles(CRYSTAL, getX(), getY() + 3.0, getZ(), 20, 5.0, 2.5, 5.0, 0.08);
            }
            if (deathTime == 52) {
                MaegrothSounds.play(this, MaegrothSounds.Cue.COLLAPSE);
                shake(1.0f, 24, 140f);
                server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.5, getZ(), 160, 7.0, 0.5, 7.0, 0.04);
                server.sendParticles(STONE, getX(), getY() + 1.0, getZ(), 120, 7.0, 1.0, 7.0, 0.12);
            }
            if (deathTime >= DEATH_TICKS && !isRemoved()) becomeCarcass();
        }
    }

    private void becomeCarcass() {
        entityData.set(DATA_CARCASS, true);
        carcassTicks = CARCASS_TICKS;
        // Pins deathTime at DEATH_TICKS so the death pose holds.
        deathTime = DEATH_TICKS;
        setNoAi(true);
        setSilent(true);
        // startSeenByPlayer will not add viewers back while a carcass.
        bossEvent.removeAllPlayers();
        // Once: the fight is over and the carve is open.
        for (ServerPlayer p : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(96))) {
            p.displayClientMessage(
                    Component.translatable("carve.wildhunt.carcass", getDisplayName()).withStyle(ChatFormatting.GOLD),
                    true);
        }
        if (siege && level() instanceof ServerLevel server) {
            SiegeService.onDragonSlain(server, this);
        }
    }

    /** Carcass upkeep: interrupt checks, carve progress, the timed crumble. */
    private void tickCarcass() {
        // Only reached from tickDeath on the server, so the cast holds.
        ServerLevel server = (ServerLevel) level();
        carcassTicks--;
        // Run each carving hunter's carve forward; moving away or
        // sprinting interrupts it.
        var it = carving.entrySet().iterator();
        // Removing through the iterator lets entries leave the map during the loop.
        while (it.hasNext()) {
            var entry = it.next();
            ServerPlayer p = server.getServer().getPlayerList().getPlayer(entry.getKey());
            // Offline, dead, over 16 blocks from the carcass or sprinting drops the carve without
            // counting it; only a player still online gets the notice.
            if (p == null || !p.isAlive() || p.distanceTo(this) > 16.0 || p.isSprinting()) {
                if (p != null) p.displayClientMessage(Component.translatable("carve.wildhunt.interrupted").withStyle(ChatFormatting.RED), true);
                it.remove();
                continue;
            }
            int left = entry.getValue() - 1;
            // With CARVE_TICKS 36 the count runs 35 down to 0, so strikes fall at 32, 24, 16, 8
            // and 0, five per carve on top of the swing in beginCarve.
            if (left % 8 == 0) { // a strike on the hide every 0.4 s
                p.swing(InteractionHand.MAIN_HAND, true);
                Vec3 at = carvePoint(p);
                server.sendParticles(STONE, at.x, at.y, at.z, 6, 0.3, 0.2, 0.3, 0.05);
                server.playSound(null, at.x, at.y, at.z, SoundEvents.DEEPSLATE_HIT, SoundSource.NEUTRAL, 0.8f, 0.6f + random.nextFloat() * 0.3f);
            }
            // The entry leaves the map before finishCarve, so a new beginCarve can start at once.
            if (left <= 0) {
                it.remove();
                finishCarve(p);
            } else {
                entry.setValue(left);
            }
        }
        // 400 ticks (20 s) before the crumble; shown only when the counter passes exactly 400.
        if (carcassTicks == 400) {
            for (ServerPlayer p : server.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(64))) {
                p.displayClientMessage(Component.translatable("carve.wildhunt.crumbling").withStyle(ChatFormatting.GRAY), true);
            }
        }
        // 4800 ticks (4 min) after becoming a carcass it vanishes; carves still running never
        // finish.
        if (carcassTicks <= 0) {
            // One last burst, then gone
            server.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.0, getZ(), 200, 7.0, 2.0, 7.0, 0.1);
            server.sendParticles(CRYSTAL, getX(), getY() + 1.0, getZ(), 200, 7.0, 2.0, 7.0, 0.1);
            remove(RemovalReason.KILLED);
        }
    }

    /** Where the in-progress carve shows: just off the hunter's blade. */
    private Vec3 carvePoint(ServerPlayer p) {
        Vec3 eye = p.getEyePosition();
        Vec3 toward = position().add(0, 2.0, 0).subtract(eye);
        // Aims at 2 blocks above the carcass feet and stops 2 short of it, kept 0.5 to 3 blocks
        // from the eye: 6 blocks away gives min(4, 3) = 3, 1.5 away gives 0.5.
        double reach = Math.max(0.5, toward.length() - 2.0);
        return eye.add(toward.normalize().scale(Math.min(reach, 3.0)));
    }

    /** Carves left for this hunter. */
    public int carvesLeft(ServerPlayer p) {
        // Counted per UUID, so the tally survives a relog while the carcass lasts.
        return CARVES_PER_HUNTER - carvesTaken.getOrDefault(p.getUUID(), 0);
    }

    @Override
    public void beginCarve(ServerPlayer player) {
        // One carve at a time per hunter; a repeat start while one runs is ignored silently.
        if (!isCarcass() || isRemoved() || carving.containsKey(player.getUUID())) return;
        int left = carvesLeft(player);
        if (left <= 0) {
            player.displayClientMessage(Component.translatable("carve.wildhunt.nothing_left").withStyle(ChatFormatting.GRAY), true);
            return;
        }
        // The count shown is the carves left before this one.
        carving.put(player.getUUID(), CARVE_TICKS);
        player.swing(InteractionHand.MAIN_HAND, true);
        player.displayClientMessage(Component.translatable("carve.wildhunt.carving", left, CARVES_PER_HUNTER)
                .withStyle(ChatFormatting.YELLOW), true);
    }

    /** Roll and grant one carve's loot, then report the haul. */
    private void finishCarve(ServerPlayer player) {
        ServerLevel server = (ServerLevel) level();
        // Counted before the roll, so a carve that yields nothing still uses one up.
        carvesTaken.merge(player.getUUID(), 1, Integer::sum);
        var table = server.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, CARVE_TABLE));
        // GIFT context with the hunter as THIS_ENTITY and the carcass position as ORIGIN.
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.ORIGIN, position())
                .create(LootContextParamSets.GIFT);
        Component got = null;
        for (ItemStack stack : table.getRandomItems(params)) {
            Component name = stack.getCount() > 1
                    ? Component.translatable("carve.wildhunt.item_count", stack.getHoverName(), stack.getCount())
                    : stack.getHoverName();
            // Names nest pairwise: A, then join(A, B), then join(join(A, B), C).
            got = got == null ? name : Component.translatable("carve.wildhunt.item_join", got, name);
            // Per-hunter hunt accounting
            HuntService.recordCarve(player, stack);
            // Whatever does not fit is dropped at the hunter.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        Vec3 at = carvePoint(player);
        server.sendParticles(SHARDS, at.x, at.y, at.z, 16, 0.4, 0.3, 0.4, 0.08);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 1.0f, 0.6f);
        server.playSound(null, at.x, at.y, at.z, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 0.9f);

        int left = carvesLeft(player);
        // An empty roll shows "..." in place of item names.
        player.displayClientMessage(
                Component.translatable("carve.wildhunt.carved",
                                got == null ? Component.literal("...") : got, left, CARVES_PER_HUNTER)
                        .withStyle(ChatFormatting.GOLD),
                true);
        if (left <= 0) {
            player.sendSystemMessage(Component.translatable("carve.wildhunt.done").withStyle(ChatFormatting.GRAY));
        }
    }

    // ============================================================
    //                    Boss bar management
    // ============================================================

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // A corpse gets no boss bar
        if (!isCarcass()) bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        bossEvent.setName(getDisplayName());
    }

    // ============================================================
    //                    Persistence
    // ============================================================

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Resonance", getResonance());
        tag.putBoolean("Enraged", isEnraged());
        tag.putInt("EnragedTicks", enragedTicks);
        tag.putInt("ExhaustedTicks", exhaustedTicks);
        tag.putFloat("HeartBout", heartDamageBout);
        tag.putInt("Broken", getBrokenMask());
        tag.putBoolean("Siege", siege);
        tag.putBoolean("Carcass", isCarcass());
        tag.putInt("CarcassTicks", carcassTicks);
        // Keys Part0 to Part10 follow the bit indices.
        for (int i = 0; i < PART_COUNT; i++) tag.putFloat("Part" + i, partDamage[i]);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_RESONANCE, tag.getInt("Resonance"));
        entityData.set(DATA_ENRAGED, tag.getBoolean("Enraged"));
        enragedTicks = tag.getInt("EnragedTicks");
        if (isEnraged()) {
            var speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                speed.addOrUpdateTransientModifier(new AttributeModifier(
                        ENRAGED_SPEED_ID, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        exhaustedTicks = tag.getInt("ExhaustedTicks");
        // Exhaustion is rebuilt from the saved countdown, not stored as its own flag.
        entityData.set(DATA_EXHAUSTED, exhaustedTicks > 0);
        heartDamageBout = tag.getFloat("HeartBout");
        entityData.set(DATA_BROKEN, tag.getInt("Broken"));
        siege = tag.getBoolean("Siege");
        for (int i = 0; i < PART_COUNT; i++) partDamage[i] = tag.getFloat("Part" + i);

        if (tag.getBoolean("Carcass")) {
            entityData.set(DATA_CARCASS, true);
            // A reloaded carcass gets at least 200 ticks (10 s) so it cannot crumble the moment it
            // loads.
            carcassTicks = Math.max(200, tag.getInt("CarcassTicks"));
            deathTime = DEATH_TICKS;
            setNoAi(true);
            setSilent(true);
        }
        // The base class reads the custom name, so the bar name is refreshed after it.
        bossEvent.setName(getDisplayName());
    }

    // ============================================================
    //                    Client flinch
    // ============================================================

    public float getHeadFlinch(float partialTick) {
        // Fades from 1 to 0 over FLINCH_TICKS: headFlinch 6 at partial 0.5 gives 5.5 / 6 ≈ 0.92.
        return headFlinch <= 0 ? 0f : Math.max(0f, (headFlinch - partialTick) / FLINCH_TICKS);
    }

    public float getTailFlinch(float partialTick) {
        return tailFlinch <= 0 ? 0f : Math.max(0f, (tailFlinch - partialTick) / FLINCH_TICKS);
    }

    @Override
    public void handleEntityEvent(byte id) {
        switch (id) {
            // Only 61 and 62 are handled here; any other byte goes to the base class.
            case EVENT_HEAD_FLINCH -> headFlinch = FLINCH_TICKS;
            case EVENT_TAIL_FLINCH -> tailFlinch = FLINCH_TICKS;
            default -> super.handleEntityEvent(id);
        }
    }

    // ============================================================
    //                    Camera shake
    // ============================================================

    /** Broadcast a camera shake at this dragon's position to nearby players. */
    public void shake(float intensity, int duration, float radius) {
        if (!(level() instanceof ServerLevel server)) return;
        // A null exclusion sends to every player in the radius.
        PacketDistributor.sendToPlayersNear(server, null, getX(), getY(), getZ(), radius,
                new ScreenShakePayload(getX(), getY(), getZ(), intensity, duration, radius));
    }

    // ============================================================
    //                    Cosmetics / locks / feel
    // ============================================================

    @Override
    public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(28, 12, 28); }

    @Override
    protected boolean isImmobile() {
        // Resting, staggered and exhausted beasts do not move on their own.
        return super.isImmobile() || isResting() || isStaggered() || isExhausted();
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    @Override
    protected boolean canRide(Entity vehicle) { return false; }

    @Override
    public int getMaxHeadYRot() { return 40; }

    @Override
    protected float getSoundVolume() { return 2.0f; }

    @Override
    public boolean isPersistenceRequired() { return true; }

    @Override
    protected void doPush(Entity entity) {
        // Shoves living things aside
        if (entity instanceof LivingEntity && !(entity instanceof MaegrothEntity)) {
            // Pushes other living entities 0.4 away horizontally with a small lift; other
            // Maegroths and non-living entities are left alone, and the base push never runs.
            Vec3 away = entity.position().subtract(position()).normalize();
            entity.push(away.x * 0.4, 0.05, away.z * 0.4);
        }
    }

    // ============================================================
    //                    Sounds (played as cues; vanilla hooks return null)
    // ============================================================

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // An occasional growl, never while dormant or dead
        if (!isCarcass() && !isResting() && random.nextInt(3) == 0) {
            // The cue plays on one ambient call in three; the hook itself returns null.
            MaegrothSounds.play(this, MaegrothSounds.Cue.GROWL, 0.7f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        if (!isCarcass() && random.nextInt(4) == 0) {
            // One hurt cue per four calls.
            MaegrothSounds.play(this, MaegrothSounds.Cue.HURT, 0.6f, 0.9f + random.nextFloat() * 0.2f);
        }
        return null;
    }

    @Override
    @Nullable
    protected SoundEvent getDeathSound() {
        return null; // the death cues play from tickDeath instead
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        if (isCarcass() || isResting()) return; // dead weight doesn't stomp
        // Heavy step with a little pitch jitter
        MaegrothSounds.play(this, MaegrothSounds.Cue.STEP, 1.0f, 0.9f + random.nextFloat() * 0.2f);
        // Dust kicked up at a foot on the server
        if (level() instanceof ServerLevel server && random.nextInt(2) == 0) {
            Vec3 f = getClawPosition(random.nextBoolean());
            server.sendParticles(DUST, f.x, f.y + 0.2, f.z, 8, 1.2, 0.1, 1.2, 0.02);
        }
    }

    // ============================================================
    //                    GeckoLib animation
    // ============================================================

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.maegroth.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.maegroth.walk");
    private static final RawAnimation ANIM_BITE = RawAnimation.begin().thenPlayAndHold("animation.maegroth.bite");
    private static final RawAnimation ANIM_STOMP = RawAnimation.begin().thenPlayAndHold("animation.maegroth.stomp");
    private static final RawAnimation ANIM_TAIL = RawAnimation.begin().thenPlayAndHold("animation.maegroth.tail");
    private static final RawAnimation ANIM_GUST = RawAnimation.begin().thenPlayAndHold("animation.maegroth.gust");
    private static final RawAnimation ANIM_BREATH = RawAnimation.begin().thenPlayAndHold("animation.maegroth.breath");
    private static final RawAnimation ANIM_CRYSTAL_CALL = RawAnimation.begin().thenPlayAndHold("animation.maegroth.crystal_call");
    private static final RawAnimation ANIM_ROAR = RawAnimation.begin().thenPlayAndHold("animation.maegroth.roar");
    private static final RawAnimation ANIM_ENRAGE = RawAnimation.begin().thenPlayAndHold("animation.maegroth.enrage");
    private static final RawAnimation ANIM_STAGGER = RawAnimation.begin().thenPlayAndHold("animation.maegroth.stagger");
    private static final RawAnimation ANIM_EXHAUSTED = RawAnimation.begin().thenLoop("animation.maegroth.exhausted");
    private static final RawAnimation ANIM_SLEEP = RawAnimation.begin().thenLoop("animation.maegroth.sleep");
    private static final RawAnimation ANIM_DEATH = RawAnimation.begin().thenPlayAndHold("animation.maegroth.death");

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /** Cross-fade ticks between animations (4 ticks ≈ 0.2 s). */
    private static final int ATTACK_TRANSITION = 4;
    /**
     * The same ATTACK_TRANSITION serves as the controller's cross-fade and the clock's.
     */
    private final AttackClock attackClock = new AttackClock(ATTACK_TRANSITION);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Playback speed comes from the attack clock.
        controllers.add(new AnimationController<>(this, "main", ATTACK_TRANSITION, this::selectAnimation)
                .setAnimationSpeedHandler(e -> e.attackClock.speed()));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private PlayState selectAnimation(AnimationState<MaegrothEntity> state) {
        // Syncs the clock on every selection; a dying beast passes no timeline.
        attackClock.sync(state, getAttackSerial(), isDeadOrDying() ? null : MaegrothAttackGoal.TIMELINE.get(getAttackState()));
        // Order sets priority: death, sleep and exhaustion override the attack state. Exhaustion
        // leaves the state idle, so without its check walk or idle would play.
        if (isDeadOrDying()) return state.setAndContinue(ANIM_DEATH);
        if (isResting()) return state.setAndContinue(ANIM_SLEEP);
        if (isExhausted()) return state.setAndContinue(ANIM_EXHAUSTED);
        return switch (getAttackState()) {
            case STATE_BITE -> state.setAndContinue(ANIM_BITE);
            case STATE_STOMP -> state.setAndContinue(ANIM_STOMP);
            case STATE_TAIL -> state.setAndContinue(ANIM_TAIL);
            case STATE_GUST -> state.setAndContinue(ANIM_GUST);
            case STATE_BREATH -> state.setAndContinue(ANIM_BREATH);
            case STATE_CRYSTAL_CALL -> state.setAndContinue(ANIM_CRYSTAL_CALL);
            case STATE_ROAR -> state.setAndContinue(ANIM_ROAR);
            case STATE_ENRAGE -> state.setAndContinue(ANIM_ENRAGE);
            case STATE_STAGGER -> state.setAndContinue(ANIM_STAGGER);
            default -> state.isMoving()
                    ? state.setAndContinue(ANIM_WALK)
                    : state.setAndContinue(ANIM_IDLE);
        };
    }
}
