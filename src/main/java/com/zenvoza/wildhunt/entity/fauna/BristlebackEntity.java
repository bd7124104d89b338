/*
 * Defines a heavy herd species on top of FaunaEntity, which supplies all the goals and animations.
 * The constructor picks the "bristleback" animation names, createAttributes supplies health, speed
 * and knockback resistance, and the overrides set the flee speed and pig sounds.
 */
package com.zenvoza.wildhunt.entity.fauna;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Boar analog: tanky, with some knockback resistance. */
public class BristlebackEntity extends FaunaEntity {

    public BristlebackEntity(EntityType<? extends Animal> type, Level level) {
        // Builds animation ids such as "animation.bristleback.walk", so the rig's clips must use
        // this prefix.
        super(type, level, "bristleback");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected double fleeSpeed() {
        // Used as the sprint multiplier by the flee and monster-avoid goals, giving about 0.27 ×
        // 1.7 ≈ 0.46.
        return 1.7;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Returns null on two calls in three, so the mob stays silent then.
        return this.random.nextInt(3) == 0 ? SoundEvents.PIG_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PIG_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PIG_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 0.6 and 0.75.
        return 0.6F + this.random.nextFloat() * 0.15F;
    }
}
