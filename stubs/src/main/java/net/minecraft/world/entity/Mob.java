// Stand-in for Minecraft 1.21.1: Mob: goal and target selectors, navigation, move/look/jump controls, target (through LivingChangeTargetEvent), persistence, equipment saving and dropping.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    private final BodyRotationControl bodyRotationControl;
    protected PathNavigation navigation;
    protected int xpReward;
    protected int ambientSoundTime;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = createBodyControl();
        this.navigation = createNavigation(level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    protected BodyRotationControl createBodyControl() { return new BodyRotationControl(this); }

    public PathNavigation getNavigation() { return navigation; }

    public LookControl getLookControl() { return lookControl; }

    public MoveControl getMoveControl() { return moveControl; }

    public JumpControl getJumpControl() { return jumpControl; }

    public void removeAllGoals(java.util.function.Predicate<Goal> filter) { goalSelector.removeAllGoals(filter); }

    // ---- pathfinding costs ----

    public float getPathfindingMalus(PathType type) {
        Float m = pathfindingMalus.get(type);
        return m != null ? m : type.getMalus();
    }

    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    // ---- target ----

    @Nullable
    public LivingEntity getTarget() { return target; }

    /** Sets the attack target (null to clear) as LivingChangeTargetEvent allows: cancelled keeps the old one, listeners may swap it. */
    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    @Override
    public boolean canAttack(LivingEntity target) { return super.canAttack(target); }

    /** A melee hit with the attack damage and knockback attributes. */
    public boolean doHurtTarget(Entity target) {
        // Damage here is only the attribute value, unlike Minecraft's Mob, which also applies
        // enchantment damage modifiers and the enchantments' post-attack effects.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().mobAttack(this);
        float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
        boolean hit = target.hurt(source, damage);
        if (hit) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    // ---- persistence and despawning ----

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }

    public boolean requiresCustomPersistence() { return isPassenger(); }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    protected boolean shouldDespawnInPeaceful() { return false; }

    /** Peaceful and far-away despawning. */
    @Override
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) {
            discard();
            return;
        }
        if (isPersistenceRequired() || requiresCustomPersistence()) return;
        Player nearest = level().getNearestPlayer(this, -1.0);
        if (nearest == null) return;
        double d = nearest.distanceToSqr(this);
        // Only the fixed 128-block check is done here, unlike Minecraft's Mob, which takes the
        // distances from the mob category and also despawns mobs that stay idle beyond the
        // no-despawn distance at random.
        if (d > 128.0 * 128.0 && removeWhenFarAway(d)) discard();
    }

    // ---- flags ----

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    @Override
    public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public boolean canBeLeashed() { return true; }

    public int getMaxHeadXRot() { return 40; }

    public int getMaxHeadYRot() { return 75; }

    public int getHeadRotSpeed() { return 10; }

    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    protected float getEquipmentDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    /** Each worn or held stack drops by its slot's chance (a chance above 1 always drops, the others only after a player's hit). */
    @Override
    protected void dropCustomDeathLoot(DamageSource source) {
        super.dropCustomDeathLoot(source);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            boolean always = chance > 1.0F;
            // Minecraft also skips stacks whose enchantments prevent equipment drops, and it gives
            // a dropped damageable stack random wear unless its chance is above 1; this stub does
            // neither.
            if (stack.isEmpty() || !(always || lastHurtByPlayer != null) || random.nextFloat() >= chance) continue;
            spawnAtLocation(stack);
            setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.zza = speed;
    }

    public void setZza(float zza) { this.zza = zza; }

    // ---- interaction ----

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        // This goes straight to mobInteract, unlike Minecraft's Mob, which first handles leads,
        // name tags and spawn eggs.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }

    public int getAmbientSoundInterval() { return 80; }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount % 5 == 0) updateControlFlags();
    }

    /** A mob steered by a rider gives its move, jump and look to the rider. */
    protected void updateControlFlags() {
        // Minecraft frees these flags only for a Mob rider, and it also drops JUMP while the mob
        // rides a boat. Here a Player rider counts too, and boats make no difference.
        boolean ridden = getControllingPassenger() instanceof Mob || getControllingPassenger() instanceof Player;
        goalSelector.setControlFlag(Goal.Flag.MOVE, !ridden);
        goalSelector.setControlFlag(Goal.Flag.JUMP, !ridden);
        goalSelector.setControlFlag(Goal.Flag.LOOK, !ridden);
    }

    @Override
    public void aiStep() {
        if (noAi) return;
        super.aiStep();
    }

    @Override
    protected final void serverAiStep() {
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {}

    @Override
    protected void tickHeadTurn() { bodyRotationControl.clientTick(); }

    // ---- NBT ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
        // Gear is written as one Equipment list of slot entries, unlike Minecraft's ArmorItems and
        // HandItems lists and their drop-chance lists, so Minecraft's own saved gear is not read
        // back by this stub.
        ListTag gear = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            CompoundTag st = new CompoundTag();
            if (!stack.isEmpty()) st.put("item", stack.save(registryAccess()));
            st.putString("slot", slot.getName());
            st.putFloat("drop_chance", getEquipmentDropChance(slot));
            gear.add(st);
        }
        tag.put("Equipment", gear);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
        ListTag gear = tag.getList("Equipment", Tag.TAG_COMPOUND);
        for (int i = 0; i < gear.size(); i++) {
            CompoundTag st = gear.getCompound(i);
            EquipmentSlot slot = EquipmentSlot.byName(st.getString("slot"));
            ItemStack stack = st.contains("item") ? ItemStack.parse(registryAccess(), st.get("item")).orElse(ItemStack.EMPTY) : ItemStack.EMPTY;
            setItemSlot(slot, stack);
            dropChances.put(slot, st.getFloat("drop_chance"));
        }
    }
}
