/*
 * A thrown bomb that, on its first server-side hit of any kind, tranquilizes each nearby
 * Capturable that is not a captive Habitable, passing along the throwing player if there is one.
 * It then emits burst particles and sounds and removes itself; on clients it only leaves a
 * witch-particle trail.
 */
package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.capture.Capturable;
import com.zenvoza.wildhunt.capture.Habitable;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Thrown tranq bomb: shatters on impact and tranquilizes every Capturable
 * within a small radius of the hit.
 */
public class TranqBombEntity extends ThrowableItemProjectile {

    private static final double BURST_RADIUS = 3.5D;

    public TranqBombEntity(EntityType<? extends TranqBombEntity> type, Level level) {
        super(type, level);
    }

    public TranqBombEntity(Level level, LivingEntity shooter) {
        super(ModEntities.TRANQ_BOMB.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.TRANQ_BOMB.get();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide && tickCount > 1) {
            level().addParticle(ParticleTypes.WITCH, getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Only delegates; the tranq burst comes from onHit for both block and entity hits.
        super.onHitEntity(result);
    }

    @Override
    protected void onHit(HitResult result) {
        // Inherited hit handling runs first, then the burst logic runs on the server only.
        super.onHit(result);
        if (level().isClientSide) return;
        ServerLevel level = (ServerLevel) level();
        Vec3 at = result.getLocation();
        // Only a server-player owner is passed to tranq; any other owner gives null.
        ServerPlayer thrower = getOwner() instanceof ServerPlayer p ? p : null;

        // Tranquilize every Capturable whose inflated box reaches the impact point.
        for (Entity e : level.getEntities((Entity) null, getBoundingBox().inflate(BURST_RADIUS + 3.0D),
                en -> en instanceof Capturable)) {
            // The coarse query grows the bomb's box by 6.5 blocks, and this exact test grows each
            // candidate's box by 3.5. An entity whose box edge is 3 blocks from the impact point
            // on every axis is hit; one 4 blocks away on any axis is not.
            if (e.getBoundingBox().inflate(BURST_RADIUS).contains(at)) {
                // Captive animals are left alone.
                if (e instanceof Habitable hab && hab.isCaptive()) continue;
                ((Capturable) e).tranq(thrower);
            }
        }

        level.sendParticles(ParticleTypes.WITCH, at.x, at.y, at.z, 40, 0.8, 0.6, 0.8, 0.1);
        level.sendParticles(ParticleTypes.POOF, at.x, at.y, at.z, 12, 0.5, 0.3, 0.5, 0.03);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 1.0F, 0.7F);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.8F, 1.3F);
        // Removed after every hit, block or entity, so each bomb bursts once.
        discard();
    }
}
