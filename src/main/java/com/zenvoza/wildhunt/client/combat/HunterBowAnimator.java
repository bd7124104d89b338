package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Weapon-authored pose system for the Hunter Bow.
 *
 * A pose is a 10-float array of model rotations in radians; first-person uses
 * a separate set of four parameters. Pure math — the callers apply the results.
 *
 * Steps:
 *   0 idle / 1 draw / 2-5 release variants
 */
public final class HunterBowAnimator {
    private HunterBowAnimator() {}

    // stance array indices
    private static final int RAX = 0, RAY = 1, RAZ = 2;   // right arm
    private static final int LAX = 3, LAY = 4, LAZ = 5;   // left arm
    private static final int TWIST = 6;                   // torso yaw
    private static final int LEAN = 7;                    // torso pitch forward
    private static final int RLX = 8, LLX = 9;            // legs

    /**
     * Both the third-person stance and the first-person weights blend from the previous step over
     * these 3 ticks.
     */
    private static final float BLEND = 3f;                // ticks to settle

    /**
     * Returns a fresh array on every call, so callers may change it in place.
     */
    private static float[] idle() {
        return new float[]{-0.55f, 0.55f, 0.05f, -0.85f, 0.15f, -0.1f,
                0.35f, 0.02f, 0f, 0f};
    }

    /** Stance interpolated from idle → the full draw. */
    private static float[] drawn(float amount) {
        float[] s = idle();
        float[] target = {-1.52f, 0.52f, 0.02f, -1.42f, 0.72f, -0.55f,
                0.62f, -0.06f, -0.12f, 0.14f};
        // An amount above 1 goes past the target. In step 1, charge 4 gives 0.45 + 0.72 = 1.17.
        for (int i = 0; i < s.length; i++) s[i] = Mth.lerp(amount, s[i], target[i]);
        return s;
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Smoothstep: 0.25 gives 0.156, 0.5 gives 0.5, and input outside 0..1 is clamped.
        return t * t * (3f - 2f * t);
    }

    private static float[] lerp(float[] a, float[] b, float k) {
        float[] o = new float[a.length];
        for (int i = 0; i < a.length; i++) o[i] = Mth.lerp(k, a[i], b[i]);
        return o;
    }

    /** Pose for a step at its own ticks elapsed; {@code charge} scales the draw. */
    private static float[] pose(int step, float t, int charge, float age) {
        switch (step) {
            case 1: { // DRAW — depth grows with charge
                // Charge 0 draws to 0.45 of the target; each charge level adds 0.18.
                float pumped = 0.45f + 0.18f * charge;
                float[] s = drawn(ease(t / 5f) * pumped);
                // Slight tremor that grows with charge.
                float tremor = 0.01f * (charge + 1);
                // Amplitude is 0.01 rad at charge 0 and grows by 0.01 per charge level.
                s[LAX] += Mth.sin(age * 1.9f) * tremor;
                s[RAX] += Mth.cos(age * 1.6f) * tremor * 0.6f;
                return s;
            }
            case 2: { // snap from the full draw to the release, then settle to idle
                float snap = ease(t / 2f);
                // The snap finishes at t = 2. The release is held until t = 4, then settles to
                // idle by t = 10.
                float settle = ease((t - 4f) / 6f);
                float[] s = lerp(drawn(1f), released(), snap);
                return lerp(s, idle(), settle);
            }
            case 3: { // like step 2, with extra lean and twist that fade while settling
                float jab = ease(t / 2f);
                float recover = ease((t - 4f) / 6f);
                float[] s = lerp(drawn(1f), released(), jab);
                s[LEAN] += 0.22f * (1f - recover);
                s[TWIST] += 0.18f * (1f - recover);
                return lerp(s, idle(), recover);
            }
            case 4: { // arms raise from the full draw, then settle to idle
                // The arms raise by t = 3, hold, and return between t = 7 and t = 14.
                float up = ease(t / 3f);
                float back = ease((t - 7f) / 7f);
                float[] s = drawn(1f);
                s[RAX] -= 0.75f * up;
                s[LAX] -= 0.45f * up;
                // LEAN is set rather than added, replacing the drawn stance's slight back-lean.
                s[LEAN] = -0.22f * up;
                return lerp(s, idle(), back);
            }
            case 5: { // set, loose, then settle to idle
                // Set runs from t = 0 to 6, loose from 12 to 15, and the return to idle from 18 to
                // 26.
                float set = ease(t / 6f);
                float loose = ease((t - 12f) / 3f);
                float back = ease((t - 18f) / 8f);
                float[] s = drawn(1f);
                s[LAZ] -= 0.35f * set;
                s[LAY] += 0.2f * set;
                s[TWIST] += 0.28f * set;
                s[LEAN] += 0.16f * set;
                s[RLX] -= 0.3f * set;
                float[] after = released();
                after[LEAN] = 0.28f;
                s = lerp(s, after, loose);
                return lerp(s, idle(), back);
            }
            // Covers step 0 and any step number not handled above.
            default: { // idle with a slow sway
                float[] s = idle();
                s[RAX] += Mth.sin(age * 0.05f) * 0.020f;
                s[LAX] += Mth.cos(age * 0.045f) * 0.018f;
                return s;
            }
        }
    }

    /** Pose right after the arrow is loosed. */
    private static float[] released() {
        float[] s = drawn(1f);
        s[LAX] = -1.2f;
        s[LAY] = 1.05f;
        s[LAZ] = -0.75f;
        s[TWIST] = 0.7f;
        return s;
    }

    /** Current stance: the step pose blended BLEND ticks from the previous step. */
    private static float[] current(WeaponState s, float partial, float age) {
        float[] now = pose(s.step, s.stepTick + partial, s.gauge, age);
        // Example: blendAge 1 and partial 0.5 give k = 0.5.
        float k = (s.blendAge + partial) / BLEND;
        if (k >= 1f) return now;
        // The previous step keeps running forward in its own time while it fades out.
        float[] prev = pose(s.prevStep, s.prevStepTick + s.blendAge + partial, s.gauge, age);
        return lerp(prev, now, ease(k));
    }

    // --- Third-person -------------------------------------------------------
    public static void poseThirdPerson(HumanoidModel<?> m, WeaponState s,
                                       float partial, float age, float limbSwing, float limbAmount) {
        float[] p = current(s, partial, age);

        // Walk bob so movement still shows on the arms.
        float bob = Mth.cos(limbSwing * 0.6662f) * 0.05f * limbAmount;

        m.rightArm.xRot = p[RAX] + bob;
        m.rightArm.yRot = p[RAY];
        m.rightArm.zRot = p[RAZ];
        m.leftArm.xRot = p[LAX] + bob;
        m.leftArm.yRot = p[LAY];
        m.leftArm.zRot = p[LAZ];

        // Twist the torso; pivot the arm origins and turn their facing with it.
        float twist = p[TWIST];
        m.body.yRot = twist;
        float cr = Mth.cos(twist), sr = Mth.sin(twist);
        // Swings the shoulder pivots around the body's Y axis. At twist 0 they sit at x = -5 and
        // 5.
        m.rightArm.x = -5f * cr;
        m.rightArm.z = 5f * sr;
        m.leftArm.x = 5f * cr;
        m.leftArm.z = -5f * sr;
        m.rightArm.yRot += twist;
        m.leftArm.yRot += twist;

        // Lean forward from a pivot at the hips; head and arms follow the body.
        float lean = p[LEAN];
        // Example: lean 0.22 rad gives dy of about 0.29 and dz of about -2.62.
        float dy = 12f - 12f * Mth.cos(lean);   // keep the feet planted
        float dz = -12f * Mth.sin(lean);
        m.body.xRot = lean;
        // Y is added to the value already set on the part, while Z is overwritten.
        m.body.y += dy;
        m.body.z = dz;
        m.head.y += dy;
        m.head.z = dz;
        m.rightArm.y += dy;
        m.leftArm.y += dy;
        m.rightArm.z += dz;
        m.leftArm.z += dz;
        // The hat copies the head only after the head has been moved.
        m.hat.copyFrom(m.head);

        // Leg offsets are added on top of the walk animation.
        m.rightLeg.xRot += p[RLX];
        m.leftLeg.xRot += p[LLX];
    }

    // --- First-person -------------------------------------------------------
    /** {draw, kick, lob, pierce} weights for the first-person transform. */
    private static float[] firstPersonParams(int step, float t, int charge) {
        switch (step) {
            case 1: { // DRAW — charging pulls the bow in
                float draw = ease(t / 5f) * (0.5f + 0.17f * charge);
                return new float[]{draw, 0f, 0f, 0f};
            }
            case 2: { // kick, then settle
                float settle = ease((t - 3f) / 6f);
                return new float[]{Mth.lerp(settle, 1f, 0f), Mth.lerp(settle, ease(t / 2f), 0f), 0f, 0f};
            }
            case 3: { // stronger kick, then settle
                float settle = ease((t - 3f) / 6f);
                return new float[]{Mth.lerp(settle, 1f, 0f), Mth.lerp(settle, ease(t / 2f) * 1.6f, 0f), 0f, 0f};
            }
            case 4: { // lob, then settle
                float settle = ease((t - 7f) / 7f);
                return new float[]{Mth.lerp(settle, 1f, 0f), 0f, Mth.lerp(settle, ease(t / 3f), 0f), 0f};
            }
            case 5: { // pierce builds, kick on the loose, then settle
                float settle = ease((t - 16f) / 9f);
                // Draw falls from 1 to 0 as the pose settles between t = 16 and t = 25.
                return new float[]{1f - settle, Mth.lerp(settle, ease((t - 12f) / 3f), 0f), 0f,
                        Mth.lerp(settle, ease(t / 6f), 0f)};
            }
            default:
                return new float[]{0f, 0f, 0f, 0f};
        }
    }

    /** First-person viewmodel transform. */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s,
                                            float partial, float equipProcess, float age) {
        final float side = arm == HumanoidArm.RIGHT ? 1f : -1f;

        float[] now = firstPersonParams(s.step, s.stepTick + partial, s.gauge);
        // Uses the same 3-tick blend from the previous step as the third-person stance.
        float blend = (s.blendAge + partial) / BLEND;
        if (blend < 1f) {
            float[] prev = firstPersonParams(s.prevStep, s.prevStepTick + s.blendAge + partial, s.gauge);
            now = lerp(prev, now, ease(blend));
        }
        float draw = now[0];
        float kick = now[1];
        float lob = now[2];
        float pierce = now[3];

        // Base position, lowered while equipping.
        pose.translate(side * (0.56f), -0.52f - 0.60f * equipProcess, -0.72f);

        // DRAW: pull in toward the centre and up.
        pose.translate(-side * 0.30f * draw, 0.16f * draw, -0.10f * draw);
        pose.translate(-side * 0.06f * pierce, 0.04f * pierce, -0.14f * pierce);
        pose.translate(0f, 0.10f * lob, 0.06f * kick);

        // Rotate about a point 0.16 above the item origin.
        pose.translate(0f, -0.16f, 0f);
        // The rotations turn about a point 0.16 below the item origin and are undone at the end by
        // the matching translate.
        pose.mulPose(Axis.YP.rotationDegrees(side * (-18f + 16f * draw)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * (-6f - 8f * draw)));
        // At full lob the item tilts -34 degrees; at full kick it tilts +14.
        pose.mulPose(Axis.XP.rotationDegrees(6f - 34f * lob + 14f * kick - 8f * pierce));
        pose.translate(0f, 0.16f, 0f);
    }
}
