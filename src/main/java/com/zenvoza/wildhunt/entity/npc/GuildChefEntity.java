package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.block.MealStationBlock;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The chef NPC stands at a meal-station counter and opens its menu when right-clicked. He can't be
 * attacked, pushed, leashed, ridden or despawned; only damage that bypasses invulnerability (such as
 * {@code /kill}) hurts him.
 */
public class GuildChefEntity extends GuildNpcEntity {

    /**
     * Half-width of the station search box; the scan covers 9 x 4 x 9 blocks around his feet, and
     * a stored station stays valid within 5.0 blocks of its center.
     */
    private static final int COUNTER_REACH = 4;

    /** The meal-station block he works at; rescanned when missing or out of reach. */
    @Nullable
    private BlockPos counter;
    @Nullable
    private UUID hallId;

    public GuildChefEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 100.0)
            .add(Attributes.MOVEMENT_SPEED, 0.42)
            .add(Attributes.FOLLOW_RANGE, 48.0)
            // no being shoved around
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    public List<WorkSpot> workSpots() { return List.of(); }

    /** Sets which station he works at. */
    public void setCounter(@Nullable BlockPos counter) {
        // Stored as an immutable copy so a mutable position passed in can't move the counter
        // later.
        this.counter = counter == null ? null : counter.immutable();
    }

    @Nullable
    public UUID hallId() { return hallId; }
    public void setHallId(@Nullable UUID id) { this.hallId = id; }

    /**
     * The station he works at: the stored one if it is still a station within reach, otherwise the
     * nearest station found around him now. {@code null} when there is none.
     */
    @Nullable
    public BlockPos counter() {
        // The stored station is kept only while it is still a meal station and its center is
        // within COUNTER_REACH + 1 blocks; otherwise a rescan runs.
        if (counter != null && isStation(counter) && counter.closerToCenterThan(position(), COUNTER_REACH + 1.0)) {
            return counter;
        }
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos at = blockPosition();
        // The scan runs from one block below his feet to two above, so 324 positions per rescan.
        for (BlockPos p : BlockPos.betweenClosed(
            at.offset(-COUNTER_REACH, -1, -COUNTER_REACH), at.offset(COUNTER_REACH, 2, COUNTER_REACH)
        )) {
            if (!isStation(p)) continue;
            double d = p.distToCenterSqr(position());
            // Strict less-than, so on equal distances the first position in iteration order wins.
            if (d < bestD) {
                bestD = d;
                // betweenClosed reuses one mutable position, so the winner must be copied or it
                // would change on the next step.
                best = p.immutable();
            }
        }
        // The result is stored even when null, so a station that vanished is forgotten rather than
        // rechecked.
        counter = best;
        return best;
    }

    private boolean isStation(BlockPos pos) {
        return level().getBlockState(pos).getBlock() instanceof MealStationBlock;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (counter != null) tag.putLong("Counter", counter.asLong());
        if (hallId != null) tag.putUUID("Hall", hallId);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag clears the field, so a loaded chef never keeps a station from before the
        // load.
        counter = tag.contains("Counter") ? BlockPos.of(tag.getLong("Counter")) : null;
        hallId = tag.hasUUID("Hall") ? tag.getUUID("Hall") : null;
    }

    /**
     * Right-click with the main hand: he looks at the player and opens the meal-station menu at his
     * counter, or tells the player there is no counter.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so one right-click opens the menu once and not twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer hunter) {
            attend(hunter);
            BlockPos at = counter();
            if (at == null) {
                hunter.displayClientMessage(
                    Component.translatable("npc.wildhunt.chef.no_counter").withStyle(ChatFormatting.GRAY), true
                );
            } else {
                MealStationBlock.openMenu(hunter, at);
                playSound(SoundEvents.VILLAGER_WORK_BUTCHER, 0.5f, 1.1f);
            }
        }
        // The result reports success on both sides, including on the client where nothing above
        // ran.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public float getVoicePitch() {
        // Voice pitch falls between 0.9 and 0.95.
        return 0.9f + random.nextFloat() * 0.05f;
    }

    /** Only damage that bypasses invulnerability (such as {@code /kill}) hurts him. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // super.hurt is reached only for damage that bypasses invulnerability; anything else
        // returns false without effect.
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean attackable() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // A null sound means he has no ambient sound.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }
}
