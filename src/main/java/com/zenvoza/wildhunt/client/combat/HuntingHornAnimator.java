/*
 * Computes procedural hunting horn poses for a player, both as rotations on a humanoid model in
 * third person and as offsets and rotations on a pose stack in first person. Each path turns the
 * weapon state's step and tick time into parameters through a per-step curve built from eased
 * phases. For the first BLEND ticks after a step change, it crossfades from the previous step's
 * curve, which keeps running in time. Third person drives a ten-value rig, while first person
 * reduces the same timings to four weights. The weapon state is only read here.
 */
package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Hunting horn player animations.
 *
 * Rig params: [0]rX [1]rY [2]rZ = right arm, [3]lX [4]lY [5]lZ = left arm, [6] torso twist,
 * [7] torso lean (bends about a y=12 waist), [8]/[9] right/left leg xRot; arm origins follow
 * the twist and lean.
 */
public final class HuntingHornAnimator {

    private HuntingHornAnimator() {}

    private static final int RAX = 0, RAY = 1, RAZ = 2;
    private static final int LAX = 3, LAY = 4, LAZ = 5;
    private static final int TWIST = 6;
    private static final int LEAN = 7;
    private static final int RLX = 8, LLX = 9;

    /**
     * Length of a step-change crossfade in ticks; blendAge plus partial divided by this gives the
     * fraction, e.g. blendAge 2 and partial 0.5 give 0.625, and 4 or more means no blending.
     */
    private static final float BLEND = 4f;

    /**
     * Returns a new array on every call, so callers can overwrite entries freely; entries follow
     * the index constants above.
     */
    private static float[] idle() {
        // Base carry pose.
        return new float[] {-1.05f, 0.30f, 0.35f, -0.60f, 0.55f, -0.25f, 0.22f, 0.04f, 0.0f, 0.0f};
    }

    /**
     * Amount 0 gives the carry and 1 the full playing pose; e.g. amount 0.5 puts right arm pitch
     * at (-1.05 + -1.95) / 2 = -1.5. Callers pass eased values, so the result stays between the
     * two poses.
     */
    private static float[] playing(float amount) {
        // Blends the carry toward the playing pose with the horn raised to the mouth.
        float[] p = idle();
        p[RAX] = Mth.lerp(amount, p[RAX], -1.95f);
        p[RAY] = Mth.lerp(amount, p[RAY], 0.22f);
        p[RAZ] = Mth.lerp(amount, p[RAZ], 0.45f);
        p[LAX] = Mth.lerp(amount, p[LAX], -1.35f);
        p[LAY] = Mth.lerp(amount, p[LAY], 0.62f);
        p[LAZ] = Mth.lerp(amount, p[LAZ], -0.50f);
        p[TWIST] = Mth.lerp(amount, p[TWIST], 0.30f);
        // The playing pose leans slightly back.
        p[LEAN] = Mth.lerp(amount, p[LEAN], -0.14f);
        p[RLX] = Mth.lerp(amount, p[RLX], -0.10f);
        p[LLX] = Mth.lerp(amount, p[LLX], 0.12f);
        return p;
    }

    /**
     * Smoothstep: clamps to 0..1, then applies 3t² − 2t³ so motion starts and stops with zero
     * speed; e.g. 0.25 gives 0.15625. The clamp keeps a phase at 0 before its start tick and at 1
     * after its end.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * Componentwise blend into a new array sized by the first argument; k 0 gives a, 1 gives b.
     */
    private static float[] lerp(float[] a, float[] b, float k) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) out[i] = Mth.lerp(k, a[i], b[i]);
        return out;
    }

    /**
     * Each case chains phases by shifting t, e.g. ease((t - 13) / 7) stays 0 until tick 13 and
     * reaches 1 at tick 20. Only the default case reads age; any step other than 1–5 gets the
     * breathing carry.
     */
    private static float[] pose(int step, float t, int gauge, float age) {
        switch (step) {
            case 1: { // sideways sweep, left to right
                float wind = ease(t / 3f);
                float through = ease((t - 3f) / 4f);
                float[] p = idle();
                // Scaling by wind starts the sweep from zero: side is 0 at tick 0, -1 at tick 3,
                // and +1 by tick 7.
                float side = Mth.lerp(through, -1f, 1f) * wind;
                p[RAX] = -1.35f;
                p[RAY] = -0.85f * side;
                p[RAZ] = 0.25f;
                p[LAX] = -1.15f;
                p[LAY] = 0.25f - 0.7f * side;
                p[TWIST] = -0.55f * side;
                p[LEAN] = 0.14f;
                // Ticks 13–20 return the whole pose to the carry, which then holds without
                // breathing until the step changes.
                return lerp(p, idle(), ease((t - 13f) / 7f));
            }
            case 2: { // sideways sweep, right to left
                float wind = ease(t / 3f);
                float through = ease((t - 3f) / 4f);
                float[] p = idle();
                // Mirror of step 1: side runs from +1 to -1.
                float side = Mth.lerp(through, 1f, -1f) * wind;
                p[RAX] = -1.45f;
                p[RAY] = -0.85f * side;
                p[RAZ] = 0.20f;
                p[LAX] = -1.20f;
                p[LAY] = 0.25f - 0.7f * side;
                p[TWIST] = -0.55f * side;
                p[LEAN] = 0.12f;
                return lerp(p, idle(), ease((t - 13f) / 7f));
            }
            case 3: { // overhead, then down
                float up = ease(t / 5f);
                float down = ease((t - 6f) / 3f);
                float[] p = idle();
                // Raises toward -2.55 over ticks 0–5, then ticks 6–9 pull toward -0.35 from
                // wherever the raise reached.
                p[RAX] = Mth.lerp(down, Mth.lerp(up, -1.05f, -2.55f), -0.35f);
                p[RAY] = 0.10f;
                p[RAZ] = Mth.lerp(down, 0.30f, 0.05f);
                p[LAX] = Mth.lerp(down, Mth.lerp(up, -0.60f, -2.35f), -0.40f);
                p[LAY] = 0.45f;
                p[LAZ] = Mth.lerp(down, -0.35f, -0.10f);
                // Leans back by up to 0.20 while raised, then forward to 0.34 on the way down.
                p[LEAN] = Mth.lerp(down, -0.20f * up, 0.34f);
                p[RLX] = Mth.lerp(down, 0f, -0.28f);
                p[LLX] = Mth.lerp(down, 0f, 0.24f);
                // Returns to the carry over ticks 17–24.
                return lerp(p, idle(), ease((t - 17f) / 7f));
            }
            case 4:
            case 5: { // playing; step 5 is the longer encore
                boolean encore = step == 5;
                float in = ease(t / 5f);
                // Lowering starts at tick 24, or 32 for the encore, and ends 7 ticks later.
                float out = ease((t - (encore ? 32f : 24f)) / 7f);
                float[] p = playing(in);
                // Scaled by in so the breathing fades in with the raise; period is about 25 ticks
                // (2π·4), or about 31 for the encore.
                float breath = Mth.sin(t / (encore ? 5f : 4f)) * (encore ? 0.055f : 0.04f) * in;
                p[RAX] += breath;
                p[LAX] += breath * 0.7f;
                p[LEAN] += breath * 0.5f;
                // Slow extra sway of the twist, period about 57 ticks (2π·9).
                p[TWIST] += Mth.sin(t / 9f) * 0.06f * in;
                return lerp(p, idle(), out);
            }
            // Uses age rather than t, so the breathing keeps running through step changes.
            default: {
                float[] p = idle();
                // Subtle idle breathing so the carry is never frozen.
                p[RAX] += Mth.sin(age * 0.05f) * 0.022f;
                p[LAX] += Mth.cos(age * 0.042f) * 0.02f;
                p[LEAN] += Mth.sin(age * 0.035f) * 0.012f;
                return p;
            }
        }
    }

    /**
     * The previous step is evaluated at its own tick plus the elapsed blend time, so it keeps
     * moving while it fades out. After the blend ends, only the current step is computed.
     */
    private static float[] current(WeaponState s, float partial, float age) {
        float[] now = pose(s.step, s.stepTick + partial, s.gauge, age);
        float blend = (s.blendAge + partial) / BLEND;
        if (blend >= 1f) return now;
        float[] prev = pose(s.prevStep, s.prevStepTick + s.blendAge + partial, s.gauge, age);
        return lerp(prev, now, ease(blend));
    }

    /**
     * Third person. The body is yawed by the TWIST axis and each arm origin is moved around
     * the body with it.
     */
    public static void poseThirdPerson(HumanoidModel<?> m, WeaponState s, float partial, float age,
                                       float limbSwing, float limbAmount) {
        float[] p = current(s, partial, age);
        // Walk bob from the limb swing cycle; limbAmount 0 adds nothing, and both arms get the
        // same pitch offset.
        float bob = Mth.cos(limbSwing * 0.6662f) * 0.07f * limbAmount;
        m.rightArm.xRot = p[RAX] + bob;
        m.rightArm.yRot = p[RAY];
        m.rightArm.zRot = p[RAZ];
        m.leftArm.xRot = p[LAX] + bob;
        m.leftArm.yRot = p[LAY];
        m.leftArm.zRot = p[LAZ];
        // Torso twist about the body's vertical axis, arms following.
        float tw = p[TWIST];
        m.body.yRot = tw;
        // Places the arm origins on a circle of radius 5 around the body axis: at twist 0 they sit
        // at x = ∓5, z = 0; at twist π/2 the right arm moves to x ≈ 0, z = 5.
        float cos = Mth.cos(tw), sin = Mth.sin(tw);
        m.rightArm.x = -5f * cos;
        m.rightArm.z = 5f * sin;
        m.leftArm.x = 5f * cos;
        m.leftArm.z = -5f * sin;
        // Adding the twist keeps each arm's yaw relative to the turned torso.
        m.rightArm.yRot += tw;
        m.leftArm.yRot += tw;
        // Torso lean about a y=12 waist: body, head and arm origins are offset so the lean
        // pivots at the waist instead of the neck.
        float a = p[LEAN];
        // Moves points 12 units above the waist along a circle; e.g. lean 0.14 gives dy ≈ 0.12 and
        // dz ≈ -1.67. Y offsets add to the existing positions, but body and head z are
        // overwritten. Arm z adds to the value the twist just set, so the twist must run first.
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
        // Tilt the head down onto the mouthpiece while playing.
        if (s.step == 4 || s.step == 5) {
            // Checks only the current step, so the tilt switches at step changes instead of
            // following the blend.
            m.head.xRot -= 0.22f;
        }
        // Copied after every head change so the overlay layer matches the head.
        m.hat.copyFrom(m.head);
        // Added on top of the model's existing leg swing.
        m.rightLeg.xRot += p[RLX];
        m.leftLeg.xRot += p[LLX];
    }

    // First person — a dedicated step→params curve: params are (raise, sweep, slam, playing).
    private static float[] firstPersonParams(int step, float t) {
        // Uses the same phase timings as the third-person curves, so both views stay in sync.
        switch (step) {
            case 1: {
                float wind = ease(t / 3f);
                float through = ease((t - 3f) / 4f);
                float back = ease((t - 13f) / 7f);
                return new float[] {0f, Mth.lerp(back, Mth.lerp(through, -1f, 1f) * wind, 0f), 0f, 0f};
            }
            case 2: {
                float wind = ease(t / 3f);
                float through = ease((t - 3f) / 4f);
                float back = ease((t - 13f) / 7f);
                return new float[] {0f, Mth.lerp(back, Mth.lerp(through, 1f, -1f) * wind, 0f), 0f, 0f};
            }
            case 3: {
                float up = ease(t / 5f);
                float down = ease((t - 6f) / 3f);
                float back = ease((t - 17f) / 7f);
                // Raise is up × (1 − down), so it falls as the slam rises; e.g. at tick 7.5 up is
                // 1 and down is 0.5, giving raise 0.5 and slam 0.5.
                return new float[] {Mth.lerp(back, up * (1f - down), 0f), 0f, Mth.lerp(back, down, 0f), 0f};
            }
            case 4:
            case 5: {
                boolean encore = step == 5;
                float in = ease(t / 5f);
                float out = ease((t - (encore ? 32f : 24f)) / 7f);
                // Hold ramps in over ticks 0–5, then out from tick 24 (32 for the encore) over 7
                // ticks.
                return new float[] {0f, 0f, 0f, Mth.lerp(out, in, 0f)};
            }
            default:
                return new float[] {0f, 0f, 0f, 0f};
        }
    }

    /**
     * Side is +1 for the right hand and -1 for the left, mirroring x offsets, yaw and roll.
     * Rotations happen between a 0.16 downward shift and its undo, so they pivot about that point.
     */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s,
                                            float partial, float equipProcess, float age) {
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        float[] now = firstPersonParams(s.step, s.stepTick + partial);
        float blend = (s.blendAge + partial) / BLEND;
        if (blend < 1f) {
            float[] prev = firstPersonParams(s.prevStep, s.prevStepTick + s.blendAge + partial);
            now = lerp(prev, now, ease(blend));
        }
        float raise = now[0], sweep = now[1], slam = now[2], hold = now[3];

        // equipProcess scales a downward offset of up to 0.6 units.
        pose.translate(side * 0.56f, -0.52f - 0.6f * equipProcess, -0.72f);
        pose.translate(-side * 0.12f, -0.04f, -0.04f);          // carry pose
        pose.translate(side * 0.30f * sweep, 0f, 0.12f * Math.abs(sweep)); // sideways sweep
        pose.translate(0f, 0.30f * raise, 0.10f * raise);       // raise
        pose.translate(-side * 0.24f * hold, 0.30f * hold, 0.10f * hold); // toward the mouth
        pose.translate(0f, -0.16f, 0f);                         // rotation pivot
        // Mirrored for the left hand.
        pose.mulPose(Axis.YP.rotationDegrees(side * (52f * sweep - 34f * hold)));
        pose.mulPose(Axis.ZP.rotationDegrees(side * (-8f - 10f * raise + 26f * hold)));
        // Pitch: base carry (10°), raised (+74°), slam down (-104°), playing (-28°).
        pose.mulPose(Axis.XP.rotationDegrees(10f + 74f * raise - 104f * slam - 28f * hold));
        // Undoes the pivot shift, so rotations don't move that point.
        pose.translate(0f, 0.16f, 0f);
    }
}
