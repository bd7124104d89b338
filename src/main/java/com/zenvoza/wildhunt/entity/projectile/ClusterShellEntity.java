/*
 * Exploding projectile: a lobbed item projectile with fairly strong gravity that, when it hits,
 * damages living entities near the impact with linear falloff. It also knocks them outward, can
 * set them on fire, and plays burst effects before removing itself. All damage is done in onHit on
 * the server, while the client only draws a smoke or flame trail in tick.
 */
package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An explosive shell — a lobbed round that bursts on impact, dealing area damage
 * around the strike point.
 */
public class ClusterShellEntity extends ThrowableItemProjectile {
    /**
     * Measured from the impact point to the nearest point of each target's bounding box, so a
     * large mob whose centre is farther out still counts if its box edge is within 3.2.
     */
    private static final double BURST_RADIUS = 3.2;

    private float damage = 8F;
    private boolean fiery;

    public ClusterShellEntity(EntityType<? extends ClusterShellEntity> type, Level level) {
        super(type, level);
    }

    public ClusterShellEntity(Level level, LivingEntity shooter, float damage, boolean fiery) {
        super(ModEntities.CLUSTER_SHELL.get(), shooter, level);
        this.damage = damage;
        this.fiery = fiery;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BOWGUN_AMMO_CLUSTER.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.045;
    }

    @Override
    public void tick() {
        super.tick();
        // The trail starts from the second tick on, and these particles exist only on the client.
        if (level().isClientSide && tickCount > 1) {
            level().addParticle(fiery ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                    getX(), getY(), getZ(), 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) {
            return;
        }
        ServerLevel level = (ServerLevel) level();
        Vec3 at = result.getLocation();
        // A missing or non-living owner becomes null, so the filter below excludes no one and the
        // explosion source has no attacker.
        LivingEntity shooter = getOwner() instanceof LivingEntity l ? l : null;
        DamageSource source = shooter instanceof ServerPlayer p
                ? level.damageSources().playerAttack(p)
                : level.damageSources().explosion(this, shooter);

        // Burst damage with distance falloff.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(BURST_RADIUS + 1.0),
                e -> e != shooter && e.isAlive() && e.isAttackable());
        // The search box is the shell's box grown one block past the radius, and the exact
        // distance check below then drops anything beyond 3.2.
        for (LivingEntity target : targets) {
            double dist = Math.sqrt(target.getBoundingBox().distanceToSqr(at));
            if (dist > BURST_RADIUS) {
                continue;
            }
            // Linear falloff from full damage at the impact point to half at the edge: at dist 1.6
            // the factor is 1 - 0.5 * 0.5 = 0.75, so the default 8 damage becomes 6.
            float falloff = (float) (1.0 - 0.5 * (dist / BURST_RADIUS));
            // Knockback and fire apply only when hurt returns true.
            if (target.hurt(source, damage * falloff)) {
                target.invulnerableTime = 0;
                Vec3 push = target.position().subtract(at);
                // A target standing almost exactly on the impact point gets no push, which avoids
                // normalizing a near-zero vector; otherwise it is shoved horizontally away at 0.6
                // with a fixed 0.25 lift.
                if (push.lengthSqr() > 1.0e-4) {
                    push = push.normalize().scale(0.6);
                    target.push(push.x, 0.25, push.z);
                }
                if (fiery) {
                    target.igniteForSeconds(3.0F);
                }
            }
        }

        // Impact particles and sound.
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.3, at.z, 3, 0.6, 0.3, 0.6, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.4, at.z, 18, 0.9, 0.5, 0.9, 0.03);
        if (fiery) {
            level.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 30, 1.2, 0.4, 1.2, 0.06);
            level.sendParticles(ParticleTypes.LAVA, at.x, at.y + 0.3, at.z, 6, 0.6, 0.3, 0.6, 0.0);
        }
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 0.8F, 1.3F);
        // Screen shake for players near the burst.
        float shakeRadius = 20.0F;
        // Every player within 20 blocks of the impact receives the shake payload, which carries
        // the same radius.
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, shakeRadius,
                new ScreenShakePayload(at.x, at.y, at.z, 0.35F, 8, shakeRadius));

        // Discarding here means the burst runs once per shell.
        discard();
    }
}
