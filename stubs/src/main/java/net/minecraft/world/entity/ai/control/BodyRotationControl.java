// Stand-in for Minecraft 1.21.1: BodyRotationControl: turns a mob's body toward its motion or, when still, toward its head.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;
    private int headStableTime;
    private float lastStableYHeadRot;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void clientTick() {
        double dx = mob.getX() - mob.xo;
        double dz = mob.getZ() - mob.zo;
        if (dx * dx + dz * dz > 2.5E-7) {
            mob.yBodyRot = mob.getYRot();
            mob.yHeadRot = clampToBody(mob.yHeadRot, mob.yBodyRot, mob.getMaxHeadYRot());
            lastStableYHeadRot = mob.yHeadRot;
            headStableTime = 0;
            return;
        }
        // When the first passenger is a mob, this snaps the body to the entity's yaw. The game's
        // control leaves the body rotation untouched in that case.
        if (mob.getFirstPassenger() instanceof Mob) {
            mob.yBodyRot = mob.getYRot();
            return;
        }
        if (Math.abs(wrap(mob.yHeadRot - lastStableYHeadRot)) > 15.0F) {
            headStableTime = 0;
            lastStableYHeadRot = mob.yHeadRot;
            mob.yBodyRot = clampToBody(mob.yBodyRot, mob.yHeadRot, mob.getMaxHeadYRot());
        } else if (++headStableTime > 10) {
            float max = Math.max(1.0F - (headStableTime - 10) / 10.0F, 0.0F) * mob.getMaxHeadYRot();
            mob.yBodyRot = clampToBody(mob.yBodyRot, mob.yHeadRot, max);
        }
    }

    private static float clampToBody(float value, float around, float max) {
        float d = wrap(value - around);
        return around + Math.max(-max, Math.min(max, d));
    }

    static float wrap(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
