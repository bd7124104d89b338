/*
 * Defines a large, slow herd species on FaunaEntity with "moorhorn" animation names, high health
 * and knockback resistance near full. Its step height lets it walk up full-block ledges. It has a
 * modest flee multiplier, a wider herd range and cow sounds.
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

/** Aurochs/bison analog: big, slow, thick-skinned, calm unless spooked. */
public class MoorhornEntity extends FaunaEntity {

    public MoorhornEntity(EntityType<? extends Animal> type, Level level) {
        // Clip ids take the "animation.moorhorn." prefix, for example "animation.moorhorn.graze".
        super(type, level, "moorhorn");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance of 0.9 leaves only a tenth of normal knockback.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0)
                .add(Attributes.MOVEMENT_SPEED, 0.21)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.STEP_HEIGHT, 1.2);
    }

    @Override
    protected double fleeSpeed() {
        return 1.45; // sprinting a 0.21 walk — big but not fast
    }

    @Override
    protected double herdRange() {
        // HerdGoal stays idle while another moorhorn is within 14 blocks. Once following, it stops
        // at 8.4 blocks (0.6 × 14).
        return 14.0; // content further from its herd
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Plays on one call in four and returns null otherwise.
        return this.random.nextInt(4) == 0 ? SoundEvents.COW_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COW_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COW_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 0.45 and 0.55.
        return 0.45F + this.random.nextFloat() * 0.1F; // deep bellow
    }
}
