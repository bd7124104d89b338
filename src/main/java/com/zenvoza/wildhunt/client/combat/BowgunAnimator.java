package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.BowgunCombat;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Bowgun pose model.
 *
 * <p>3rd person blends between a hip carry and a shouldered aim,
 * with overlays for firing, reloading and the heavy shot; 1st person
 * is procedural from the same step/stepTick/demonAge data.</p>
 */
public final class BowgunAnimator {
    private BowgunAnimator() {}

    // Pose param indices: arm rotations (as HumanoidModel) + body twist
    // + backward lean (radians).
    private static final int RAX = 0, RAY = 1, RAZ = 2;
    /**
     * These indices address the 8-float arrays from hip() and shouldered(), so the array order
     * must match.
     */
    private static final int LAX = 3, LAY = 4, LAZ = 5;
    private static final int TWIST = 6, LEAN = 7;

    /** Ticks a pose transition takes. */
    private static final float BLEND = 4f;

    public static final float OFFHAND_GRIP_Z = -0.42f;

    /**
     * Smoothstep clamped to [0, 1]: ease(0.5) = 0.5 and ease(0.25) ≈ 0.156.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * The output takes the length of a, and b must be at least that long.
     */
    private static float[] lerp(float[] a, float[] b, float k) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) out[i] = Mth.lerp(k, a[i], b[i]);
        return out;
    }

    /**
     * Hip carry: the weapon held low at the right hip with both hands on it.
     * Negative X = arm raised.
     */
    private static float[] hip() {
        // A fresh array is returned on every call, because pose() edits the result in place.
        return new float[] {
                -1.10f, -0.20f, 0.05f,
                -1.30f, 0.60f, -0.15f,
                0.35f, 0.04f
        };
    }

    /**
     * Shouldered aim: the weapon raised to eye line with both hands up
     * by the chest.
     */
    private static float[] shouldered() {
        return new float[] {
                -1.55f, -0.30f, 0.05f,
                -1.50f, 0.45f, -0.10f,
                0.20f, -0.02f
        };
    }

    /** Hip blended toward shouldered by the aim blend. */
    private static float[] stance(boolean aiming, float aimBlend) {
        // With blend 1, aiming gives shouldered and not aiming gives hip.
        return lerp(hip(), shouldered(), aiming ? aimBlend : 1f - aimBlend);
    }

    /** Step-specific overlays on the stance pose. */
    private static float[] pose(int step, float t, boolean aiming, float age) {
        float[] p = stance(aiming, 1f);
        switch (step) {
            case 1 -> {
                // Firing recoil
                float kick = 1f - ease(t / 6f);
                p[RAX] += 0.28f * kick;
                p[LAX] += 0.22f * kick;
                p[LEAN] -= 0.08f * kick;
            }
            case 2 -> {
                // Reload: pumping right arm, body turned and leaning
                float q = Mth.clamp(t / 32f, 0f, 1f);
                float pump = Mth.sin(q * Mth.PI * 2f);
                p[RAX] = -0.75f + 0.35f * pump;
                p[RAY] = -0.45f;
                p[LAX] = -1.15f;
                p[LEAN] = 0.12f;
                p[TWIST] = 0.45f;
            }
            case 3 -> {
                // Heavy Shot: arms rocked back by the recoil
                float q = Mth.sin(Mth.clamp(t / 10f, 0f, 1f) * Mth.PI);
                p[RAX] += 0.20f * q;
                p[LAZ] -= 0.15f * q;
            }
            default -> {
                // Idle: slow breathing sway
                p[LAX] += Mth.sin(age * 0.09f) * 0.02f;
                p[RAX] += Mth.sin(age * 0.09f + 1f) * 0.015f;
            }
        }
        return p;
    }

    /** Current pose: blended from the previous step's pose over the
     *  first few ticks after a transition. */
    private static float[] current(WeaponState s, float partial, float age) {
        boolean aiming = BowgunCombat.isAiming(s);
        float[] now = pose(s.step, s.stepTick + partial, aiming, age);
        // Blend in from the opposite aim state after an aim toggle
        float aimBlend = ease((s.demonAge + partial) / 5f);
        // The pose fades in from the opposite aim state over 5 ticks of demonAge. At 0 it is fully
        // the opposite pose.
        now = lerp(pose(s.step, s.stepTick + partial, !aiming, age), now, aimBlend);
        // With BLEND 4, two ticks after a step change the result is half prev and half now (before
        // easing). From 4 ticks on, the previous pose is ignored.
        float blend = (s.blendAge + partial) / BLEND;
        if (blend >= 1f) return now;
        // The previous step's clock keeps running through the blend, and it uses the current aim
        // state.
        float[] prev = pose(s.prevStep, s.prevStepTick + s.blendAge + partial, aiming, age);
        return lerp(prev, now, ease(blend));
    }

    /**
     * Posed 3rd-person arms. Sets the arm rotations, then moves the
     * shoulders with the body twist and lean so the arms stay attached
     * to the turned and bent torso.
     */
    public static void poseThirdPerson(HumanoidModel<?> model, WeaponState s, float partial,
                                       float age, float limbSwing, float limbAmount) {
        float[] params = current(s, partial, age);
        // Walking sway on both arms
        float bob = Mth.cos(limbSwing * 0.6662f) * 0.05f * limbAmount;

        model.rightArm.xRot = params[RAX] + bob;
        model.rightArm.yRot = params[RAY];
        model.rightArm.zRot = params[RAZ];
        model.leftArm.xRot = params[LAX] + bob;
        model.leftArm.yRot = params[LAY];
        model.leftArm.zRot = params[LAZ];

        float twist = params[TWIST];
        model.body.yRot = twist;
        // The shoulders at ±5 rotate about the body axis. At twist 0.45, the right arm moves to x
        // -4.50, z 2.17.
        float c = Mth.cos(twist), sn = Mth.sin(twist);
        model.rightArm.x = -5f * c;
        model.rightArm.z = 5f * sn;
        model.leftArm.x = 5f * c;
        model.leftArm.z = -5f * sn;
        // include the body yaw so both arms carry the twist
        model.rightArm.yRot += twist;
        model.leftArm.yRot += twist;

        float lean = params[LEAN];
        // The torso pivots 12 units below the shoulders. Lean 0.12 gives dy ≈ 0.086 and dz ≈
        // -1.44. This runs after the twist, because the arm z values add to the twist positions.
        float dy = 12f - 12f * Mth.cos(lean), dz = -12f * Mth.sin(lean);
        model.body.xRot = lean;
        model.body.y += dy;
        model.body.z = dz;          // head and arms ride the bend
        model.head.y += dy;
        model.head.z = dz;
        model.rightArm.y += dy;
        model.leftArm.y += dy;
        model.rightArm.z += dz;
        model.leftArm.z += dz;

        model.hat.copyFrom(model.head);
    }

    // --- 1st person hand transform ---

    /** Aim position. */
    private static final float RHS_X = 0.02f;
    private static final float RHS_Y = -0.30f;
    private static final float RHS_Z = -0.88f;
    /** Hip position (x = side). */
    private static final float LHS_X = 0.30f;
    private static final float LHS_Y = -0.40f;
    private static final float LHS_Z = -0.78f;

    /** Returns aim blend, firing kick, reload and heavy-shot sway factors. */
    private static float[] firstPersonParams(WeaponState s, float partial, float age) {
        boolean aiming = BowgunCombat.isAiming(s);
        float aimBlend = ease((s.demonAge + partial) / 5f);
        float aim = aiming ? aimBlend : 1f - aimBlend;
        float t = s.stepTick + partial;
        // First person uses a 5-tick kick fade, against 6 ticks in third person.
        float kick = s.step == 1 ? 1f - ease(t / 5f) : 0f;
        // The reload factor rises and falls once over 32 ticks, so the weapon is lowest
        // mid-reload.
        float reload = s.step == 2 ? Mth.sin(Mth.clamp(t / 32f, 0f, 1f) * Mth.PI) : 0f;
        float sw = s.step == 3 ? Mth.sin(Mth.clamp(t / 10f, 0f, 1f) * Mth.PI) : 0f;
        return new float[] {aim, kick, reload, sw};
    }

    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s,
                                            float partial, float equipProcess, float age) {
        // r mirrors the side offset, the yaw and the roll for the left hand.
        float r = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float[] p = firstPersonParams(s, partial, age);
        float a = p[0];
        float trig = p[1];
        float lift = p[2];
        float brace = p[3];
        // The position blends from the hip to the aim. equipProcess lowers the weapon by 0.6 per
        // unit.
        pose.translate(Mth.lerp(a, r * LHS_X, r * RHS_X),
                Mth.lerp(a, LHS_Y, RHS_Y) - 0.6f * equipProcess,
                Mth.lerp(a, LHS_Z, RHS_Z));
        pose.translate(0f, -0.22f * lift, 0f);  // lowered while reloading
        // Firing kick: a snap back toward the player
        pose.translate(0f, 0.02f * trig, 0.14f * trig);
        // Heavy Shot: a slight lift
        pose.translate(0f, 0.05f * brace, 0f);
        // The rotations follow the translations, so they turn the weapon about its placed
        // position.
        pose.mulPose(Axis.YP.rotationDegrees(r * Mth.lerp(a, -10f, 0f)));
        // Tipped sideways during reload and heavy shot
        pose.mulPose(Axis.ZP.rotationDegrees(r * (28f * lift + 10f * brace)));
        // Pitch: kick tilts up, reload tilts down, slight tilt at the hip
        pose.mulPose(Axis.XP.rotationDegrees(-9f * trig + 18f * lift + Mth.lerp(a, 4f, 0f)));
        // Breathing sway, only at the hip
        pose.translate(0f, Mth.sin(age * 0.07f) * 0.004f * (1f - a), 0f);
    }
}
