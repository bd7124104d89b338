// Stand-in for Minecraft 1.21.1: MoveControl: turns and drives a mob toward a wanted position at a speed modifier.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) {
            mob.setZza(0.0F);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double h2 = dx * dx + dz * dz;
        if (h2 + dy * dy < 2.5E-7) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYRot(LookControl.rotateTowards(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        double reach = Math.max(1.0, mob.getBbWidth());
        // The game's control jumps on a rise above step height within a squared horizontal
        // distance of max(1, width), or onto a tall block ahead. It has no horizontal-collision
        // jump like this one.
        if (dy > mob.maxUpStep() && h2 < reach * reach || mob.horizontalCollision && dy > 0.0) {
            mob.getJumpControl().jump();
        }
    }
}
