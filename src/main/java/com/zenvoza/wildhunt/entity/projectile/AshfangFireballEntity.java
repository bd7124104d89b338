/*
 * A thrown projectile that shows a fire charge, launched from the Ashfang's mouth with a given
 * velocity. When it hits an entity, the server deals fixed fireball damage credited to the owning
 * Ashfang and sets the target alight. On any hit it may place fire, then removes itself.
 */
package com.zenvoza.wildhunt.entity.projectile;

import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangAttackGoal;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.registry.ModDamageTypes;
import com.zenvoza.wildhunt.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Ashfang's fireball: arcs from its mouth, burns what it strikes and, with mob
 * griefing on, sets fire where it bursts.
 */
public class AshfangFireballEntity extends ThrowableItemProjectile {

    private static final float DAMAGE = 10.0F;

    public AshfangFireballEntity(EntityType<? extends AshfangFireballEntity> type, Level level) {
        super(type, level);
    }

    public AshfangFireballEntity(Level level, AshfangEntity ashfang, Vec3 mouth, Vec3 velocity) {
        super(ModEntities.ASHFANG_FIREBALL.get(), level);
        // The owner has to be an AshfangEntity, or onHitEntity deals no damage and sets no fire.
        setOwner(ashfang);
        setPos(mouth.x, mouth.y, mouth.z);
        setDeltaMovement(velocity);
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Skips the Ashfang itself, so its own fireball cannot hurt it; the client does nothing
        // here.
        if (!level().isClientSide && getOwner() instanceof AshfangEntity ashfang && result.getEntity() != ashfang) {
            result.getEntity().hurt(ashfang.damageSource(ModDamageTypes.ASHFANG_FIREBALL), DAMAGE);
            // Four seconds of burning on top of the 10 damage.
            result.getEntity().igniteForSeconds(4.0F);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        if (level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            AshfangAttackGoal.tryPlaceFire(level(), blockPosition());
        }
        // Removed after every hit, on an entity or a block, so it never passes through.
        // super.onHit has already dispatched to onHitEntity.
        discard();
    }
}
