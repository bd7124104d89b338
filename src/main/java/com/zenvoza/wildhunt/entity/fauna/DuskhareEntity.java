/*
 * Defines a small, fast herd species on FaunaEntity with "duskhare" animation names, low health
 * and high base speed. It has the fastest flee multiplier and a tighter herd range, and it is
 * skittish, so FaunaEntity also registers the player-avoid goal; rabbit sounds complete it.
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

/** Rabbit analog: small herd prey, fast + nervous (skittish), keeps close to its herd. */
public class DuskhareEntity extends FaunaEntity {

    public DuskhareEntity(EntityType<? extends Animal> type, Level level) {
        // Animation ids become "animation.duskhare.idle" and the like.
        super(type, level, "duskhare");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34);
    }

    @Override
    protected double fleeSpeed() {
        // Sprint speed while fleeing works out to about 0.34 × 1.9 ≈ 0.65.
        return 1.9;
    }

    @Override
    protected boolean skittish() {
        // Makes registerGoals add the goal that flees players within 6 blocks who are not
        // crouching, spectating or in creative.
        return true;
    }

    @Override
    protected double herdRange() {
        // Herding starts when the nearest duskhare is beyond 8 blocks, and following stops once it
        // is within 4.8 (0.6 × 8).
        return 8.0;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        // Plays on one call in three and returns null otherwise.
        return this.random.nextInt(3) == 0 ? SoundEvents.RABBIT_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 0.8 and 1.0.
        return 0.8F + this.random.nextFloat() * 0.2F;
    }
}
