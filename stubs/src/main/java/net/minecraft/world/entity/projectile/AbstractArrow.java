// Stand-in for Minecraft 1.21.1: AbstractArrow: an arrow that flies, damages by speed times base damage, and sticks in blocks.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    protected boolean inGround;
    protected int inGroundTime;
    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItem, @Nullable ItemStack weapon) {
        this(type, level);
        // The weapon argument is ignored, whereas Minecraft keeps a copy of it for enchantment
        // effects.
        this.pickupItemStack = pickupItem.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItem, @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItem, weapon);
        setOwner(owner);
        if (owner instanceof Player) pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() { return pickupItemStack.copy(); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    public double getBaseDamage() { return baseDamage; }

    public void setCritArrow(boolean crit) { this.critArrow = crit; }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        super.tick();
        // Minecraft despawns a stuck arrow after 1200 ticks and drops it when its block changes;
        // here it only counts time and comes loose once its slightly grown box is free.
        if (inGround) {
            inGroundTime++;
            if (isFree(getBoundingBox().inflate(0.06))) {
                inGround = false;
                inGroundTime = 0;
            }
            return;
        }
        HitResult hit = findHitOnMove();
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved() || inGround) return;
        Vec3 m = getDeltaMovement();
        setPos(getX() + m.x, getY() + m.y, getZ() + m.z);
        updateRotation();
        float drag = isInWater() ? 0.6F : 0.99F;
        setDeltaMovement(m.scale(drag));
        applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        if (target.hurt(source, damage)) {
            // Minecraft pushes only when the weapon's enchantments give knockback; this stub
            // always pushes by 0.6.
            if (target instanceof LivingEntity living && speed > 1.0E-4) {
                Vec3 push = getDeltaMovement().multiply(1.0, 0.0, 1.0).normalize().scale(0.6);
                if (push.lengthSqr() > 0.0) living.push(push.x, 0.1, push.z);
            }
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            yRotO += 180.0F;
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        Vec3 back = getDeltaMovement().normalize().scale(0.05);
        setPos(at.x - back.x, at.y - back.y, at.z - back.z);
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
    }

    @Override
    public void playerTouch(Player player) {
        // Minecraft also waits for the arrow to stop shaking and plays the pickup animation
        // through take; this stub does neither.
        if (level().isClientSide || !inGround) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            case DISALLOWED -> false;
        };
        if (taken) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        if (!pickupItemStack.isEmpty()) tag.put("item", pickupItemStack.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[Math.floorMod(tag.getByte("pickup"), Pickup.values().length)];
        baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
        pickupItemStack = tag.contains("item") ? ItemStack.parse(registryAccess(), tag.getCompound("item")).orElse(getDefaultPickupItem()) : getDefaultPickupItem();
    }
}
