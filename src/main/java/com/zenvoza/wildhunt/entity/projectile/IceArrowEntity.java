package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.combat.Element;
import com.zenvoza.wildhunt.combat.Elements;
import com.zenvoza.wildhunt.registry.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * An elemental arrow. Hits deal element-boosted damage (see {@link Elements}) and can
 * pass through a set number of targets.
 */
public class IceArrowEntity extends AbstractArrow implements GeoEntity {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private float hitDamage = 6.0F;
    private int elementPower;
    private Element element = Element.ICE;

    /** Number of additional entities this arrow can still pass through. */
    private int piercesLeft;

    /** Tumble rotation (degrees). Drives the arrow's visual spin (see getSpin()). */
    private float spin;
    private float spinO;

    public IceArrowEntity(EntityType<? extends IceArrowEntity> type, Level level) {
        super(type, level);
    }

    public IceArrowEntity(Level level, LivingEntity shooter, float damage,
                          Element element, int elementPower, int pierceCount) {
        super(ModEntities.ICE_ARROW.get(), shooter, level, ItemStack.EMPTY, null);
        this.hitDamage = damage;
        this.element = element;
        this.elementPower = elementPower;
        // pierceCount counts every target including the first. A value of 3 leaves 2
        // pass-throughs, and 0 or below behaves like 1.
        this.piercesLeft = Math.max(0, pierceCount - 1);
        // The arrow can never be picked up, whatever the default pickup item is.
        this.pickup = Pickup.DISALLOWED;
        this.setBaseDamage(damage);
        this.setSilent(true);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.005;
    }

    /** Tumble angle for this frame, lerped between spinO and spin. */
    public float getSpin(float partialTick) {
        // rotLerp takes the short way round, so crossing a full turn does not swing the angle
        // backwards for one frame.
        return Mth.rotLerp(partialTick, spinO, spin);
    }

    @Override
    public void tick() {
        // Spin continuously while in flight; freeze on impact so the embedded arrow rests still.
        spinO = spin;
        if (!this.inGround) {
            // At 9 degrees per tick the arrow turns once every 40 ticks.
            spin += 9F;
        }
        super.tick();
        if (this.level().isClientSide) {
            if (this.tickCount > 1 && !this.inGround && this.tickCount % 3 == 0) {
                // Snowflake trail just behind the arrow.
                Vec3 back = this.getDeltaMovement().normalize().scale(-0.9);
                this.level().addParticle(ParticleTypes.SNOWFLAKE,
                        this.getX() + back.x, this.getY() + back.y, this.getZ() + back.z, 0, 0, 0);
            }
            return;
        }
        // Despawn after settling in the ground for a while, or after a long flight.
        if (this.inGround && this.tickCount > 60) {
            if (this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(),
                        6, 0.1, 0.1, 0.1, 0.01);
            }
            this.discard();
        } else if (this.tickCount > 200) {
            this.discard();
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Client-side hits and non-living targets get the plain arrow behaviour.
        if (this.level().isClientSide || !(result.getEntity() instanceof LivingEntity target)) {
            super.onHitEntity(result);
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        DamageSource source = this.getOwner() instanceof ServerPlayer p
                ? p.damageSources().playerAttack(p) : damageSources().arrow(this, this.getOwner());
        float damage = Elements.boost(element, elementPower, target, hitDamage);
        if (target.hurt(source, damage)) {
            target.invulnerableTime = 0; // allow immediate follow-up hits
            Elements.spark(level, element, target);
            level.sendParticles(ParticleTypes.CRIT, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 5, 0.25, 0.25, 0.25, 0.06);
            level.playSound(null, target.blockPosition(), SoundEvents.ARROW_HIT,
                    this.getSoundSource(), 0.7F, 1.5F);
        }
        // Piercing: pass through up to N targets, each hit losing a bit of punch.
        if (piercesLeft > 0) {
            piercesLeft--;
            // Each pass-through costs 15% of the damage: 6 becomes 5.1, then 4.335.
            hitDamage *= 0.85F;
            this.setBaseDamage(hitDamage);
        } else {
            // The last allowed target removes the arrow even when the hit was blocked.
            this.discard();
        }
    }

    /**
     * Persists the damage, element, element power and remaining pierces.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("HitDamage", hitDamage);
        tag.putInt("ElementPower", elementPower);
        // The element is stored by ordinal, so reordering Element's constants changes what saved
        // arrows load as.
        tag.putInt("Element", element.ordinal());
        tag.putInt("PiercesLeft", piercesLeft);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag reads as 0, which loads the arrow with 0 damage and no pierces.
        this.hitDamage = tag.getFloat("HitDamage");
        this.elementPower = tag.getInt("ElementPower");
        // floorMod keeps an out-of-range stored ordinal inside the enum's bounds.
        Element[] values = Element.values();
        int idx = tag.getInt("Element");
        this.element = values[Math.floorMod(idx, values.length)];
        this.piercesLeft = tag.getInt("PiercesLeft");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations to drive.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
