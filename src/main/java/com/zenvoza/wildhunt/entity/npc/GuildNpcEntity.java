package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.ServerConfig;
import com.zenvoza.wildhunt.WildHunt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathFinder;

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
 * Common base for the guild worker NPCs: GeckoLib animations on a single {@code main} controller
 * (idle/walk, talk, looped work clips and triggerable gestures), talking to and attending to players,
 * a home position and a work routine.
 */
public abstract class GuildNpcEntity extends PathfinderMob implements GeoEntity {

    /**
     * Synced to clients because the animation controller and body control run client-side and read
     * these values.
     */
    private static final EntityDataAccessor<Boolean> DATA_TALKING = SynchedEntityData.defineId(GuildNpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> DATA_WORK = SynchedEntityData.defineId(GuildNpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_ATTENDING = SynchedEntityData.defineId(GuildNpcEntity.class, EntityDataSerializers.BOOLEAN);

    /** How many ticks the NPC keeps looking at a player after {@link #attend}. */
    public static final int ATTEND_TICKS = 160;
    /** How far the head may turn from the body before the body turns too. */
    public static final float ATTEND_YAW_LIMIT = 70.0f;
    /** How far the head may tilt up or down while attending. */
    public static final float ATTEND_PITCH_LIMIT = 35.0f;

    /** The one-shot gesture animations that can be triggered. */
    public static final String[] GESTURES =
        {"greet", "nod", "shake", "point", "shrug", "handover", "think", "laugh", "worry", "bow", "stretch", "tuck"};

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.npc.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.npc.walk");
    private static final RawAnimation ANIM_TALK = RawAnimation.begin().thenLoop("animation.npc.talk");

    /**
     * Shared by all instances: one RawAnimation per work name, built on first use.
     */
    private static final Map<String, RawAnimation> LOOPS = new HashMap<>();

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Nullable
    private UUID talkTarget;
    /** The player currently being looked at. */
    @Nullable
    private UUID attendTarget;
    private int attendTicks;
    private float attendYaw;
    private float attendPitch;
    private int presentTicks;
    @Nullable
    private BlockPos home;
    /** Minimum follow range kept on the attribute. */
    public static final double FOLLOW_RANGE = 48.0;

    /** Rest before the first shift. */
    public int firstRestTicks() { return 100 + random.nextInt(200); }

    /** A block a worker can work at: the block predicate, the looped work animation, how often the
     * effect fires, the effect itself, and a weight used to rank alternatives. */
    public record WorkSpot(
        Predicate<BlockState> block,
        String anim,
        int every,
        BiConsumer<GuildNpcEntity, BlockPos> effect,
        int weight
    ) {
        /**
         * Alternatives built this way get weight 1.
         */
        public WorkSpot(Predicate<BlockState> block, String anim, int every, BiConsumer<GuildNpcEntity, BlockPos> effect) {
            this(block, anim, every, effect, 1);
        }
    }

    /** The work spots this worker uses; empty means none. */
    public abstract List<WorkSpot> workSpots();
    /** Length of a work shift. */
    public int workTicks() { return 140 + random.nextInt(200); }
    /** Idle between shifts. */
    public int restTicks() { return 200 + random.nextInt(400); }

    /** Whether this worker accepts a work spot at this position; the default takes any. */
    public boolean workSpotAt(WorkSpot kind, BlockPos pos) { return true; }

    /** A gesture to play between shifts, or {@code null} for none. */
    @Nullable
    public String restGesture() { return null; }

    /** Called from the animations' sound keyframes. */
    protected void workSound(String effect) {
    }

    /** Called from the animations' particle keyframes. */
    protected void workParticle(String effect) {
    }

    protected GuildNpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        // Invulnerable, though /kill still removes it.
        setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TALKING, false);
        builder.define(DATA_WORK, "");
        builder.define(DATA_ATTENDING, false);
    }

    public boolean isAttending() {
        return entityData.get(DATA_ATTENDING);
    }

    /**
     * Makes the NPC look at the player for {@link #ATTEND_TICKS} ticks, stopping its work animation
     * and navigation.
     */
    public void attend(ServerPlayer player) {
        // The start facing is captured only on the first attend; a repeat attend keeps the eased
        // angles and only resets the timer and target.
        if (!isAttending()) {
            // Start from the current facing so the head doesn't snap.
            attendYaw = yHeadRot;
            attendPitch = getXRot();
        }
        attendTarget = player.getUUID();
        attendTicks = ATTEND_TICKS;
        entityData.set(DATA_ATTENDING, true);
        setWorkAnim("");
        getNavigation().stop();
        if (ServerConfig.NPC_LOOK_DEBUG.get()) {
            double dx = player.getX() - getX();
            double dz = player.getZ() - getZ();
            double dy = player.getEyeY() - getEyeY();
            // atan2 measures from +X, and the 90 subtracted turns it into yaw where 0 faces +Z; a
            // player straight along +Z gives atan2 90, so yaw 0.
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            // Negative when the player is higher, since negative pitch looks up; dy 1 over a
            // horizontal distance of 1 gives -45.
            float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
            WildHunt.LOGGER.info(
                "[NPC LOOK] {} <- {} | body {} head {} | player at {} {} {} | wanted yaw {} (off body {}) pitch {} | target {}",
                getName().getString(), player.getName().getString(),
                Math.round(yBodyRot), Math.round(yHeadRot),
                Math.round(player.getX() * 10) / 10.0, Math.round(player.getY() * 10) / 10.0, Math.round(player.getZ() * 10) / 10.0,
                Math.round(Mth.wrapDegrees(yaw)), Math.round(Mth.wrapDegrees(yaw - yBodyRot)), Math.round(pitch),
                attendTarget
            );
        }
    }

    private void stopAttending() {
        attendTarget = null;
        attendTicks = 0;
        entityData.set(DATA_ATTENDING, false);
    }

    /**
     * Turns the head, and past the yaw limit the body, toward the attended player; stops when the time
     * runs out or the player is gone, dead or more than 10 blocks away.
     */
    private void tickAttending() {
        Player target = attendTarget == null ? null : level().getPlayerByUUID(attendTarget);
        // Decrement first: after attend sets 160, the head turns on 159 ticks and the 160th call
        // stops.
        if (--attendTicks <= 0 || target == null || !target.isAlive() || target.distanceTo(this) > 10.0) {
            stopAttending();
            return;
        }
        getNavigation().stop();
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double dy = target.getEyeY() - getEyeY(); // eye to eye
        float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        // Wrapped to -180..180 so the body and head turn the short way around.
        float off = Mth.wrapDegrees(wanted - yBodyRot);
        // The body only turns when the player is beyond the head's yaw limit.
        if (Math.abs(off) > ATTEND_YAW_LIMIT) {
            // The body moves at most 8 degrees per tick toward the yaw that leaves the player
            // exactly at the limit; off 100 aims the body at wanted - 70.
            float body = Mth.approachDegrees(yBodyRot, wanted - Math.signum(off) * ATTEND_YAW_LIMIT, 8.0f);
            setYRot(body);
            yBodyRot = body;
            // Measured again from the new body so the head clamp uses what is left.
            off = Mth.wrapDegrees(wanted - body);
        } else {
            // Keeping the entity yaw equal to the body yaw means the client body control, which
            // copies yaw into the body, shows no drift.
            setYRot(yBodyRot);
        }
        // Ease the head toward the target relative to the body, clamped to the yaw limit.
        float headOff = Mth.wrapDegrees(attendYaw - yBodyRot);
        // The head moves at most 12 degrees per tick relative to the body; pitch below eases at 6.
        headOff = Mth.approach(headOff, Mth.clamp(off, -ATTEND_YAW_LIMIT, ATTEND_YAW_LIMIT), 12.0f);
        attendYaw = yBodyRot + headOff;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
        attendPitch = Mth.approach(attendPitch, Mth.clamp(pitch, -ATTEND_PITCH_LIMIT, ATTEND_PITCH_LIMIT), 6.0f);
        yHeadRot = attendYaw;
        setXRot(attendPitch);
    }

    /**
     * While attending and not talking, the body simply follows the entity's yaw instead of the default
     * body rotation.
     */
    @Override
    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // Client side: while attending and not talking, the body follows the synced yaw
                // set by tickAttending.
                if (isAttending() && !isTalking()) {
                    yBodyRot = getYRot();
                } else {
                    super.clientTick();
                }
            }
        };
    }

    public boolean isTalking() {
        return entityData.get(DATA_TALKING);
    }

    public void startTalking(ServerPlayer player) {
        talkTarget = player.getUUID();
        entityData.set(DATA_TALKING, true);
        setWorkAnim("");
        getNavigation().stop();
    }

    public void stopTalking() {
        talkTarget = null;
        entityData.set(DATA_TALKING, false);
    }

    @Nullable
    public Player talkTarget() {
        return talkTarget == null ? null : level().getPlayerByUUID(talkTarget);
    }

    /** Triggers a gesture animation; names not in {@link #GESTURES} are ignored. */
    public void gesture(String name) {
        // Only these names are registered as triggerable on the main controller, so any other name
        // is dropped.
        for (String g : GESTURES) {
            if (g.equals(name)) {
                triggerAnim("main", name);
                return;
            }
        }
    }

    /**
     * Holds a copy of the stack in the main hand for the given number of ticks and plays the
     * handover gesture.
     */
    public void presentItem(ItemStack stack, int ticks) {
        // The held stack is a copy, so the caller's stack is not shared with the NPC's hand.
        setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        presentTicks = ticks;
        gesture("handover");
    }

    /** The looped work animation; empty when there is none. */
    public String getWorkAnim() {
        return entityData.get(DATA_WORK);
    }

    public void setWorkAnim(String anim) {
        // Null is stored as empty, which means no work animation.
        entityData.set(DATA_WORK, anim == null ? "" : anim);
    }

    /** Names of the goals running right now, for debugging. */
    public String runningGoals() {
        return goalSelector.getAvailableGoals().stream()
            .filter(WrappedGoal::isRunning)
            .map(g -> g.getGoal().getClass().getSimpleName())
            .toList()
            .toString();
    }

    public void setHome(BlockPos home) {
        this.home = home.immutable();
    }

    /** The home position; defaults to where the NPC stands when none is set. */
    public BlockPos home() {
        // The first call fixes home at the current position, and from then on it is saved.
        if (home == null) {
            home = blockPosition();
        }
        return home;
    }

    /** Ground navigation using {@link NpcNodeEvaluator}, able to pass doors. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level) {
            @Override
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                nodeEvaluator = new NpcNodeEvaluator();
                nodeEvaluator.setCanPassDoors(true);
                return new PathFinder(nodeEvaluator, maxVisitedNodes);
            }
        };
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: floating, then the work routine, then looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new NpcRoutineGoal(this));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f, 1.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs on the server only.
        if (level().isClientSide) return;
        // Restore a zero movement speed and keep the follow range at least FOLLOW_RANGE.
        AttributeInstance speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // A speed of zero or below goes back to 0.42.
        if (speed != null && speed.getBaseValue() <= 0.0) speed.setBaseValue(0.42);
        AttributeInstance range = getAttribute(Attributes.FOLLOW_RANGE);
        if (range != null && range.getBaseValue() < FOLLOW_RANGE) range.setBaseValue(FOLLOW_RANGE);
        // The item is cleared on the tick the count reaches zero; a count of 0 or less never
        // clears it here.
        if (presentTicks > 0 && --presentTicks == 0) {
            setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        // Talking takes precedence: attendTicks don't count down while talking.
        if (isTalking()) {
            // Face the talk partner; stop talking once they are gone or too far away.
            Player target = talkTarget();
            // A partner who is gone or over 10 blocks away ends the talk, and the rest of the tick
            // is skipped.
            if (target == null || target.distanceTo(this) > 10.0) {
                stopTalking();
                return;
            }
            getNavigation().stop();
            getLookControl().setLookAt(target, 30.0f, 30.0f);
            // Turn the body toward them in limited steps per tick.
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            // The body turns at most 12 degrees per tick.
            float yaw = Mth.approachDegrees(getYRot(), wanted, 12.0f);
            setYRot(yaw);
            yBodyRot = yaw;
        } else if (attendTicks > 0) {
            tickAttending();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (home != null) tag.putLong("Home", home.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Home")) {
            home = BlockPos.of(tag.getLong("Home"));
        }
        // Talking, work and attending state don't survive a reload.
        entityData.set(DATA_TALKING, false);
        entityData.set(DATA_WORK, "");
        entityData.set(DATA_ATTENDING, false);
    }

    private static RawAnimation loop(String name) {
        // A name n maps to the animation "animation.npc." + n, looped.
        return LOOPS.computeIfAbsent(name, n -> RawAnimation.begin().thenLoop("animation.npc." + n));
    }

    /** Talking beats the work loop, which beats walking/idle. */
    private PlayState select(AnimationState<GuildNpcEntity> state) {
        if (isTalking()) return state.setAndContinue(ANIM_TALK);
        String work = getWorkAnim();
        if (!work.isEmpty()) return state.setAndContinue(loop(work));
        return state.setAndContinue(state.isMoving() ? ANIM_WALK : ANIM_IDLE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the transition time in ticks between animations on this controller.
        AnimationController<GuildNpcEntity> main = new AnimationController<>(this, "main", 5, this::select);
        main.setSoundKeyframeHandler(event -> event.getAnimatable().workSound(event.getKeyframeData().getSound()));
        main.setParticleKeyframeHandler(event -> event.getAnimatable().workParticle(event.getKeyframeData().getEffect()));
        for (String g : GESTURES) {
            // Gestures play once, then the controller returns to the select result.
            main.triggerableAnim(g, RawAnimation.begin().thenPlay("animation.npc." + g));
        }
        controllers.add(main);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
