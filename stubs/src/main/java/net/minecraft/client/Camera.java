// Stand-in for Minecraft 1.21.1: Camera, the render camera's position and rotation, set up from the viewed entity.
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
    private final Quaternionf rotation = new Quaternionf();

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        setRotation(entity.getYRot(), entity.getXRot());
        Vec3 eye = entity.getEyePosition(partialTick);
        setPosition(eye.x, eye.y, eye.z);
        if (detached) {
            if (mirrored) setRotation(yRot + 180f, -xRot);
            Vec3 back = Vec3.directionFromRotation(xRot, yRot).scale(-THIRD_PERSON_DISTANCE);
            setPosition(eye.x + back.x, eye.y + back.y, eye.z + back.z);
        }
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * DEG, -xRot * DEG, 0f);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
