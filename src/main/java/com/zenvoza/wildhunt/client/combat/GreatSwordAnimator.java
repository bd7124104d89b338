package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * The great sword's pose system — keyframes over the player model's arm
 * angles, blended with smoothstep eases. Parameter layout (12 floats):
 * right-arm xyz, left-arm xyz, body-yaw twist, body-lean pitch, right-leg
 * drive, left-leg drive, blade pitch, blade yaw.
 */
public final class GreatSwordAnimator {
    // parameter layout
    private static final int RAX = 0, RAY = 1, RAZ = 2;
    /**
     * Indices into the 12-float pose array. Arm, twist, lean and leg entries are radians; BLADE
     * and BYAW are degrees.
     */
    private static final int LAX = 3, LAY = 4, LAZ = 5;
    private static final int TWIST = 6, LEAN = 7, RLX = 8, LLX = 9;
    private static final int BLADE = 10, BYAW = 11;

    /** ticks to blend when the step changes */
    private static final float BLEND = 4f;

    /** vertical offset from the sword's transform to the off-hand grip */
    public static final float OFFHAND_GRIP_Y = -0.3f;

    private GreatSwordAnimator() {}

    // resting stance
    private static float[] idle() {
        // A fresh array on every call, because callers mutate the result in place.
        return new float[] {-0.45f, 0.15f, 0.1f,  -0.55f, 0.75f, -0.1f,
                0.2f, 0.05f, 0f, 0f, -64f, 0f};
    }

    // raised: both arms up overhead; amount blends from idle
    private static float[] raised(float amount) {
        // amount 0 gives idle and 1 gives fully overhead. RAY, RLX, LLX and BYAW stay at idle.
        float[] p = idle();
        p[RAX] = Mth.lerp(amount, p[RAX], -2.35f);
        p[RAZ] = Mth.lerp(amount, p[RAZ], 0.3f);
        p[LAX] = Mth.lerp(amount, p[LAX], -2.3f);
        p[LAY] = Mth.lerp(amount, p[LAY], 0.4f);
        p[LAZ] = Mth.lerp(amount, p[LAZ], -0.35f);
        p[LEAN] = Mth.lerp(amount, p[LEAN], -0.2f);
        p[TWIST] = Mth.lerp(amount, p[TWIST], 0.15f);
        p[BLADE] = Mth.lerp(amount, p[BLADE], 30f);
        return p;
    }

    // chopped: arms ahead and down — depth 0 is a normal chop, up to 1 a
    // deeper one; the body leans and the blade pitches further with depth
    private static float[] chopped(float depth) {
        float[] p = idle();
        // Absolute values, not blended. Depth 0 gives RAX -0.5 and BLADE -125; depth 1 gives -0.65
        // and -140.
        p[RAX] = -0.5f - 0.15f * depth;
        p[RAZ] = 0.1f;
        p[LAX] = -0.55f - 0.15f * depth;
        p[LAY] = 0.5f;
        p[LEAN] = 0.35f + 0.12f * depth;
        p[TWIST] = 0.1f;
        p[RLX] = -0.25f - 0.1f * depth;
        p[LLX] = 0.25f + 0.1f * depth;
        p[BLADE] = -125f - 15f * depth;
        return p;
    }

    private static float ease(float t) {
        // Clamping lets phases pass fractions below 0 or above 1. Before its window a phase holds
        // 0, and after it holds 1.
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static float[] lerp(float[] a, float[] b, float k) {
        // Output length follows a, so b must be at least as long. k = 0 yields a copy of a.
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) out[i] = Mth.lerp(k, a[i], b[i]);
        return out;
    }

    /**
     * t is ticks into the step, including the partial tick. level is the gauge, and age drives
     * sway. Unknown steps fall back to idle.
     */
    private static float[] pose(int step, float t, int level, float age) {
        return switch (step) {
            // raise overhead, chop down, then recover to idle
            case 1 -> {
                // The raise completes at t=7 and holds to t=9. The chop runs 9→13 and the recovery
                // 17→24. "back" stays 0 until 17.
                if (t < 9f) yield raised(ease(t / 7f));
                float chop = ease((t - 9f) / 4f);
                float[] p = lerp(raised(1f), chopped(0f), chop);
                float back = ease((t - 17f) / 7f);
                yield lerp(p, idle(), back);
            }
            // side sweep from one side across to the other, then recover
            case 2 -> {
                float[] p = idle();
                float wind = ease(t / 6f);
                float sweep = ease((t - 7f) / 5f);
                // side goes 0→-1 while winding (t 0..6), then -1→+1 during the sweep (t 7..12).
                // Recovery runs 15→22.
                float side = Mth.lerp(sweep, -1f, 1f) * wind;
                p[RAX] = -1.25f;
                p[RAY] = -0.9f * side;
                p[LAX] = -1.2f;
                p[LAY] = 0.2f - 0.8f * side;
                p[TWIST] = -0.6f * side;
                p[LEAN] = 0.15f;
                p[RLX] = -0.15f;
                p[LLX] = 0.15f;
                p[BLADE] = Mth.lerp(wind, -64f, -85f);
                float back = ease((t - 15f) / 7f);
                yield lerp(p, idle(), back);
            }
            // charging: blade held raised, swaying more with the charge level
            case 3 -> {
                float q = Mth.clamp(t / 46f, 0f, 1f);
                float[] p = raised(0.7f + 0.3f * q);
                // q reaches 1 at t=46. amp runs from 0.012 (level 0, q 0) to 0.058 (level 3, q 1).
                float amp = 0.012f * (level + 1) + 0.01f * q;
                p[RAX] += Mth.sin(age * 1.7f) * amp;
                p[LAX] += Mth.cos(age * 1.9f) * amp;
                p[LEAN] += Mth.sin(age * 1.3f) * amp * 0.5f;
                p[BLADE] -= 8f * q;
                p[BLADE] += Mth.sin(age * 2.3f) * amp * 40f; // blade jitters as the charge builds
                p[RLX] = -0.12f * q;
                p[LLX] = 0.12f * q;
                yield p;
            }
            // charged release: chop from overhead, deeper with the charge level
            case 4 -> {
                // Level 0 gives depth 0.5 and level 3 gives 1.0. A higher gauge would push depth
                // past 1.
                float depth = 0.5f + 0.5f * (level / 3f);
                float chop = ease(t / 6f);
                float[] p = lerp(raised(1f), chopped(depth), chop);
                float back = ease((t - 16f) / 9f);
                yield lerp(p, idle(), back);
            }
            case 5 -> {
                float in = ease(t / 3f); // eases onto the pose in 3 ticks
                float[] p = idle();
                p[RAX] = -0.7f;
                p[RAY] = 0.6f;
                p[RAZ] = 0.2f;
                p[LAX] = -1.3f;
                p[LAY] = 0.2f;
                p[LAZ] = -0.3f;
                p[TWIST] = -0.4f;
                p[LEAN] = 0.5f;
                p[RLX] = -0.5f;
                p[LLX] = 0.4f;
                p[BLADE] = 25f;
                p[BYAW] = -35f;
                yield lerp(idle(), p, in);
            }
            default -> idle();
        };
    }

    /** Interpolated pose for this tick, blending from the previous step. */
    private static float[] current(WeaponState s, float partial, float age) {
        float[] now = pose(s.step, s.stepTick + partial, s.gauge, age);
        // blendAge counts ticks since the step changed. After BLEND (4) ticks the previous step is
        // no longer evaluated.
        float blend = (s.blendAge + partial) / BLEND;
        if (blend >= 1f) return now;
        // The old step keeps advancing during the blend, so it doesn't freeze mid-motion.
        float[] prev = pose(s.prevStep, s.prevStepTick + s.blendAge + partial, s.gauge, age);
        return lerp(prev, now, ease(blend));
    }

    /** Blade pitch and yaw in degrees, with the pitch taken relative to the
     *  right arm's forward angle. */
    public static float[] bladeAngles(WeaponState s, float partial, float age) {
        float[] p = current(s, partial, age);
        // RAX is in radians and BLADE in degrees. In idle, RAX -0.45 rad ≈ 25.8°, giving a pitch
        // of about -89.8.
        float armForwardDeg = -p[RAX] * (180f / Mth.PI);
        return new float[] {p[BLADE] - armForwardDeg, p[BYAW]};
    }

    /** Same blade pitch/yaw, without the arm correction. */
    public static float[] bladeAbsolute(WeaponState s, float partial, float age) {
        float[] p = current(s, partial, age);
        return new float[] {p[BLADE], p[BYAW]};
    }

    /** Pose the player model's parts for third person. */
    public static void poseThirdPerson(HumanoidModel<?> m, WeaponState s, float partial,
                                       float age, float limbSwing, float limbAmount) {
        float[] p = current(s, partial, age);
        // keep a damped walking swing under the override
        float bob = Mth.cos(limbSwing * 0.6662f) * 0.08f * limbAmount;
        m.rightArm.xRot = p[RAX] + bob;
        m.rightArm.yRot = p[RAY];
        m.rightArm.zRot = p[RAZ];
        m.leftArm.xRot = p[LAX] + bob;
        m.leftArm.yRot = p[LAY];
        m.leftArm.zRot = p[LAZ];

        // twist the trunk, then carry the arms' shoulder positions with it
        float tw = p[TWIST];
        m.body.yRot = tw;
        float cos = Mth.cos(tw), sin = Mth.sin(tw);
        // Shoulders sit 5 units either side of the body centre, turned by the twist. These assign
        // x/z, so the lean below must add to z afterwards.
        m.rightArm.x = -5f * cos;
        m.rightArm.z = 5f * sin;
        m.leftArm.x = 5f * cos;
        m.leftArm.z = -5f * sin;
        m.rightArm.yRot += tw;
        m.leftArm.yRot += tw;

        // lean the trunk forward about the hips; head and arms follow
        float a = p[LEAN];
        // Pivot is at the hips, 12 units below the shoulders. For a lean of 0.35, dy ≈ 0.73 and dz
        // ≈ -4.11.
        float dy = 12f - 12f * Mth.cos(a);
        float dz = -12f * Mth.sin(a);
        m.body.xRot = a;
        m.body.y += dy;
        m.body.z = dz;
        m.head.y += dy;
        m.head.z = dz;
        // The hat must copy the head after the head has been moved.
        m.hat.copyFrom(m.head);
        m.rightArm.y += dy;
        m.leftArm.y += dy;
        m.rightArm.z += dz;
        m.leftArm.z += dz;

        // legs: added on top of their own walk swing
        m.rightLeg.xRot += p[RLX];
        m.leftLeg.xRot += p[LLX];
    }

    // first-person params: [raise, chop, sweep, lunge]
    //   raise  — lifts the blade up and forward
    //   chop   — pitches the blade down
    //   sweep  — -1..1 side-to-side swing
    //   lunge  — forward drive
    private static float[] firstPersonParams(int step, float t, int level, float age) {
        // Timings match pose() step for step, so first- and third-person views stay in sync.
        return switch (step) {
            // raise, chop, recover
            case 1 -> {
                float raise = ease(t / 7f);
                float chop = ease((t - 9f) / 4f);
                float back = ease((t - 17f) / 7f);
                // The guard lift fades out as the chop comes in.
                float guard = raise * (1f - chop);
                yield new float[] {Mth.lerp(back, guard, 0.15f), Mth.lerp(back, chop, 0f), 0f, 0f};
            }
            // side sweep across the view, then recover
            case 2 -> {
                float wind = ease(t / 6f);
                float sweep = ease((t - 7f) / 5f);
                float back = ease((t - 15f) / 7f);
                yield new float[] {Mth.lerp(back, 0.35f, 0.15f), 0f,
                        Mth.lerp(back, Mth.lerp(sweep, -1f, 1f) * wind, 0f), 0f};
            }
            case 3 -> { // charging: held raised, jittering
                float q = Mth.clamp(t / 46f, 0f, 1f);
                float amp = 0.02f * (level + 1);
                yield new float[] {0.7f + 0.3f * q + Mth.sin(age * 1.9f) * amp, 0f,
                        Mth.cos(age * 1.4f) * amp, 0f};
            }
            // charged chop, stronger with the charge level
            case 4 -> {
                // chop can exceed 1 (1.45 at level 3). Raise is clamped at 0, but the pitch uses
                // the unclamped chop for a deeper swing.
                float chop = ease(t / 6f) * (1f + 0.15f * level);
                float back = ease((t - 16f) / 9f);
                yield new float[] {Mth.lerp(back, 1f - Math.min(1f, chop), 0.15f),
                        Mth.lerp(back, chop, 0f), 0f, 0f};
            }
            // forward lunge with a slight sweep
            case 5 -> {
                float in = ease(t / 3f);
                yield new float[] {0.15f, 0f, -0.4f * in, in};
            }
            default -> new float[] {0.15f, 0f, 0f, 0f};
        };
    }

    /**
     * Transform the greatsword's first-person item matrix: raise lifts the blade,
     * chop pitches it down, sweep swings it side to side, lunge drives it forward.
     */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s,
                                            float partial, float equipProcess, float age) {
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float[] now = firstPersonParams(s.step, s.stepTick + partial, s.gauge, age);
        float blend = (s.blendAge + partial) / BLEND;
        if (blend < 1f) {
            // Same blending as current(), applied to the four first-person parameters.
            float[] prev = firstPersonParams(s.prevStep, s.prevStepTick + s.blendAge + partial, s.gauge, age);
            now = lerp(prev, now, ease(blend));
        }
        float raise = now[0], chop = now[1], sweep = now[2], lunge = now[3];

        // base hand placement, lowered by the equip progress
        pose.translate(side * 0.56f, -0.52f - 0.60f * equipProcess, -0.72f);
        pose.translate(-side * 0.16f, -0.06f, -0.05f);
        pose.translate(-side * 0.25f * lunge, -0.10f * lunge, -0.30f * lunge); // lunge: inward, down and forward
        pose.translate(side * 0.30f * sweep, 0f, 0.12f * Math.abs(sweep));
        pose.translate(0f, 0.30f * raise, 0.10f * raise);        // raise: up and back

        // rotate about a point just below the grip
        pose.translate(0f, -0.15f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(side * (-10f + 60f * sweep)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * (-8f - 10f * raise)));
        pose.mulPose(Axis.XP.rotationDegrees(12f + 80f * raise - 120f * chop));
        pose.translate(0f, 0.15f, 0f);
    }
}
