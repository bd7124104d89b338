package com.zenvoza.wildhunt.entity.fauna;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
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
 * Base for wild herd animals.
 * Unlike a vanilla tempt-able farm animal these roam the open world: they graze in place,
 * drift toward the nearest herd member when calm, and bolt when spooked. Species differ in
 * size, speed, and how skittish they are (see subclasses).
 *
 * The GeckoLib rig plays idle / walk / run (flee) / graze(feed), chosen from entity state
 * (movement, a synced "fleeing" flag, and a server-chosen graze).
 */
public abstract class FaunaEntity extends Animal implements GeoEntity {

    /**
     * Synced so the client-side animation controller sees the state the server goals set.
     */
    private static final EntityDataAccessor<Boolean> DATA_GRAZING =
            SynchedEntityData.defineId(FaunaEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FLEEING =
            SynchedEntityData.defineId(FaunaEntity.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private final RawAnimation animIdle, animWalk, animRun, animGraze;

    /**
     * The rig name builds the animation keys, e.g. "duskhare" gives "animation.duskhare.walk".
     * These must exist in the GeckoLib animation file.
     */
    protected FaunaEntity(EntityType<? extends Animal> type, Level level, String rig) {
        super(type, level);
        this.animIdle = RawAnimation.begin().thenLoop("animation." + rig + ".idle");
        this.animWalk = RawAnimation.begin().thenLoop("animation." + rig + ".walk");
        this.animRun = RawAnimation.begin().thenLoop("animation." + rig + ".run");
        this.animGraze = RawAnimation.begin().thenLoop("animation." + rig + ".graze");
    }

    // ---- species tuning ----
    /** Movement speed multiplier when fleeing. */
    protected double fleeSpeed() { return 1.6; }
    /** Whether the species bolts from nearby players too (not just monsters). */
    protected boolean skittish() { return false; }
    /** How close a herd mate must be before it stops following. */
    protected double herdRange() { return 10.0; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both flags start false, so a fresh entity plays idle or walk.
        builder.define(DATA_GRAZING, false);
        builder.define(DATA_FLEEING, false);
    }

    public boolean isGrazing() { return this.entityData.get(DATA_GRAZING); }
    public void setGrazing(boolean grazing) { this.entityData.set(DATA_GRAZING, grazing); }
    public boolean isFleeing() { return this.entityData.get(DATA_FLEEING); }
    public void setFleeing(boolean fleeing) { this.entityData.set(DATA_FLEEING, fleeing); }

    /**
     * Runs from the Mob constructor before subclass fields are initialised, so fleeSpeed, skittish
     * and herdRange overrides must return constants, not fields.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Panic when actually hurt, sprint.
        this.goalSelector.addGoal(1, new FleeGoal(this, fleeSpeed()));
        // Bolt from monsters always; from players if this species is skittish.
        this.goalSelector.addGoal(2, new AvoidMonsterGoal(this, 16.0F, 1.2, fleeSpeed()));
        // Checked only at registration, so changing skittish later has no effect on an existing
        // entity.
        if (skittish()) {
            this.goalSelector.addGoal(3, new AvoidHunterGoal(this, 6.0F, 1.3, fleeSpeed()));
        }
        // Graze in place now and then.
        this.goalSelector.addGoal(4, new GrazeGoal(this));
        // Follow the nearest other member of the same species (forming/joining a herd).
        this.goalSelector.addGoal(5, new HerdGoal(this, herdRange()));
        // Wander, avoiding water.
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /** PanicGoal + fleeing flag. */
    private static final class FleeGoal extends PanicGoal {
        private final FaunaEntity fauna;
        /**
         * Raising the flag in start and clearing it in stop lets the run animation play and keeps
         * GrazeGoal and HerdGoal from starting mid-flight.
         */
        FleeGoal(FaunaEntity mob, double speed) { super(mob, speed); this.fauna = mob; }
        @Override public void start() { super.start(); fauna.setFleeing(true); }
        @Override public void stop() { super.stop(); fauna.setFleeing(false); }
    }

    /** Run from hostile mobs. */
    private static final class AvoidMonsterGoal extends AvoidEntityGoal<LivingEntity> {
        private final FaunaEntity fauna;
        AvoidMonsterGoal(FaunaEntity mob, float dist, double walk, double sprint) {
            // Enemy marks hostile mobs. Within 16 blocks it moves off at 1.2, switching to the
            // sprint speed once the threat is within 7 blocks.
            super(mob, LivingEntity.class, dist, walk, sprint, e -> e instanceof Enemy);
            this.fauna = mob;
        }
        @Override public void start() { super.start(); fauna.setFleeing(true); }
        @Override public void stop() { super.stop(); fauna.setFleeing(false); }
    }

    /** Skittish species also bolt from nearby players unless they sneak, spectate or are in creative. */
    private static final class AvoidHunterGoal extends AvoidEntityGoal<Player> {
        private final FaunaEntity fauna;
        AvoidHunterGoal(FaunaEntity mob, float dist, double walk, double sprint) {
            // Crouching, spectating and creative players are ignored, so a sneaking player can
            // approach.
            super(mob, Player.class, dist, walk, sprint, p -> !p.isCrouching() && !p.isSpectator() && !(p instanceof Player player && player.isCreative()));
            this.fauna = mob;
        }
        @Override public void start() { super.start(); fauna.setFleeing(true); }
        @Override public void stop() { super.stop(); fauna.setFleeing(false); }
    }

    /** Occasionally stand and graze in place. */
    private static final class GrazeGoal extends Goal {
        private final FaunaEntity fauna;
        private int ticks;
        /**
         * Claiming MOVE and LOOK keeps strolling, herding and look goals from running while it
         * grazes.
         */
        GrazeGoal(FaunaEntity mob) { this.fauna = mob; this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Rare + only while calm and on the ground.
            return fauna.onGround() && !fauna.isFleeing()
                    && fauna.getRandom().nextInt(reducedTickDelay(160)) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Also ends grazing as soon as a mob has hurt it, complementing the flag reset in
            // hurt.
            return ticks > 0 && !fauna.isFleeing() && fauna.getLastHurtByMob() == null;
        }

        @Override
        public void start() {
            // Gives 60 to 139 countdown steps.
            ticks = 60 + fauna.getRandom().nextInt(80); // 3–7 s
            // Stopping navigation makes it stand still instead of finishing a stroll path.
            fauna.getNavigation().stop();
            fauna.setGrazing(true);
        }

        @Override
        public void tick() { ticks--; }

        /**
         * stop also runs when a higher-priority goal takes over, so the flag never stays set.
         */
        @Override
        public void stop() { fauna.setGrazing(false); }
    }

    /** Drift toward the nearest same-species animal when it's beyond herd range. */
    private static final class HerdGoal extends Goal {
        private final FaunaEntity fauna;
        private final double range;
        @Nullable private FaunaEntity mate;

        HerdGoal(FaunaEntity mob, double range) {
            this.fauna = mob;
            this.range = range;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // The cheap flag and random checks come first so the area scan runs only occasionally.
            if (fauna.isFleeing() || fauna.getRandom().nextInt(reducedTickDelay(60)) != 0) return false;
            // Filtering by the runtime class keeps herds within one species. Animals farther than
            // 28 blocks on any axis are never found.
            List<? extends FaunaEntity> herd = fauna.level().getEntitiesOfClass(
                    fauna.getClass(),
                    fauna.getBoundingBox().inflate(28.0),
                    e -> e != fauna);
            FaunaEntity nearest = null;
            double best = Double.MAX_VALUE;
            for (FaunaEntity e : herd) {
                double d = e.distanceToSqr(fauna);
                if (d < best) { best = d; nearest = e; }
            }
            // Squared distances avoid a square root, e.g. range 10 compares against 100. If the
            // nearest mate is already within range, it does not follow.
            if (nearest == null || best < range * range) return false; // already herded (or alone)
            mate = nearest;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // It stops at 0.6 × range, e.g. 6 blocks for range 10, closer than the start
            // threshold, so it does not immediately restart. It also stops when the path ends or
            // fails.
            return mate != null && mate.isAlive() && !fauna.isFleeing()
                    && fauna.distanceToSqr(mate) > (range * 0.6) * (range * 0.6)
                    && !fauna.getNavigation().isDone();
        }

        @Override
        public void start() {
            // The path targets the mate once at start and is not re-aimed while walking.
            if (mate != null) fauna.getNavigation().moveTo(mate, 0.9);
        }

        @Override
        public void stop() { mate = null; fauna.getNavigation().stop(); }
    }

    // ---- wild-animal defaults ----
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob mate) { return null; }
    /**
     * Not food means no tempting or breeding by item. Never despawning keeps herds in place once
     * spawned.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Override public boolean removeWhenFarAway(double distance) { return false; }

    /** Getting hurt clears the grazing flag. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean result = super.hurt(source, amount);
        // Only accepted damage clears grazing, and only on the server, since synced data flows
        // from server to client.
        if (result && !this.level().isClientSide) {
            this.setGrazing(false);
        }
        return result;
    }

    /** Top land position at x/z, or null if it is at or below sea level. */
    @Nullable
    public static Vec3 standingSpot(ServerLevel level, int x, int z, int seaLevel) {
        // The heightmap ignores leaves, so under trees this is the ground. Its Y is the first free
        // block above the surface, which is the height to stand at.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        // Callers must handle null, returned for any column whose surface is at or below seaLevel.
        if (top.getY() <= seaLevel) return null;
        return new Vec3(x + 0.5, top.getY(), z + 0.5);
    }

    // ---- GeckoLib: idle / walk / run(flee) / graze(feed) ----
    private PlayState select(final AnimationState<FaunaEntity> state) {
        // Run needs both fleeing and movement. A fleeing animal that has stopped falls through to
        // graze, walk or idle.
        if (isFleeing() && state.isMoving()) {
            return state.setAndContinue(animRun);
        }
        if (isGrazing()) {
            return state.setAndContinue(animGraze);
        }
        return state.setAndContinue(state.isMoving() ? animWalk : animIdle);
    }

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        // transitionLength blends walk<->run<->idle<->graze cycles instead of snapping.
        controllers.add(new AnimationController<>(this, "main", 6, this::select));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public int getMaxHeadYRot() {
        // Limits head yaw to 50 degrees from the body when looking at players.
        return 50;
    }
}
