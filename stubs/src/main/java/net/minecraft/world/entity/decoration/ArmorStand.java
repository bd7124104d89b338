// Stand-in for Minecraft 1.21.1: ArmorStand: a living stand that holds equipment and breaks when a player hits it twice quickly.
package net.minecraft.world.entity.decoration;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public long lastHit;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isPushable() { return false; }

    @Override
    protected void doPush(net.minecraft.world.entity.Entity entity) {}

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!(level() instanceof ServerLevel server) || isRemoved() || isInvulnerableTo(source)) return false;
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) || source.isCreativePlayer()) {
            kill();
            return true;
        }
        // Minecraft also breaks stands by explosion or fire and drops them with their items; this
        // stub ignores such damage and just kills.
        if (!(source.getEntity() instanceof Player)) return false;
        long now = server.getGameTime();
        if (now - lastHit > 5L) {
            server.broadcastEntityEvent(this, (byte) 32);
            lastHit = now;
        } else {
            kill();
        }
        return true;
    }
}
