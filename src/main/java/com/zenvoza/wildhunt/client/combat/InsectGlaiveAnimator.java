/*
 * Computes procedural insect glaive poses in third and first person. Six step curves with windup
 * and follow-through are blended over BLEND ticks when the step changes. It follows the same rig
 * layout as the horn, but adds a full-turn spin step. Its twist is wrapped by whole turns when
 * blending away, so the body does not spin back.
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Insect glaive player animations: a step→pose curve with anticipation and follow-through,
 * blended between steps.
 */
public final class InsectGlaiveAnimator {

    private InsectGlaiveAnimator() {}

    private static final int RAX = 0, RAY = 1, RAZ = 2;
    private static final int LAX = 3, LAY = 4, LAZ = 5;
    private static final int TWIST = 6, LEAN = 7;
    private static final int RLX = 8, LLX = 9;
    /**
     * Crossfade length in ticks after a step change.
     */
    private static final float BLEND = 4f;

    /**
     * Returns a new array on every call, so it can be edited freely.
     */
    private static float[] idle() {
        // Relaxed carry.
        return new float[] {-0.30f, 0.05f, 0.08f, -0.55f, 0.70f, -0.10f, 0.12f, 0.03f, 0f, 0f};
    }

    /**
     * Smoothstep with clamping; inputs below 0 give 0 and above 1 give 1, e.g. 0.5 stays 0.5.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    private static float[] lerp(float[] a, float[] b, float k) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) out[i] = Mth.lerp(k, a[i], b[i]);
        return out;
    }

    /**
     * Every case starts from the carry. Steps 4 and 5 never blend back, so their end pose holds
     * until the next step's crossfade. Unknown steps give the plain carry.
     */
    private static float[] pose(int step, float t, float age) {
        float[] p = idle();
        switch (step) {
            case 1: { // rising slash
                float wind = ease(t / 3f);
                float rise = ease((t - 3f) / 4f);
                // Returns to the carry over ticks 11–18.
                float back = ease((t - 11f) / 7f);
                // Windup moves the arm from -0.30 to -0.10 over ticks 0–3, then the rise swings it
                // to -1.75 over ticks 3–7.
                p[RAX] = Mth.lerp(rise, Mth.lerp(wind, -0.30f, -0.10f), -1.75f);
                p[RAY] = Mth.lerp(rise, 0.35f, -0.35f);
                p[RAZ] = Mth.lerp(rise, 0.55f * wind, -0.15f);
                p[LAX] = Mth.lerp(rise, -0.50f, -1.60f);
                p[LAY] = 0.55f;
                p[TWIST] = Mth.lerp(rise, 0.45f, -0.30f);
                p[LEAN] = Mth.lerp(rise, 0.18f, -0.08f);
                p[RLX] = -0.15f;
                p[LLX] = 0.15f;
                return lerp(p, idle(), back);
            }
            case 2: { // horizontal sweep
                float wind = ease(t / 5f);
                // (t − 7 + 2) / 5 equals (t − 5) / 5, so the sweep runs over ticks 5–10, right
                // after the 5-tick windup.
                float sweep = ease((t - 7f + 2f) / 5f);
                // Side is -1 at tick 5 and +1 by tick 10, driving the yaw of both arms and the
                // twist.
                float side = Mth.lerp(sweep, -1f, 1f) * wind;
                p[RAX] = -1.45f;
                p[RAY] = -1.0f * side;
                p[LAX] = -1.35f;
                p[LAY] = 0.30f - 0.80f * side;
                p[TWIST] = -0.70f * side;
                p[LEAN] = 0.15f;
                p[RLX] = -0.18f;
                p[LLX] = 0.18f;
                float back = ease((t - 14f) / 6f);
                return lerp(p, idle(), back);
            }
            case 3: { // full-turn spin
                // Twist rises from 0 to one full turn (2π) over ticks 2–14, while the arms extend
                // over ticks 0–3.
                float spin = ease((t - 2f) / 12f) * 6.2831855f;
                float out = ease(t / 3f);
                p[RAX] = Mth.lerp(out, -0.95f, -1.55f);
                p[RAY] = -0.40f * out;
                p[LAX] = Mth.lerp(out, -1.15f, -1.50f);
                p[LAY] = 0.80f * out;
                p[TWIST] = spin;
                p[LEAN] = 0.20f * out;
                p[RLX] = -0.30f * out;
                p[LLX] = 0.30f * out;
                float back = ease((t - 18f) / 8f);
                // Settle at a full turn so the blend back doesn't unwind the spin.
                float[] rest = idle();
                // After tick 26 the twist rests at 2π, which renders the same as 0.
                rest[TWIST] = 6.2831855f;
                return lerp(p, rest, back);
            }
            case 4: { // raised overhead, held
                float up = ease(t / 4f);
                p[RAX] = Mth.lerp(up, -0.95f, -2.70f);
                p[RAY] = 0f;
                p[RAZ] = 0.25f * up;
                p[LAX] = Mth.lerp(up, -1.15f, -2.50f);
                p[LAY] = 0.25f;
                p[LAZ] = -0.30f * up;
                // A 0.02-radian sway driven by age, not t, keeps the held pose moving.
                p[LEAN] = -0.20f * up + Mth.sin(age * 0.6f) * 0.02f;
                p[RLX] = 0.65f * up;
                p[LLX] = 0.45f * up;
                return p;
            }
            case 5: { // downward chop
                float chop = ease(t / 4f);
                float after = ease((t - 8f) / 6f);
                // Chops from -2.90 to -0.75 over ticks 0–4, then settles to -1.60 over ticks 8–14
                // and stays there.
                p[RAX] = Mth.lerp(after, Mth.lerp(chop, -2.90f, -0.75f), -1.60f);
                p[RAZ] = 0.15f;
                p[LAX] = Mth.lerp(after, Mth.lerp(chop, -2.70f, -0.90f), -1.70f);
                p[LAY] = 0.50f;
                p[LEAN] = Mth.lerp(after, 0.45f * chop, 0.10f);
                p[TWIST] = 0.15f;
                p[RLX] = 0.40f;
                p[LLX] = 0.20f;
                return p;
            }
            case 6: { // left-arm fling
                float out = ease(t / 3f);
                float back = ease((t - 6f) / 4f);
                p[LAX] = Mth.lerp(out, -1.15f, -1.75f);
                // Left arm swings out over ticks 0–3 and returns over ticks 6–10.
                p[LAY] = Mth.lerp(out, 0.62f, -0.20f);
                p[TWIST] = Mth.lerp(out, 0.18f, -0.15f);
                return lerp(p, idle(), back);
            }
            default:
                return p;
        }
    }

    /**
     * Same crossfade as the horn; the previous step keeps running at its own tick plus the elapsed
     * blend time.
     */
    private static float[] current(WeaponState s, float partial, float age) {
        float[] now = pose(s.step, s.stepTick + partial, age);
        float blend = (s.blendAge + partial) / BLEND;
        if (blend >= 1f) return now;
        float[] prev = pose(s.prevStep, s.prevStepTick + s.blendAge + partial, age);
        // Twist repeats every full turn; blending out of the spin starts from the turn nearest the target.
        if (s.prevStep == 3) prev[TWIST] -= 6.2831855f * Math.round((prev[TWIST] - now[TWIST]) / 6.2831855f);
        return lerp(prev, now, ease(blend));
    }

    /**
     * Same model mapping as the horn, with a 0.06 walk bob and no head tilt.
     */
    public static void poseThirdPerson(HumanoidModel<?> m, WeaponState s, float partial, float age,
                                       float limbSwing, float limbAmount) {
        float[] p = current(s, partial, age);
        float bob = Mth.cos(limbSwing * 0.6662f) * 0.06f * limbAmount;
        m.rightArm.xRot = p[RAX] + bob;
        m.rightArm.yRot = p[RAY];
        m.rightArm.zRot = p[RAZ];
        m.leftArm.xRot = p[LAX] + bob;
        m.leftArm.yRot = p[LAY];
        m.leftArm.zRot = p[LAZ];
        float tw = p[TWIST];
        m.body.yRot = tw;
        // During the spin the twist reaches 2π, so the arm origins travel all the way around the
        // body.
        float cos = Mth.cos(tw), sin = Mth.sin(tw);
        m.rightArm.x = -5f * cos;
        m.rightArm.z = 5f * sin;
        m.leftArm.x = 5f * cos;
        m.leftArm.z = -5f * sin;
        m.rightArm.yRot += tw;
        m.leftArm.yRot += tw;
        // Torso lean about a y=12 waist.
        float a = p[LEAN];
        // E.g. full chop lean 0.45 gives dy ≈ 1.19 and dz ≈ -5.22.
        float dy = 12f - 12f * Mth.cos(a), dz = -12f * Mth.sin(a);
        m.body.xRot = a;
        m.body.y += dy;
        m.body.z = dz;
        m.head.y += dy;
        m.head.z = dz;
        m.rightArm.y += dy;
        m.leftArm.y += dy;
        m.rightArm.z += dz;
        m.leftArm.z += dz;
        // Copied after the head moves so the overlay stays aligned.
        m.hat.copyFrom(m.head);
        m.rightLeg.xRot += p[RLX];
        m.leftLeg.xRot += p[LLX];
    }

    // First person — params (raise, sweep, chop, spin, fling, roll).
    private static float[] firstPersonParams(int step, float t, float age) {
        // Uses the same timings as the third-person curves; any other step gives all zeros.
        switch (step) {
            case 1: {
                float wind = ease(t / 3f);
                float rise = ease((t - 3f) / 4f);
                float back = ease((t - 11f) / 7f);
                // Roll goes to -1 during the windup, then to +1 during the rise.
                float roll = Mth.lerp(rise, -1.0f * wind, 1f);
                float raise = Mth.lerp(rise, -0.25f * wind, -0.15f);
                return new float[] {Mth.lerp(back, raise, 0f), Mth.lerp(back, 0.15f * wind - 0.25f * rise, 0f),
                        0f, 0f, 0f, Mth.lerp(back, roll, 0f)};
            }
            case 2: {
                float wind = ease(t / 5f);
                float sweep = ease((t - 7f + 2f) / 5f);
                float back = ease((t - 14f) / 6f);
                return new float[] {Mth.lerp(back, -0.45f * wind, 0f),
                        Mth.lerp(back, Mth.lerp(sweep, -1f, 1f) * wind, 0f), 0f, 0f, 0f,
                        Mth.lerp(back, -0.30f * wind, 0f)};
            }
            case 3: {
                float out = ease(t / 3f);
                // The spin weight runs 0 to 1 and becomes 360° of yaw; back returns it to 0 over
                // ticks 18–26.
                float spin = ease((t - 2f) / 12f);
                float back = ease((t - 18f) / 8f);
                return new float[] {
                        Mth.lerp(back, -0.5f * out, 0f),
                        0f, 0f,
                        Mth.lerp(back, spin, 0f),
                        0f,
                        Mth.lerp(back, -0.35f * out, 0f),
                };
            }
            case 4: {
                float up = ease(t / 4f);
                // Full raise is 1.30, which gives 91° of pitch.
                return new float[] {1.30f * up + Mth.sin(age * 0.5f) * 0.02f, 0f, 0f, 0f, 0f, 0f};
            }
            case 5: {
                float chop = ease(t / 4f);
                float after = ease((t - 8f) / 6f);
                // Raise drops from 1.30 to 0 as the chop goes to 1 over ticks 0–4; by tick 14 they
                // settle at 0.40 and 0.30, which gives a pitch of 28 − 28.5 = -0.5°.
                return new float[] {Mth.lerp(after, 1.30f * (1f - chop), 0.40f), 0f, Mth.lerp(after, chop, 0.30f),
                        0f, 0f, 0f};
            }
            case 6: {
                float out = ease(t / 3f);
                float back = ease((t - 6f) / 4f);
                // Only fling returns to 0; the fixed raise and the sweep offset stay until the
                // step changes.
                return new float[] {0.10f, -0.15f * out, 0f, 0f, Mth.lerp(back, out, 0f), 0f};
            }
            default:
                return new float[] {0f, 0f, 0f, 0f, 0f, 0f};
        }
    }

    /**
     * Side mirrors x offsets, yaw and roll for the left hand; rotations pivot 0.20 units below.
     */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s,
                                            float partial, float equipProcess, float age) {
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float[] now = firstPersonParams(s.step, s.stepTick + partial, age);
        float blend = (s.blendAge + partial) / BLEND;
        if (blend < 1f) {
            float[] prev = firstPersonParams(s.prevStep, s.prevStepTick + s.blendAge + partial, age);
            now = lerp(prev, now, ease(blend));
        }
        float raise = now[0], sweep = now[1], chop = now[2], spin = now[3];
        float fling = now[4], roll = now[5];
        pose.translate(side * 0.56f, -0.52f - 0.6f * equipProcess, -0.72f);
        pose.translate(side * 0.28f * sweep, 0f, 0.10f * Math.abs(sweep));
        pose.translate(0f, 0.28f * raise, 0.12f * raise);
        pose.translate(-side * 0.10f * fling, 0.05f * fling, -0.15f * fling);
        pose.translate(0f, -0.20f, 0f); // rotation pivot
        // Mirrored for the left hand.
        pose.mulPose(Axis.YP.rotationDegrees(side * (55f * sweep + 360f * spin)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * (-8f * raise + 42f * roll)));
        // Pitch has no side factor, so both hands tilt the same way.
        pose.mulPose(Axis.XP.rotationDegrees(70f * raise - 95f * chop));
        pose.translate(0f, 0.20f, 0f);
    }
}
