/*
 * A thrown shell flies under light gravity until its first server-side entity or block hit. It
 * then freezes in place, follows a struck entity at the recorded offset, and explodes when a
 * 40-tick server countdown ends or when its carrier vanishes or dies. The stuck state is held
 * twice: in a plain field for server logic, and in a synced data entry so that clients switch to
 * the clinging particle trail. stick sets both copies, and readAdditionalSaveData restores both.
 * detonate deals full damage to the clung living entity, lets boss types report a knockdown,
 * splashes reduced damage nearby, then sends effects and a screen-shake payload and removes the
 * shell.
 */
package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.capture.Habitable;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;
import com.zenvoza.wildhunt.network.ScreenShakePayload;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Bowgun "Sticky" shell. Flies like a thrown item, then clings to whatever
 * entity or block it hits, ticking briefly before it blows.
 *
 * <p>If the thing it stuck to is one of the bosses, the boss decides whether
 * the blast knocks it down. Captive wildlife is never knocked down.
 */
public class StickyShellEntity extends ThrowableItemProjectile {

    /**
     * Starting value that stick gives the countdown; tick decrements it once per server tick and
     * plays warning clicks when it reaches 20 and 8.
     */
    private static final int FUSE = 40; // 2 s
    /**
     * Amount the shell's own bounding box is grown on every side to gather splash victims in
     * detonate.
     */
    private static final double SPLASH_RADIUS = 2.0D;
    /**
     * Carries the stuck flag to clients, which never run the hit handlers, so that their tick
     * takes the clinging branch.
     */
    private static final EntityDataAccessor<Boolean> DATA_STUCK =
            SynchedEntityData.defineId(StickyShellEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Full damage to the clung entity; splash victims take 40 percent of it, so 8 becomes 3.2. The
     * shooter constructor and loaded save data overwrite it.
     */
    private float damage = 8.0F;
    private boolean fiery;

    /**
     * Null for block hits or before any hit; otherwise it is looked up every server tick so the
     * shell can follow the struck entity.
     */
    @Nullable private UUID stuckTo;
    /**
     * Hit point relative to the target's position, added back each tick so the shell stays at the
     * same spot on a moving body.
     */
    private Vec3 stuckOffset = Vec3.ZERO;
    private boolean stuck;
    /**
     * Stays at -1 until stick arms it, and it is only counted down while stuck.
     */
    private int fuse = -1;

    /**
     * Constructor used when the entity is built from its type alone; damage and fiery keep their
     * defaults until save data is read.
     */
    public StickyShellEntity(EntityType<? extends StickyShellEntity> type, Level level) {
        super(type, level);
    }

    public StickyShellEntity(Level level, LivingEntity shooter, float damage, boolean fiery) {
        super(ModEntities.STICKY_SHELL.get(), shooter, level);
        this.damage = damage;
        this.fiery = fiery;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BOWGUN_AMMO_STICKY.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.035D;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STUCK, false);
    }

    @Override
    public void tick() {
        // Clients copy the synced flag each tick because stick only runs on the server.
        if (level().isClientSide) stuck = entityData.get(DATA_STUCK);
        if (stuck) {
            // Ride the body we clung to; blow early if it is gone or dead.
            if (stuckTo != null && level() instanceof ServerLevel sl) {
                Entity target = sl.getEntity(stuckTo);
                if (target == null || !target.isAlive()) {
                    detonate();
                    return;
                }
                Vec3 pos = target.position().add(stuckOffset);
                setPos(pos.x, pos.y, pos.z);
            }
            setDeltaMovement(Vec3.ZERO);
            if (level().isClientSide) {
                if (tickCount % 2 == 0) {
                    level().addParticle(fiery ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                            getX(), getY() + 0.15, getZ(), 0, 0.03, 0);
                }
            } else {
                // stick sets 40, so the first stuck server tick leaves 39; clicks play at 20 and
                // 8, and the shell blows on the tick that reaches 0, the fortieth stuck tick.
                fuse--;
                if (fuse == 20 || fuse == 8) {
                    level().playSound(null, getX(), getY(), getZ(),
                            SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.7F, 1.8F);
                }
                if (fuse <= 0) detonate();
            }
            // baseTick replaces super.tick here, so the projectile is neither moved nor tested for
            // new hits while it clings.
            baseTick();
            return;
        }

        super.tick();
        if (level().isClientSide && tickCount > 1) {
            level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Hits on the client, and any hit after the first, are ignored so that a stuck shell never
        // re-anchors.
        if (level().isClientSide || stuck) return;
        Entity target = result.getEntity();
        stuckTo = target.getUUID();
        // Cling where it struck; later ride the body as it moves.
        stuckOffset = result.getLocation().subtract(target.position());
        stick(result.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (level().isClientSide || stuck) return;
        stick(result.getLocation());
    }

    @Override
    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    /**
     * Reached only on the server from the two hit handlers; it sets both stuck copies, arms the
     * fuse, and pins the shell at the hit point with no motion or gravity.
     */
    private void stick(Vec3 at) {
        stuck = true;
        entityData.set(DATA_STUCK, true);
        fuse = FUSE;
        setPos(at.x, at.y, at.z);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        level().playSound(null, at.x, at.y, at.z,
                SoundEvents.SLIME_BLOCK_PLACE, SoundSource.PLAYERS, 0.9F, 0.8F);
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ITEM_SLIME, at.x, at.y, at.z, 8, 0.15, 0.15, 0.15, 0.05);
        }
    }

    private void detonate() {
        // On the client the shell is simply removed; damage and effects happen only on the server.
        if (!(level() instanceof ServerLevel level)) {
            discard();
            return;
        }
        Vec3 at = position();
        // An owner that is absent or not living gives a null shooter, which selects explosion
        // damage.
        LivingEntity shooter = getOwner() instanceof LivingEntity l ? l : null;
        // Uses player-attack damage when a server player fired the shell, explosion damage
        // otherwise, with the shell as direct source and the blast point as the source position.
        DamageSource src = new DamageSource(
                level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(shooter instanceof ServerPlayer
                                ? DamageTypes.PLAYER_ATTACK : DamageTypes.EXPLOSION),
                this, shooter, at);

        // If the carrier is gone, for example after the early detonation in tick, clung is null
        // and only the splash applies.
        Entity clung = stuckTo != null ? level.getEntity(stuckTo) : null;
        if (clung instanceof LivingEntity live && live.isAlive()) {
            // Captive Habitable entities skip the knockdown check but still take damage.
            boolean captive = live instanceof Habitable h && h.isCaptive();
            // Bosses decide for themselves whether a shell at this spot knocks them down.
            boolean knockdown = false;
            if (!captive) {
                if (live instanceof AshfangEntity a) knockdown = a.stickyToHead(at);
                else if (live instanceof SkarnEntity s) knockdown = s.stickyToHead(at);
                else if (live instanceof VorrathEntity v) knockdown = v.stickyToHead(at);
                else if (live instanceof KharzulEntity k) knockdown = k.stickyToHead(at);
            }

            // Clearing invulnerableTime keeps later hits from being absorbed by the post-hurt
            // immunity window; fire and slowness apply only when the hurt registered.
            if (live.hurt(src, damage)) {
                live.invulnerableTime = 0;
                if (fiery) live.igniteForSeconds(3);
                // The four boss types are spared the slowdown; other targets get Slowness at
                // amplifier 3 for 30 ticks, with particles hidden and the icon shown.
                if (!(live instanceof VorrathEntity) && !(live instanceof AshfangEntity)
                        && !(live instanceof SkarnEntity) && !(live instanceof KharzulEntity)) {
                    live.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 3, false, false, true));
                }
            }
            // The message goes to the action bar, and only a server-player shooter sees it.
            if (knockdown && shooter instanceof ServerPlayer p) {
                p.displayClientMessage(Component.translatable("bowgun.wildhunt.knockdown")
                        .withStyle(ChatFormatting.GOLD), true);
            }
        }

        // Splash to anything caught in the blast.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SPLASH_RADIUS),
                en -> en != shooter && en != clung && en.isAlive() && en.isAttackable())) {
            // The shooter and the clung entity are filtered out, so the clung target is hit once
            // at full damage rather than also taking splash.
            if (e.hurt(src, damage * 0.4F)) e.invulnerableTime = 0;
        }

        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 10, 0.4, 0.4, 0.4, 0.03);
        if (fiery) level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 16, 0.6, 0.4, 0.6, 0.05);
        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.7F, 1.2F);
        // The same 16-block radius picks the players who receive the payload and travels inside
        // it.
        float shakeRadius = 16f;
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, shakeRadius,
                new ScreenShakePayload(at.x, at.y, at.z, 0.3f, 7, shakeRadius));
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        tag.putBoolean("Fiery", fiery);
        tag.putBoolean("Stuck", stuck);
        tag.putInt("Fuse", fuse);
        // Written only when set; on load the field keeps its null default if the key is absent.
        if (stuckTo != null) tag.putUUID("StuckTo", stuckTo);
        tag.putDouble("OffX", stuckOffset.x);
        tag.putDouble("OffY", stuckOffset.y);
        tag.putDouble("OffZ", stuckOffset.z);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read back as zero or false, so a tag without Damage gives 0 damage rather
        // than the default 8.
        damage = tag.getFloat("Damage");
        fiery = tag.getBoolean("Fiery");
        stuck = tag.getBoolean("Stuck");
        // Reasserts the synced flag after loading so clients see the restored stuck state.
        entityData.set(DATA_STUCK, stuck);
        fuse = tag.getInt("Fuse");
        if (tag.hasUUID("StuckTo")) stuckTo = tag.getUUID("StuckTo");
        stuckOffset = new Vec3(tag.getDouble("OffX"), tag.getDouble("OffY"), tag.getDouble("OffZ"));
    }
}
