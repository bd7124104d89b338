package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Longsword attack presentation. One target pose per {@link WeaponState} step,
 * eased between whenever the step changes.
 */
public final class LongSwordAnimator {

    /** Pose array layout: {rArmX, rArmY, rArmZ, lArmX, lArmY, lArmZ, twist, lean, ...}. */
    private static final int RAX = 0, RAY = 1, RAZ = 2, LAX = 3, LAY = 4, LAZ = 5, TWIST = 6, LEAN = 7;
    /** Leg pitch offsets, added on top of the walk cycle. */
    private static final int RLX = 8, LLX = 9;

    /** Ticks a pose change is eased over when the step switches. */
    private static final float BLEND = 4f;
    /**
     * One revolution in radians. A twist of this much puts the shoulders where a twist of zero
     * does, because cos and sin repeat every 2π.
     */
    private static final float FULL_TURN = (float) (Math.PI * 2.0);

    private LongSwordAnimator() {}

    // ---------- poses ----------

    /** Guard stance. */
    private static float[] idle() {
        // Ten slots: the eight named above plus the two leg offsets, which are zero in the guard
        // stance. Every pose starts from this array, so its length sets the length that lerp works
        // with.
        return new float[] {
                -0.45f, 0.15f, 0.10f,    // R arm
                -0.55f, 0.75f, -0.10f,   // L arm
                0.20f, 0.05f,            // twist, lean
                0f, 0f
        };
    }

    /** Blade raised overhead: the cleave's wind-up and its apex. */
    private static float[] overhead(float p) {
        float[] v = idle();
        v[RAX] = Mth.lerp(p, v[RAX], -2.45f);
        v[RAY] = Mth.lerp(p, v[RAY], 0.10f);
        v[RAZ] = Mth.lerp(p, v[RAZ], 0.25f);
        v[LAX] = Mth.lerp(p, v[LAX], -2.40f);
        v[LAY] = Mth.lerp(p, v[LAY], 0.35f);
        v[LAZ] = Mth.lerp(p, v[LAZ], -0.30f);
        v[TWIST] = Mth.lerp(p, v[TWIST], 0.12f);
        v[LEAN] = Mth.lerp(p, v[LEAN], -0.18f);
        return v;
    }

    /** Arms carrying the swing through past the hip: low and centred. */
    private static float[] followThrough(float p) {
        float[] v = idle();
        v[RAX] = -0.30f - 0.25f * p;
        v[RAY] = 0.10f;
        v[RAZ] = 0.05f;
        v[LAX] = -0.35f - 0.25f * p;
        v[LAY] = 0.55f;
        v[LAZ] = -0.05f;
        v[TWIST] = 0.08f;
        v[LEAN] = 0.30f + 0.15f * p;
        v[RLX] = -0.30f - 0.15f * p;   // spread the legs
        v[LLX] = 0.25f + 0.15f * p;
        return v;
    }

    // ---------- motion shaping ----------

    /** Smoothstep: removes velocity discontinuities from blends. */
    private static float ease(float t) {
        // The clamp lets each phase be written as ease((tick - start) / length): it stays 0 before
        // the start and 1 after the end. For example, t=0.25 gives 0.15625 and t=0.5 gives 0.5.
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * The output length follows a, so b must be at least as long. Poses are always 10 long and
     * hand parameters 6.
     */
    private static float[] lerp(float[] a, float[] b, float k) {
        float[] out = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = Mth.lerp(k, a[i], b[i]);
        }
        return out;
    }

    /**
     * Diagonal slash. dir selects the side the cut starts from; -1 mirrors it.
     */
    private static float[] diagonal(float dir, float p) {
        float[] v = idle();
        // home runs from -dir at p=0 to +dir at p=1. With dir=1, RAX goes from -0.80 to -1.90.
        float home = Mth.lerp(p, -1f, 1f) * dir;
        v[RAX] = -1.35f - 0.55f * home;
        v[RAY] = -0.75f * home;
        v[RAZ] = 0.20f * home;
        v[LAX] = -1.25f - 0.45f * home;
        v[LAY] = 0.30f - 0.65f * home;
        v[LAZ] = -0.15f * home;
        v[TWIST] = -0.55f * home;      // hips unwind through the cut
        v[LEAN] = 0.16f;
        v[RLX] = -0.12f;
        v[LLX] = 0.12f;
        return v;
    }

    // ---------- keyframes ----------

    /**
     * Third-person pose for a step at the given tick; age drives the idle sway.
     */
    private static float[] pose(int step, float tick, float age) {
        switch (step) {
            case 1 -> { // cleave: overhead, then chopped down past the hip
                // The wind-up is full at tick 3.5 and held until tick 4. The chop then starts from
                // overhead(1f), so the two branches meet without a jump.
                if (tick < 4f) {
                    return overhead(ease(tick / 3.5f));
                }
                float strike = ease((tick - 4f) / 3.5f);
                float[] v = lerp(overhead(1f), followThrough(0f), strike);
                // Recovery eases to guard over ticks 11 to 18. Before tick 11 the ease is 0, so
                // the follow-through is held.
                return lerp(v, idle(), ease((tick - 11f) / 7f));
            }
            case 2 -> { // thrust: blade drawn back, driven straight forward
                float wind = ease(tick / 3f);
                float drive = ease((tick - 3f) / 2.5f);
                float[] v = idle();
                v[RAX] = Mth.lerp(drive, -0.55f - 0.35f * wind, -1.45f);
                v[RAY] = Mth.lerp(drive, -0.45f * wind, 0.05f);
                v[RAZ] = Mth.lerp(drive, 0.25f * wind, 0.05f);
                v[LAX] = Mth.lerp(drive, -0.70f - 0.30f * wind, -1.40f);
                v[LAY] = Mth.lerp(drive, 0.55f, 0.30f);
                v[LAZ] = Mth.lerp(drive, -0.25f * wind, -0.10f);
                v[TWIST] = Mth.lerp(drive, -0.45f * wind, 0.30f);
                v[LEAN] = Mth.lerp(drive, -0.05f * wind, 0.22f);
                v[RLX] = Mth.lerp(drive, 0.15f * wind, -0.45f);
                v[LLX] = Mth.lerp(drive, -0.15f * wind, 0.35f);
                return lerp(v, idle(), ease((tick - 10f) / 8f));
            }
            case 3 -> { // rising cut: scooped back and up
                float load = ease(tick / 3f);
                float sweep = ease((tick - 3f) / 4f);
                float[] v = idle();
                v[RAX] = Mth.lerp(sweep, 0.55f * load, -2.05f); // high, clearly overhead
                v[RAY] = Mth.lerp(sweep, -0.55f * load, 0.30f);
                v[RAZ] = Mth.lerp(sweep, 0.35f * load, -0.20f);
                v[LAX] = Mth.lerp(sweep, 0.35f * load, -1.95f);
                v[LAY] = Mth.lerp(sweep, 0.70f, 0.50f);
                v[LAZ] = Mth.lerp(sweep, -0.20f * load, -0.35f);
                v[TWIST] = Mth.lerp(sweep, -0.40f * load, 0.35f);
                v[LEAN] = Mth.lerp(sweep, 0.25f * load, -0.20f);
                v[RLX] = -0.15f * sweep;
                v[LLX] = 0.15f * sweep;
                return lerp(v, idle(), ease((tick - 12f) / 8f));
            }
            case 4 -> { // diagonal slash
                float window = ease(tick / 3.5f);
                float cut = ease((tick - 3.5f) / 3f);
                float[] v = lerp(idle(), diagonal(1f, cut), window);
                return lerp(v, idle(), ease((tick - 14f) / 9f));
            }
            case 5 -> { // diagonal slash, mirrored
                float windowL = ease(tick / 3f);
                float cutL = ease((tick - 3f) / 3f);
                float[] v = lerp(idle(), diagonal(-1f, cutL), windowL);
                return lerp(v, idle(), ease((tick - 14f) / 9f));
            }
            case 6 -> { // drop attack: up, held high, then smashed down
                // Same shape as the cleave with a longer hold: raised by tick 4, held to 5,
                // slammed over ticks 5 to 8, then back to guard over ticks 15 to 25.
                if (tick < 5f) {
                    return overhead(ease(tick / 4f));
                }
                float slam = ease((tick - 5f) / 3f);
                float[] v = lerp(overhead(1f), followThrough(1f), slam);
                return lerp(v, idle(), ease((tick - 15f) / 10f));
            }
            case 7 -> { // helm severer: arms out, then the whole body spins
                float wind = ease(tick / 4f);
                // The spin starts at tick 3, while the wind-up is still finishing, and reaches 2π
                // at tick 13.
                float spin = ease((tick - 3f) / 10f);
                float[] v = idle();
                v[RAX] = Mth.lerp(wind, -0.45f, -1.50f);
                v[RAY] = Mth.lerp(wind, 0.15f, -0.55f);
                v[RAZ] = Mth.lerp(wind, 0.10f, 0.15f);
                v[LAX] = Mth.lerp(wind, -0.55f, -1.40f);
                v[LAY] = Mth.lerp(wind, 0.75f, 0.15f);
                v[LAZ] = Mth.lerp(wind, -0.10f, -0.15f);
                v[TWIST] = FULL_TURN * spin;             // one full revolution
                v[LEAN] = 0.20f * wind;
                v[RLX] = -0.20f * wind;
                v[LLX] = 0.20f * wind;
                // Settling toward 2π rather than idle's twist stops the body from unwinding a full
                // turn backwards. The shoulders land where they sit at twist 0.
                float settle = ease((tick - 20f) / 10f);
                float[] end = idle();
                end[TWIST] = FULL_TURN;                  // seam the turn by exactly 2*pi
                return lerp(v, end, settle);
            }
            case 8 -> { // rend: overhead, then chopped down
                float load = ease(tick / 2.5f);
                float crossing = ease((tick - 3f) / 3f);
                float[] v = lerp(overhead(load), followThrough(0.6f), crossing);
                v[RLX] = -0.6f + 0.4f * crossing;
                v[LLX] = 0.5f - 0.3f * crossing;
                v[LEAN] += 0.10f;
                return lerp(v, idle(), ease((tick - 13f) / 6f));
            }
            case 9 -> { // rising arc, then turned over and held
                float arc = ease(tick / 6f);
                float pivot = ease((tick - 8f) / 4f);
                float[] v = idle();
                v[RAX] = Mth.lerp(pivot, Mth.lerp(arc, -0.45f, -2.60f), 0.30f);
                v[RAY] = Mth.lerp(pivot, 0.10f, 0.02f);
                v[RAZ] = Mth.lerp(pivot, 0.20f, 0.05f);
                v[LAX] = Mth.lerp(pivot, Mth.lerp(arc, -0.55f, -2.55f), 0.25f);
                v[LAY] = Mth.lerp(pivot, 0.35f, 0.35f);
                v[LAZ] = Mth.lerp(pivot, -0.28f, -0.05f);
                v[TWIST] = 0.05f;
                v[LEAN] = Mth.lerp(pivot, -0.28f * arc, 0.32f);
                v[RLX] = Mth.lerp(pivot, -0.75f * arc, 0.40f);
                v[LLX] = Mth.lerp(pivot, 0.65f * arc, 0.34f);
                // There is no recovery blend here: the turned-over pose holds for as long as the
                // step lasts.
                return v;
            }
            default -> { // no attack: the guard stance breathes
                float[] v = idle();
                v[RAX] += Mth.sin(age * 0.06f) * 0.02f;
                v[LAX] += Mth.cos(age * 0.05f) * 0.018f;
                v[LEAN] += Mth.sin(age * 0.04f) * 0.01f;
                return v;
            }
        }
    }

    /**
     * Eased pose for the current moment: the active step's target, transitioning
     * from the previous step's pose.
     */
    private static float[] current(WeaponState state, float partial, float breath) {
        float[] target = pose(state.step, state.stepTick + partial, breath);
        // Blend progress in ticks over BLEND. For example, blendAge 2 with partial 0.5 gives
        // t=0.625, which eases to about 0.68.
        float t = (state.blendAge + partial) / BLEND;
        if (t >= 1f) {
            return target;
        }
        // The previous step's clock keeps running through the blend, so its motion doesn't freeze
        // while it fades out.
        float[] from = pose(state.prevStep, state.prevStepTick + state.blendAge + partial, breath);
        if (state.prevStep == 7) {
            // Twist repeats every full turn; start the blend from the turn nearest the target.
            from[TWIST] -= FULL_TURN * Math.round((from[TWIST] - target[TWIST]) / FULL_TURN);
        }
        return lerp(from, target, ease(t));
    }

    // ---------- third person ----------

    public static void poseThirdPerson(HumanoidModel<?> model, WeaponState state, float partial,
                                       float ageInTicks, float limbSwing, float limbSwingAmount) {
        float[] v = current(state, partial, ageInTicks);
        // The drift scales with limbSwingAmount, so it vanishes when standing still. Both arms get
        // the same offset.
        float drift = Mth.cos(limbSwing * 0.6662f) * 0.07f * limbSwingAmount;
        model.rightArm.xRot = v[RAX] + drift;
        model.rightArm.yRot = v[RAY];
        model.rightArm.zRot = v[RAZ];
        model.leftArm.xRot = v[LAX] + drift;
        model.leftArm.yRot = v[LAY];
        model.leftArm.zRot = v[LAZ];

        // Body twist: move the shoulders around the spine so the arms turn
        // with the body.
        float turn = v[TWIST];
        // Shoulders sit 5 units either side of the spine. At turn 0 this gives x = ∓5 and z = 0;
        // at π/2 the right arm moves to x 0, z 5. Arm x and z are assigned here, so this must run
        // before the lean adds to z.
        model.body.yRot = turn;
        float cos = Mth.cos(turn);
        float sin = Mth.sin(turn);
        model.rightArm.x = -5f * cos;
        model.rightArm.z = 5f * sin;
        model.leftArm.x = 5f * cos;
        model.leftArm.z = -5f * sin;
        model.rightArm.yRot += turn;
        model.leftArm.yRot += turn;

        // Lean: every piece pivots about the waist (model y 12) — tilt the body,
        // then carry the dependent parts around with it.
        float lean = v[LEAN];
        // The pivot is y 12, not the body's own origin. For example, lean 0.3 gives fall ≈ 0.54
        // and settle ≈ -3.55.
        float fall = 12f - 12f * Mth.cos(lean);   // drop toward the rotation
        float settle = -12f * Mth.sin(lean);      // slide back/forward along Z
        model.body.xRot = lean;
        model.body.y += fall;
        model.body.z = settle;
        model.head.y += fall;
        model.head.z = settle;
        model.rightArm.y += fall;
        model.leftArm.y += fall;
        model.rightArm.z += settle;
        model.leftArm.z += settle;
        // This runs after the head has moved, so the hat layer stays on it.
        model.hat.copyFrom(model.head);

        // These are added, not assigned, so the walk cycle's leg swing stays underneath.
        model.rightLeg.xRot += v[RLX];
        model.leftLeg.xRot += v[LLX];
    }

    // ---------- hand transform ----------

    /** {raise, sweep, chop, thrust, spin, roll} per step at a tick. */
    private static float[] firstPersonParams(int step, float tick, float breath) {
        // Phase timings match the third-person pose for each step, so both views hit their phases
        // on the same ticks. spin is counted in whole turns.
        return switch (step) {
            case 1 -> { // cleave
                float wind = ease(tick / 3.5f);
                float strike = ease((tick - 4f) / 3.5f);
                float rec = ease((tick - 11f) / 7f);
                yield new float[] {Mth.lerp(rec, wind * (1f - strike), 0f), 0f, Mth.lerp(rec, strike, 0f), 0f, 0f, 0f};
            }
            case 2 -> { // thrust
                float wind = ease(tick / 3f);
                float drive = ease((tick - 3f) / 2.5f);
                float rec = ease((tick - 10f) / 8f);
                yield new float[] {Mth.lerp(rec, 0.15f * wind, 0f), Mth.lerp(rec, 0.20f * wind * (1f - drive), 0f),
                        0f, Mth.lerp(rec, drive, 0f), 0f, Mth.lerp(rec, -0.55f * wind + 0.45f * drive, 0f)};
            }
            case 3 -> { // rising cut
                float wind = ease(tick / 3f);
                float sweep = ease((tick - 3f) / 4f);
                float rec = ease((tick - 12f) / 8f);
                yield new float[] {Mth.lerp(rec, Mth.lerp(sweep, -0.35f * wind, 0.85f), 0f),
                        Mth.lerp(rec, Mth.lerp(sweep, 0.25f * wind, -0.30f), 0f), 0f, 0f, 0f,
                        Mth.lerp(rec, Mth.lerp(sweep, -1.00f * wind, 0.90f), 0f)};
            }
            case 4, 5 -> { // diagonal slash; step 5 mirrors the cut
                float dir = step == 4 ? 1f : -1f;
                float windowFp = ease(tick / (step == 4 ? 3.5f : 3f));
                float cut = ease((tick - (step == 4 ? 3.5f : 3f)) / 3f);
                float rec = ease((tick - 14f) / 9f);
                float shaped = Mth.lerp(cut, -1f, 1f) * dir * windowFp;
                yield new float[] {Mth.lerp(rec, 0.30f - 0.25f * shaped, 0f), Mth.lerp(rec, -0.85f * shaped, 0f),
                        0f, 0f, 0f, Mth.lerp(rec, -0.75f * shaped, 0f)};
            }
            case 6 -> { // drop attack
                float wind = ease(tick / 4f);
                float slam = ease((tick - 5f) / 3f);
                float rec = ease((tick - 15f) / 10f);
                yield new float[] {Mth.lerp(rec, wind * (1f - slam), 0f), 0f, Mth.lerp(rec, slam * 1.25f, 0f), 0f, 0f, 0f};
            }
            case 7 -> { // helm severer
                float wind = ease(tick / 4f);
                float arc = ease((tick - 3f) / 10f);
                float rec = ease((tick - 20f) / 10f);
                // Recovery lerps spin to 1, not 0. That is a full turn, so the blade settles
                // without turning back.
                yield new float[] {Mth.lerp(rec, -0.20f * wind, 0f), 0f, 0f, 0f, Mth.lerp(rec, arc, 1f), Mth.lerp(rec, -0.65f * wind, 0f)};
            }
            case 8 -> { // rend: overhead, snap down
                float wind = ease(tick / 2.5f);
                float slam = ease((tick - 3f) / 3f);
                float rec = ease((tick - 13f) / 6f);
                yield new float[] {Mth.lerp(rec, wind * (1f - slam), 0f), 0f, Mth.lerp(rec, slam * 1.15f, 0f), 0f, 0f, 0f};
            }
            case 9 -> { // rising arc
                float rise = ease(tick / 6f);
                float turn = ease((tick - 8f) / 4f);
                // There is no recovery here, matching the held third-person pose.
                yield new float[] {Mth.lerp(turn, rise, 0f), 0f, turn * 1.35f, 0f, 0f, Mth.lerp(turn, 0.25f * rise, -0.12f)};
            }
            default -> new float[] {0f, 0f, 0f, 0f, 0f, Mth.sin(breath * 0.05f) * 0.02f};
        };
    }

    /** Transform that carries the held blade through the current strike. */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState state,
                                            float partial, float equipProgress, float breath) {
        // dir mirrors every sideways offset, yaw and roll for the left hand. Pitch is shared by
        // both hands.
        float dir = arm == HumanoidArm.RIGHT ? 1f : -1f;

        float[] cur = firstPersonParams(state.step, state.stepTick + partial, breath);
        float t = (state.blendAge + partial) / BLEND;
        if (t < 1f) {
            // The previous step's clock keeps running through the blend, as in third person.
            float[] prev = firstPersonParams(state.prevStep, state.prevStepTick + state.blendAge + partial, breath);
            if (state.prevStep == 7) {
                // As in third person: start from the turn nearest the new step's spin.
                prev[4] -= Math.round(prev[4] - cur[4]);
            }
            cur = lerp(prev, cur, ease(t));
        }

        float raise = cur[0];
        float sweep = cur[1];
        float chop = cur[2];
        float thrust = cur[3];
        float spin = cur[4];
        float roll = cur[5];

        pose.translate(dir * 0.56f, -0.52f - 0.60f * equipProgress, -0.72f);
        pose.translate(-dir * 0.14f, -0.04f, -0.04f); // line up the grip

        // abs makes the forward push the same whichever side the sweep is on.
        pose.translate(dir * 0.30f * sweep, 0f, 0.11f * Math.abs(sweep)); // horizontal cut
        pose.translate(0f, 0.30f * raise, 0.10f * raise); // overhead raise
        pose.translate(-dir * 0.10f * thrust, -0.05f * thrust, -0.55f * thrust); // thrust
        // Together with the translate back at the end, this makes the three rotations turn about a
        // point 0.18 below the item origin.
        pose.translate(0f, -0.18f, 0f);

        // Rotation order matters: yaw is applied outermost, then roll, then pitch in the turned
        // frame, and reordering changes the end pose. spin 1 is 360 degrees, which matches spin 0.
        pose.mulPose(Axis.YP.rotationDegrees(dir * (50f * sweep - 35f * thrust + 360f * spin))); // sweep, thrust and spin yaw
        pose.mulPose(Axis.ZP.rotationDegrees(dir * (-8f - 10f * raise + 45f * roll))); // roll
        pose.mulPose(Axis.XP.rotationDegrees(10f + 80f * raise - 115f * chop + 20f * thrust)); // chop + thrust pitch

        pose.translate(0f, 0.18f, 0f);
    }
}
