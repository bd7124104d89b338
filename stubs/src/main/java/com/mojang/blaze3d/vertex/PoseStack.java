// Stand-in for Minecraft 1.21.1: PoseStack, a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    /**
     * Holds only the pose matrix, whereas Minecraft's Pose also carries a normal matrix that scale
     * and mulPose update.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        stack.getLast().pose.rotate(rotation);
    }

    public void pushPose() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    public void popPose() {
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }
}
