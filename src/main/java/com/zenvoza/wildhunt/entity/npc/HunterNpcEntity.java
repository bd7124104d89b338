/*
 * Implements a hired companion mob that follows one owning player, fights the monster of that
 * player's active hunt, and periodically heals the owner. Server tick logic and two custom goals
 * drive its behaviour. CombatGoal outranks FollowGoal and both claim movement, so fighting takes
 * over whenever quarry() finds a live target within 48 blocks. The owner UUID exists only on the
 * server and in saved data, while kind and pose are synced so clients can pick the texture and the
 * aim loop. Attack and heal moments reach clients as triggered animations on the "main"
 * controller.
 */
package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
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
 * The hired hunter. Animated through GeckoLib, it follows its owner, fights the
 * quarry of the owner's active hunt with combat AI driven by its weapon class,
 * and heals the owner on a long cooldown.
 */
public class HunterNpcEntity extends PathfinderMob implements GeoEntity {
    /**
     * Each kind pairs a texture and translation id with the integer kept in synced data and in
     * saves.
     */
    public enum Kind {
        ROOK("rook", 0), BRANN("brann", 1), ILSE("ilse", 2);

        public final String id;
        public final int index;

        Kind(String id, int index) {
            this.id = id;
            this.index = index;
        }

        /**
         * Maps the stored integer back to a kind, and any value other than 1 or 2, such as 0 or 7,
         * yields ROOK.
         */
        public static Kind byIndex(int index) {
            return index == 1 ? BRANN : index == 2 ? ILSE : ROOK;
        }
    }

    /**
     * Synced so that clients know the kind, which the model uses to build the texture path.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(HunterNpcEntity.class, EntityDataSerializers.INT);
    /** Synced pose: "aim" while a gun is trained, "" otherwise — read by the animation controller. */
    private static final EntityDataAccessor<String> DATA_POSE =
            SynchedEntityData.defineId(HunterNpcEntity.class, EntityDataSerializers.STRING);

    public static final int HIRE_COST = 10;
    public static final int RESPAWN_TICKS = 800;

    /**
     * Per-entity GeckoLib animation state, handed back to GeckoLib through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set by hire or loaded from a save, and until then ownerPlayer and quarry return null.
     */
    @Nullable private UUID owner;
    /**
     * Ticks left before the next heal, counted down once per server tick and stopping at zero.
     */
    private int healCooldown;

    public HunterNpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence keeps the world from despawning the hunter.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Kind starts as 0, which byIndex reads as ROOK, until hire or loading sets it.
        builder.define(DATA_KIND, 0);
        builder.define(DATA_POSE, "");
    }

    public Kind kind() {
        return Kind.byIndex(entityData.get(DATA_KIND));
    }

    public String pose() {
        return entityData.get(DATA_POSE);
    }

    private void setPose(String pose) {
        entityData.set(DATA_POSE, pose);
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /** Binds the hunter to its owner and sets kind, nameplate and weapon. */
    public void hire(ServerPlayer player, Kind kind) {
        // Tick, quarry and both goals find the owner through this UUID on every call via
        // ownerPlayer.
        this.owner = player.getUUID();
        entityData.set(DATA_KIND, kind.index);
        setCustomName(Component.translatable("entity.wildhunt.hunter." + kind.id));
        setCustomNameVisible(true);
        // Each kind gets a fixed weapon, and CombatGoal picks its fighting style from the same
        // kind.
        ItemStack weapon = switch (kind) {
            case ROOK -> new ItemStack(ModItems.DUAL_BLADES_STEEL.get());
            case BRANN -> new ItemStack(ModItems.GREAT_SWORD_STEEL.get());
            case ILSE -> new ItemStack(ModItems.HEAVY_BOWGUN_STEEL.get());
        };
        setItemInHand(InteractionHand.MAIN_HAND, weapon);
        // A zero drop chance keeps the issued weapon from dropping when the hunter dies.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);
    }

    @Nullable
    public ServerPlayer ownerPlayer() {
        // Looks the UUID up in the online player list on each call, and returns null on the
        // client, with no owner, or when the owner is offline.
        return owner != null && level() instanceof ServerLevel t
                ? t.getServer().getPlayerList().getPlayer(owner) : null;
    }

    /** The current quarry, if a hunt is actively running and its monster is near. */
    @Nullable
    public LivingEntity quarry() {
        // Follows owner, then hunt state, then monster id, then loaded entity, and any missing
        // link gives null.
        ServerPlayer player = ownerPlayer();
        if (player == null || !(level() instanceof ServerLevel t)) return null;
        HuntState state = HuntService.state(player);
        // A hunt that is concluding counts as having no quarry, so combat stops as the hunt wraps
        // up.
        if (!state.hasActiveHunt() || state.isConcluding() || state.getMonsterId() == null) return null;
        if (!(t.getEntity(state.getMonsterId()) instanceof LivingEntity living)) return null;
        // A monster 48 or more blocks away counts as absent, which ends CombatGoal and lets
        // FollowGoal take over.
        if (!living.isAlive() || living.distanceTo(this) >= 48) return null;
        return living;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Combat at 1 and following at 2 both claim MOVE, so following is
        // suspended while a quarry exists.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CombatGoal());
        goalSelector.addGoal(2, new FollowGoal());
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // Owner lookup, healing and despawning run only on the server.
        if (level().isClientSide()) return;

        if (healCooldown > 0) healCooldown--;

        ServerPlayer player = ownerPlayer();
        // The offline check removes the hunter no earlier than tick 200, then retries every 200
        // ticks while the owner stays away.
        if (player == null) {
            // No owner online: after a short grace period, remove this hunter.
            if (tickCount > 100 && tickCount % 200 == 0) discard();
            return;
        }

        // Long-cooldown healing: when the owner is close and below 45% health, heal them.
        if (healCooldown == 0 && player.getHealth() < player.getMaxHealth() * 0.45f
                && player.distanceTo(this) < 6 && player.isAlive()) {
            // For example, an owner with 20 max health qualifies below 9 health, such as 8.5,
            // within 6 blocks. The 1200-tick cooldown is one minute at 20 ticks per second.
            healCooldown = 1200;
            player.heal(8.0f);
            // Plays the one-shot heal animation registered on the main controller.
            triggerAnim("main", "heal");
            if (level() instanceof ServerLevel t) {
                t.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.2, player.getZ(),
                        6, 0.4, 0.4, 0.4, 0.05);
                t.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0, player.getZ(),
                        8, 0.4, 0.4, 0.4, 0.05);
            }
            level().playSound(null, blockPosition(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 0.8f, 1.3f);
            player.displayClientMessage(Component.translatable("entity.wildhunt.hunter.healed", getDisplayName())
                    .withStyle(ChatFormatting.GREEN), true);
        }
    }

    /** Land a hit on the target: damage, invulnerability frames reset, knockback. */
    private void strike(LivingEntity target, float damage, double knockback) {
        // Follow-up effects run only when hurt reports that the damage was applied.
        if (target.hurt(damageSources().mobAttack(this), damage)) {
            // Clearing the invulnerability frames lets the next swing or shot land even inside the
            // usual immunity window after a hit.
            target.invulnerableTime = 0;
            if (knockback > 0) {
                Vec3 push = target.position().subtract(position()).normalize();
                // knockback pushes opposite the given direction, so passing the negated
                // hunter-to-target vector shoves the target away from the hunter.
                target.knockback(knockback, -push.x, -push.z);
            }
            Vec3 hit = target.getBoundingBox().getCenter();
            if (level() instanceof ServerLevel t) {
                t.sendParticles(ParticleTypes.SWEEP_ATTACK, hit.x, hit.y, hit.z, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Turns yaw, body and head together toward the target by at most degreesPerTick per call.
     */
    private void face(LivingEntity target, float degreesPerTick) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        // atan2 gives the world angle measured from +x, and subtracting 90 converts it to entity
        // yaw. For example, a target straight along +z gives 90 - 90 = 0.
        float wanted = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float yaw = Mth.approachDegrees(getYRot(), wanted, degreesPerTick);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        // Also hands the target to the look control with 30-degree limits, so the head keeps
        // tracking it.
        getLookControl().setLookAt(target, 30.0f, 30.0f);
    }

    /** Stay close to the owner when not fighting; warp along when the owner runs far. */
    private class FollowGoal extends Goal {
        FollowGoal() {
            // Claims only MOVE, so the look goals can still run while the hunter is following.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            ServerPlayer player = ownerPlayer();
            // Requires the same level object, so an owner in another dimension is neither followed
            // nor warped to.
            return player != null && player.level() == HunterNpcEntity.this.level()
                    && distanceTo(player) > 4.0;
        }

        @Override
        public boolean canContinueToUse() {
            // Following starts beyond 4 blocks but continues until within 2.5, so the hunter does
            // not stop and restart around a single boundary.
            ServerPlayer player = ownerPlayer();
            return player != null && player.level() == HunterNpcEntity.this.level()
                    && distanceTo(player) > 2.5;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            ServerPlayer player = ownerPlayer();
            if (player == null) return;
            // Beyond 30 blocks the hunter warps 2 blocks behind where the owner is looking, at the
            // owner's height, and drops its path.
            if (distanceTo(player) > 30.0) {
                Vec3 at = player.position().add(player.getLookAngle().scale(-2.0));
                teleportTo(at.x, player.getY(), at.z);
                getNavigation().stop();
                return;
            }
            // Repaths every 10 ticks instead of every tick, and speeds up to 1.25 when farther
            // than 12 blocks.
            if (tickCount % 10 == 0) {
                getNavigation().moveTo(player, distanceTo(player) > 12.0 ? 1.25 : 1.0);
            }
        }

        @Override
        public void stop() {
            // Clearing the path makes the hunter halt once it is close enough.
            getNavigation().stop();
        }
    }

    /** The fight: movement, spacing and attacks per weapon class. */
    private class CombatGoal extends Goal {
        /**
         * Fight state shared by the three weapon routines. tick throttles repathing, hits counts
         * Rook's combo, cooldown gates attacks and times Brann's windup, retreat times back-offs
         * and Ilse's reload, and shots counts bowgun shots.
         */
        private int tick;
        private int hits;
        private int cooldown;
        private int retreat;
        private int shots;

        CombatGoal() {
            // Claiming MOVE and LOOK pre-empts FollowGoal and the look goals during a fight.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // quarry() is re-evaluated on each call, so the goal ends once the hunt concludes or
            // the monster dies or moves out of range.
            return quarry() != null;
        }

        @Override
        public boolean canContinueToUse() {
            return quarry() != null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // All counters reset at each new fight, so a half-finished combo or reload is not
            // carried over.
            tick = 0;
            hits = 0;
            cooldown = 0;
            retreat = 0;
            shots = 0;
        }

        @Override
        public void stop() {
            // Clearing the synced pose returns the animation from the aim loop to walk or idle.
            setPose("");
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = quarry();
            if (target == null) return;
            tick++;
            // Cooldown drops before the weapon routine runs, so a value set to 24 is first seen as
            // 23 on the next tick.
            if (cooldown > 0) cooldown--;
            AABB box = target.getBoundingBox();
            // Distance is measured to the nearest point of the target's box, so large monsters are
            // engaged from their surface rather than their centre.
            double dist = Math.sqrt(box.distanceToSqr(position()));

            switch (kind()) {
                case ROOK -> dualBlades(target, dist);
                case BRANN -> greatSword(target, dist);
                case ILSE -> bowgun(target, dist);
            }
        }

        private void moveTo(LivingEntity target, double speed) {
            // Repaths only every 8 goal ticks and lets navigation follow the last path in between.
            if (tick % 8 == 0) getNavigation().moveTo(target, speed);
        }

        private void backOff(LivingEntity target, double speed) {
            Vec3 away = position().subtract(target.position());
            // The goal point lies 6 blocks further out on the horizontal line from target to
            // hunter, at the hunter's own height.
            Vec3 flat = new Vec3(away.x, 0, away.z).normalize().scale(6.0);
            Vec3 to = position().add(flat);
            if (tick % 8 == 0) getNavigation().moveTo(to.x, to.y, to.z, speed);
        }

        /** Rook: a combo of four sweeps, then a leap back and a short retreat. */
        private void dualBlades(LivingEntity target, double dist) {
            if (retreat > 0) {
                retreat--;
                backOff(target, 1.2);
                setPose("");
                return;
            }
            if (dist > 2.6) {
                moveTo(target, 1.2);
                setPose("");
                return;
            }
            getNavigation().stop();
            face(target, 20.0f);
            if (cooldown == 0) {
                triggerAnim("main", "slash");
                strike(target, 5.0f, 0.0);
                level().playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP,
                        SoundSource.NEUTRAL, 0.5f, 1.5f);
                // With a 10-tick gap, slashes land 10 ticks apart, so a four-hit combo spans 30
                // ticks from first to last while the target stays in reach.
                cooldown = 10;
                hits++;
                if (hits >= 4) {
                    hits = 0;
                    // After the fourth slash the hunter hops back with an upward 0.35 push and
                    // spends 34 ticks backing away. hasImpulse flags the velocity change.
                    retreat = 34;
                    Vec3 away = position().subtract(target.position()).normalize();
                    setDeltaMovement(away.x * 0.55, 0.35, away.z * 0.55);
                    hasImpulse = true;
                }
            }
        }

        /** Brann: an overhead windup, a heavy slam if the target is still in reach, then a retreat. */
        private void greatSword(LivingEntity target, double dist) {
            if (retreat > 0) {
                retreat--;
                backOff(target, 0.9);
                setPose("");
                return;
            }
            // Cooldown between 1 and 24 means an overhead is under way, because only the overhead
            // below sets cooldown to 24.
            if (cooldown > 0 && cooldown <= 24) {
                // Stand still and track the target during the windup.
                getNavigation().stop();
                face(target, 12.0f);
                // The slam lands when cooldown reaches 10, which is 14 ticks after the overhead
                // starts, and only if the target is then within 4.5 blocks. Otherwise the swing
                // deals nothing.
                if (cooldown == 10 && dist < 4.5) {
                    strike(target, 22.0f, 0.8);
                    level().playSound(null, blockPosition(), SoundEvents.PLAYER_ATTACK_STRONG,
                            SoundSource.NEUTRAL, 0.9f, 0.7f);
                }
                // This is set one tick before cooldown reaches 0, so the next tick enters the
                // retreat branch instead of starting another overhead.
                if (cooldown == 1) retreat = 40; // recovery after the slam
                return;
            }
            // The approach range of 3.4 is shorter than the 4.5 slam reach, which leaves a margin
            // if the target drifts during the windup.
            if (dist > 3.4) {
                moveTo(target, 1.0);
                return;
            }
            getNavigation().stop();
            face(target, 15.0f);
            if (cooldown == 0) {
                triggerAnim("main", "overhead");
                // Starts the windup, and no damage is dealt on this tick.
                cooldown = 24;
            }
        }

        /** Ilse: keep 9 to 17 blocks away and fire; reload after six shots. */
        private void bowgun(LivingEntity target, double dist) {
            if (retreat > 0) {
                // Reload: hold aim on the target without moving.
                retreat--;
                setPose("aim");
                face(target, 20.0f);
                // shots resets only when the 60-tick reload finishes.
                if (retreat == 0) shots = 0;
                return;
            }
            // When too close, the hunter backs off without aiming until it is at least 9 blocks
            // away.
            if (dist < 9) {
                backOff(target, 1.0);
                setPose("");
                return;
            }
            if (dist > 17) {
                moveTo(target, 1.0);
                setPose("");
                return;
            }
            getNavigation().stop();
            face(target, 25.0f);
            setPose("aim");
            // Fires only with line of sight, and otherwise keeps aiming and waits.
            if (cooldown == 0 && hasLineOfSight(target)) {
                triggerAnim("main", "fire");
                // The shot is an instant strike with no projectile, so its damage applies on the
                // firing tick.
                strike(target, 6.0f, 0.0);
                level().playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                        SoundSource.NEUTRAL, 0.35f, 1.9f);
                if (level() instanceof ServerLevel t) {
                    // Smoke appears 0.8 blocks ahead of the eyes along the look direction.
                    Vec3 muzzle = getEyePosition().add(getLookAngle().scale(0.8));
                    t.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 4, 0.1, 0.1, 0.1, 0.02);
                }
                cooldown = 24;
                shots++;
                // Six shots fire 24 ticks apart, followed by a 60-tick reload during which the
                // hunter keeps aiming.
                if (shots >= 6) retreat = 60;
            }
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Hunters take no fall damage.
        return source.is(DamageTypeTags.IS_FALL) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Players cannot damage hunters; all other damage applies normally.
        if (source.getEntity() instanceof Player) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // The owner is told about the death only if they are online when it happens.
        super.die(source);
        ServerPlayer player = ownerPlayer();
        if (player != null) {
            player.sendSystemMessage(Component.translatable("entity.wildhunt.hunter.down", getDisplayName())
                    .withStyle(ChatFormatting.RED));
            // Reports the fallen follower's kind to the hunt service.
            HuntService.onFollowerDown(player, kind());
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        // Dying drops no loot-table items.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Distance never causes despawning, which fits the persistence set in the constructor.
        return false;
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        // Hunters never mount vehicles.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Owner is written only when set, so an unhired hunter saves just its kind.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Kind", kind().index);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // A save without Kind reads 0, which gives ROOK.
        entityData.set(DATA_KIND, tag.getInt("Kind"));
    }

    // ---- geckolib ----------------------------------------------------------

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("animation.npc.idle");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("animation.npc.walk");
    private static final RawAnimation ANIM_AIM = RawAnimation.begin().thenLoop("animation.npc.aim");

    private PlayState select(AnimationState<HunterNpcEntity> state) {
        // The synced aim pose overrides movement, and otherwise movement picks between the walk
        // and idle loops.
        if ("aim".equals(pose())) return state.setAndContinue(ANIM_AIM);
        return state.setAndContinue(state.isMoving() ? ANIM_WALK : ANIM_IDLE);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 4 is the transition length in ticks between loops. Every triggerAnim call must name this
        // "main" controller.
        AnimationController<HunterNpcEntity> main =
                new AnimationController<>(this, "main", 4, this::select);
        // Registers each one-shot animation under the name triggerAnim uses, playing
        // animation.npc.<name> once.
        for (String g : new String[]{"slash", "overhead", "fire", "heal", "cheer", "greet"}) {
            main.triggerableAnim(g, RawAnimation.begin().thenPlay("animation.npc." + g));
        }
        controllers.add(main);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
