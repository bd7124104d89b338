// Stand-in for Minecraft 1.21.1: Camera, the render camera's position and rotation, set up from the viewed entity (behind it, 4 blocks back, when detached).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private static final float DEG = (float) (Math.PI / 180.0);
    private static final double THIRD_PERSON_DISTANCE = 4.0;

    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private float roll;
    private boolean detached;
    private Entity entity;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick), 0f);
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(eye.x, eye.y, eye.z);
        if (detached) {
            if (mirrored) setRotation(yRot + 180f, -xRot);
            // Minecraft shortens this distance where blocks are in the way and scales it with the
            // entity. This stub always puts the camera the full 4 blocks back and ignores the
            // level.
            Vec3 back = Vec3.directionFromRotation(xRot, yRot).scale(-THIRD_PERSON_DISTANCE);
            setPosition(eye.x + back.x, eye.y + back.y, eye.z + back.z);
        }
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    protected void setRotation(float yRot, float xRot) {
        setRotation(yRot, xRot, roll);
    }

    protected void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, -roll * DEG);
    }

    // The angles after ViewportEvent.ComputeCameraAngles.
    public void setAnglesInternal(float yRot, float xRot, float roll) {
        setRotation(yRot, xRot, roll);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getRoll() {
        return roll;
    }

    public boolean isDetached() {
        return detached;
    }

    public Entity getEntity() {
        return entity;
    }
}
