/*
 * The guild smith, a persistent and invulnerable NPC. A main-hand click runs a staged story beat
 * or opens the smithy. Its synced outfit id is checked on every set, whether from code or from a
 * save, so a bad value becomes the default skin. Only sources that bypass invulnerability can hurt
 * it; pushing, leashing, riding, fire and despawning are all switched off.
 */
package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.smithy.SmithyService;
import com.zenvoza.wildhunt.story.StoryService;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;

/**
 * The guild smith: right-click runs any staged story beat, otherwise opens the smithy. Works the
 * forge between customers. Only damage that bypasses invulnerability hurts the smith.
 */
public class SmithyEntity extends GuildNpcEntity {
    /** Outfit id; "" = the default skin. */
    private static final EntityDataAccessor<String> DATA_OUTFIT =
            SynchedEntityData.defineId(SmithyEntity.class, EntityDataSerializers.STRING);

    public SmithyEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence stops despawning. The invulnerable flag works together with the damage
        // overrides below.
        this.setPersistenceRequired();
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Full knockback resistance means hits never move the smith. The 100 health only matters
        // for damage that bypasses invulnerability.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OUTFIT, "");
    }

    public String getOutfit() { return entityData.get(DATA_OUTFIT); }

    public void setOutfit(String outfit) {
        // Same id rule as the receptionist's outfits.
        entityData.set(DATA_OUTFIT, outfit != null && outfit.matches("[a-z0-9_]{1,32}") ? outfit : "");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The default outfit is not written, so a plain smith's save has no Outfit key.
        if (!getOutfit().isEmpty()) tag.putString("Outfit", getOutfit());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as the empty string, which setOutfit keeps as the default. Any saved
        // id goes through the same check again.
        setOutfit(tag.getString("Outfit"));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // One click, one answer: the off hand passes.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            attend(sp);
            // A staged story beat replaces the smithy screen.
            if (!StoryService.onTalk(sp, "smithy")) SmithyService.open(sp);
            // The greet animation and the anvil sound play whichever screen, story or smithy, was
            // opened.
            triggerAnim("main", "greet");
            this.playSound(SoundEvents.ANVIL_USE, 0.5F, 1.1F);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Forge and inspect at the anvil, grind at the grindstone, stoke the fire, quench in the cauldron. */
    @Override
    public List<WorkSpot> workSpots() {
        // The anvil serves two spots, forge and inspect. The campfire test accepts any
        // CampfireBlock, soul campfires included, while the cauldron must hold water.
        return List.of(
                new WorkSpot(s -> s.is(Blocks.ANVIL), "forge", 0, null, 3),
                new WorkSpot(s -> s.is(Blocks.GRINDSTONE), "grind", 0, null, 2),
                new WorkSpot(s -> s.getBlock() instanceof CampfireBlock, "stoke", 0, null, 1),
                new WorkSpot(s -> s.is(Blocks.WATER_CAULDRON), "quench", 0, null, 1),
                new WorkSpot(s -> s.is(Blocks.ANVIL), "inspect", 0, null, 1));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Both tests must pass: without the bypass tag this returns false before super.hurt runs,
        // so even a player's hit does nothing.
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
    }

    /**
     * Uses the same rule as hurt, so any check that asks isInvulnerableTo gets the same answer.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY); }
    @Override public boolean attackable() { return false; }
    @Override public boolean fireImmune() { return true; }
    @Override public boolean canBeLeashed() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * Left empty so the smith pushes nothing; with isPushable false, nothing pushes it either.
     */
    @Override protected void doPush(Entity entity) { }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
}
