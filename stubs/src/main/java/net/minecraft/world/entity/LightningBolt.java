// Stand-in for Minecraft 1.21.1: LightningBolt: strikes once (hurting and igniting nearby entities unless visual only), then goes.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life = 2;
    private int flashes;
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.flashes = random.nextInt(3) + 1;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        // Strikes only once and sets no fire here; the game hits entities on every lit tick
        // through each entity's thunderHit and places fire blocks.
        if (life == 2 && !level().isClientSide && !visualOnly) strike();
        life--;
        if (life < 0) {
            if (flashes == 0) {
                discard();
            } else if (life < -random.nextInt(10)) {
                flashes--;
                life = 1;
            }
        }
    }

    private void strike() {
        AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
        for (Entity e : level().getEntities(this, area, Entity::isAlive)) {
            e.igniteForSeconds(8.0F);
            e.hurt(damageSources().lightningBolt(), 5.0F);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
