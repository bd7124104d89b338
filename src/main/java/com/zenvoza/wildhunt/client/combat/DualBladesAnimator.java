package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.combat.WeaponState;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Builds every Dual Blades pose from keyframed value tracks. Body poses drive
 * the humanoid model's parts in third person ({@link #poseThirdPerson}); hand
 * poses drive the first-person item pose stack ({@link #transformFirstPerson}).
 *
 * <p><b>Units.</b> Body pose angles are radians; hand pose angles are degrees.
 * Body offsets are model pixels, hand offsets are pose-stack units.
 */
public final class DualBladesAnimator {

    /** Ticks to ease into a new move from whatever was playing before. */
    public static final float BLEND_IN = 2.5F;

    /** Slower blend used when returning to idle. */
    public static final float BLEND_OUT = 7.0F;

    /** Ticks to ease between relaxed and the quiet, armed whole-body stance. */
    private static final float STANCE_TICKS = 6.0F;

    /**
     * Body pose indices. 0–5 move the head, torso and legs, 6–11 are the arm
     * angles, and 12–13 are shares of the twist passed on to head and legs.
     */
    static final int HX = 0;     // head pitch
    static final int HY = 1;     // head yaw offset
    static final int TWIST = 2;  // body (hip-joint) yaw twist
    static final int LEAN = 3;   // body (hip-joint) pitch — front lean (+) / backward lean (−)
    static final int DROP = 4;   // body drop
    static final int LEGS = 5;   // stance / lunge / step sway
    static final int RX = 6;     // right arm pitch
    static final int RY = 7;     // right arm yaw
    static final int RZ = 8;     // right arm roll
    static final int LX = 9;     // left arm pitch
    static final int LY = 10;    // left arm yaw
    static final int LZ = 11;    // left arm roll
    static final int FOLLOW = 12; // head-turn share of twist (third person only)
    static final int SPIN = 13;   // leg-turn share of twist
    static final int BODY_N = 14;

    /** Hand-transform indices (first-person). */
    static final int TX = 0, TY = 1, TZ = 2, YAW = 3, PITCH = 4, ROLL = 5, HAND_N = 6;

    private DualBladesAnimator() {}

    // --- math helpers --------------------------------------------------------

    static float seg(float t, float a, float b) {
        // b must be greater than a. Values of t outside [a, b] clamp to 0 or 1.
        return Mth.clamp((t - a) / (b - a), 0.0F, 1.0F);
    }

    static float smooth(float k) {
        // Smoothstep maps 0, 0.5 and 1 to themselves, with zero slope at both ends.
        return k * k * (3.0F - 2.0F * k);
    }

    static float pulse(float t, float a, float b) {
        // This is a half sine: 0 at a, 1 midway, back to 0 at b, and 0 outside the range.
        return Mth.sin(seg(t, a, b) * Mth.PI);
    }

    /** Easing applied to the arrival into each keyframe. */
    enum Ease {
        SMOOTH, OUT, IN, LINEAR;

        float apply(float k) {
            return switch (this) {
                case SMOOTH -> smooth(k);
                // Cubic ease-out departs fast and arrives slowly; k = 0.5 gives 0.875, while IN
                // gives 0.125.
                case OUT -> 1.0F - (1.0F - k) * (1.0F - k) * (1.0F - k);
                case IN -> k * k * k;
                case LINEAR -> k;
            };
        }
    }

    /**
     * Eased 0 → 1 progression: constant acceleration over the first and last
     * {@code e} of the range, constant speed in between.
     */
    static float spin(float k) {
        // The ramps cover the first and last 18% of the range. v = 1/(1 − e) ≈ 1.22 is the
        // coasting speed, so at k = e both the ramp and the coast give v·e/2 ≈ 0.110, and the
        // curve still ends at exactly 1.
        float e = 0.18F;
        float v = 1.0F / (1.0F - e); // chosen so the ramps match the coast at their seam
        if (k <= 0.0F) {
            return 0.0F;
        }
        if (k >= 1.0F) {
            return 1.0F;
        }
        if (k < e) {
            return v * k * k / (2.0F * e);
        }
        if (k > 1.0F - e) {
            return 1.0F - v * (1.0F - k) * (1.0F - k) / (2.0F * e);
        }
        return v * (k - e / 2.0F);
    }

    /** Shortest angular path, in radians (hand yaw/roll are degrees). */
    static float wrap(float rad) {
        // wrapDegrees maps into [−180, 180). For example, 7.0 rad ≈ 401.1° becomes 41.1° ≈ 0.717
        // rad.
        return Mth.wrapDegrees(rad * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
    }

    // --- the shared timed-motion framework -----------------------------------

    /** A fixed-size bundle of pose values (body or hand) at a single instant. */
    static final class Pose {
        final float[] v;

        Pose(int n) {
            v = new float[n];
        }

        Pose copy() {
            Pose p = new Pose(v.length);
            System.arraycopy(v, 0, p.v, 0, v.length);
            return p;
        }

        Pose set(int i, float f) {
            v[i] = f;
            return this;
        }

        Pose add(int i, float f) {
            v[i] += f;
            return this;
        }

        /**
         * Blend {@code a} toward {@code b}. Indices listed in {@code angular}
         * take the shortest path, the rest lerp linearly.
         */
        static Pose lerp(Pose a, Pose b, float k, int... angular) {
            // The result has a's length, so b must hold at least as many values.
            Pose p = new Pose(a.v.length);
            for (int i = 0; i < p.v.length; i++) {
                p.v[i] = Mth.lerp(k, a.v[i], b.v[i]);
            }
            for (int i : angular) {
                // For angular indices this overwrites the linear result with the wrapped
                // difference, so blending 6π toward 0 does not move at all.
                p.v[i] = a.v[i] + wrap(b.v[i] - a.v[i]) * k;
            }
            return p;
        }
    }

    /** A keyframe: a target pose reached at absolute tick {@code t}. */
    record Key(float t, Pose pose, Ease ease) {}

    static Key key(float t, Pose pose) {
        return new Key(t, pose, Ease.SMOOTH);
    }

    static Key key(float t, Pose pose, Ease ease) {
        return new Key(t, pose, ease);
    }

    /**
     * Piecewise track through the keys, each segment easing into its target.
     * Before the first key and after the last the end poses are held.
     */
    static Pose track(float t, Key... keys) {
        // Keys must be in ascending t, and there must be at least one. At the ends the key's own
        // Pose is returned, not a copy.
        if (t <= keys[0].t) {
            return keys[0].pose;
        }
        for (int i = 1; i < keys.length; i++) {
            Key k = keys[i];
            // Keys that share a time are harmless. t cannot be both above p.t and at or below an
            // equal k.t, so a zero-length segment is never divided.
            if (t <= k.t) {
                Key p = keys[i - 1];
                return Pose.lerp(p.pose, k.pose, k.ease.apply(seg(t, p.t, k.t)));
            }
        }
        return keys[keys.length - 1].pose;
    }

    // --- body poses ----------------------------------------------------------

    /** A body pose with all values zero; callers override. */
    static Pose body() {
        // FOLLOW and SPIN also start at 0, so head and legs ignore the twist unless a pose sets
        // them.
        return new Pose(BODY_N);
    }

    /**
     * A body pose from just the six arm angles (right XYZ, left XYZ). The arms
     * are positioned around the twisted, leaned and dropped torso in
     * {@link #apply}.
     */
    static Pose body(float rx, float ry, float rz, float lx, float ly, float lz) {
        return body()
                .set(RX, rx).set(RY, ry).set(RZ, rz)
                .set(LX, lx).set(LY, ly).set(LZ, lz);
    }

    /**
     * The idle body: a blend from the relaxed carry to the demon stance, with
     * walk swing, breathing, a stance-weighted tremor, a slow roll drift and
     * the flourish layered on top.
     *
     * @param stance  0 = relaxed, 1 = demon
     * @param flourishT ticks into the flourish, or -1 when not flourishing
     */
    static Pose idleBody(float stance, float age, float limbSwing, float limbAmount, float flourishT) {
        Pose relaxed = body(-0.30F, 0.1F, 0.14F, -0.30F, -0.1F, -0.14F);
        Pose demon = body(-0.85F, -0.45F, -0.08F, -0.85F, 0.45F, 0.08F)
                .set(LEAN, 0.18F).set(DROP, 1.0F).set(LEGS, 0.25F).set(HX, 0.12F);

        Pose p = Pose.lerp(relaxed, demon, stance);

        // The walk cycle swings the held arms, damped as the stance sets in.
        float walk = limbAmount * 0.55F * (1.0F - 0.5F * stance);
        // The + π puts the right arm half a cycle out of phase with the left. At full stance the
        // swing is halved, from 0.55 to 0.275 per unit of limbAmount.
        p.add(RX, Mth.cos(limbSwing * 0.6662F + Mth.PI) * walk);
        p.add(LX, Mth.cos(limbSwing * 0.6662F) * walk);

        // Breathing: both arms drift together on a slow cycle.
        float breath = Mth.sin(age * 0.1F) * 0.03F;
        // Tremor: a fast, opposed shiver that only appears in the demon stance.
        float tremor = Mth.sin(age * 0.9F) * 0.035F * stance;
        p.add(RX, breath + tremor).add(LX, breath - tremor);
        p.add(RZ, Mth.cos(age * 0.09F) * 0.03F);
        p.add(LZ, -Mth.cos(age * 0.09F) * 0.03F);

        if (flourishT >= 0.0F) {
            // The envelope rises over ticks 0–3, holds at 1 until tick 8, and falls back to 0 by
            // tick 12.
            float f = smooth(seg(flourishT, 0.0F, 3.0F)) * (1.0F - smooth(seg(flourishT, 8.0F, 12.0F)));
            p.add(RX, -1.6F * f).add(LX, -1.6F * f);                   // arms raise forward
            p.add(RZ, 0.7F * f).add(LZ, -0.7F * f);                    // arms roll outward
            p.add(LEAN, -0.12F * f);                                   // torso straightens back
            p.add(HX, -0.2F * f);                                      // the head comes up
            p.add(DROP, -0.5F * f);                                    // the body rises
        }
        return p;
    }

    /**
     * Move 1: double slash. The right arm rears over the head and cuts across,
     * then the left arm rears and cuts back the other way, the torso twisting
     * with each cut before settling to the stance.
     */
    static Pose doubleSlash(Pose base, float t) {
        return track(t,
                key(0, base),                                                              // home
                key(2.0F, body(-2.7F, 0.45F, 0.55F, -0.6F, -0.3F, -0.25F)                 // right arm rears over the head
                        .set(TWIST, 0.4F).set(LEAN, -0.05F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(3.6F, body(-0.55F, -0.75F, -0.5F, -0.9F, -0.45F, -0.35F)               // right cut lands across the body
                        .set(TWIST, -0.35F).set(LEAN, 0.28F).set(HX, 0.08F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F), Ease.OUT),
                key(5.0F, body(-0.35F, -0.6F, -0.4F, -2.7F, -0.45F, -0.55F)                // left arm rears over the head
                        .set(TWIST, -0.45F).set(LEAN, 0.22F).set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(6.6F, body(-0.45F, -0.3F, -0.1F, -0.55F, 0.75F, 0.5F)                  // left cut lands the other way
                        .set(TWIST, 0.35F).set(LEAN, 0.3F).set(HX, 0.08F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F), Ease.OUT),
                key(8.0F, body(-0.5F, -0.15F, 0.0F, -0.35F, 0.6F, 0.4F)                    // follow-through
                        .set(TWIST, 0.4F).set(LEAN, 0.24F).set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(15.0F, base));                                                         // settle to the stance
    }

    /**
     * Move 2: return slash. The right arm loads low behind the hip and rises
     * over the head, then the left arm follows it up while the body drops and
     * twists back.
     */
    static Pose returnSlash(Pose base, float t) {
        return track(t,
                key(0, base),
                key(2.0F, body(0.35F, -0.35F, -0.55F, -0.5F, -0.25F, -0.2F)                // load: right blade low behind the hip
                        .set(TWIST, -0.35F).set(LEAN, 0.3F).set(DROP, 1.0F).set(LEGS, 0.2F)
                        .set(HX, 0.1F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(3.6F, body(-2.4F, 0.7F, 0.75F, -0.5F, -0.3F, -0.3F)                    // right arm rises over the head
                        .set(TWIST, 0.3F).set(LEAN, -0.05F).set(FOLLOW, 0.4F).set(SPIN, 0.25F),
                        Ease.OUT),
                key(5.0F, body(-2.2F, 0.6F, 0.7F, 0.35F, 0.35F, 0.55F)                     // left arm loads low
                        .set(TWIST, 0.4F).set(LEAN, 0.25F).set(DROP, 1.0F).set(LEGS, 0.2F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(6.6F, body(-1.6F, 0.3F, 0.5F, -2.4F, -0.7F, -0.75F)                    // left arm rises over the head
                        .set(TWIST, -0.3F).set(LEAN, -0.08F).set(FOLLOW, 0.4F).set(SPIN, 0.25F),
                        Ease.OUT),
                key(8.0F, body(-1.2F, 0.2F, 0.4F, -2.2F, -0.6F, -0.7F)                     // both arms held high
                        .set(TWIST, -0.3F)
                        .set(FOLLOW, 0.4F).set(SPIN, 0.25F)),
                key(15.0F, base));                                                         // settle to the stance
    }

    /**
     * Move 3: circle slash. The arms spread wide and the body winds back, then
     * the twist runs through a full turn (eased by {@link #spin(float)}) with
     * head and legs following, before settling back to the stance.
     */
    static Pose circleSlash(Pose base, float t) {
        Pose p = track(t,
                key(0, base),
                key(3.0F, body(-1.0F, -0.9F, -0.35F, -1.3F, -0.8F, -0.8F)                  // spread wide, winding back
                        .set(LEAN, 0.15F).set(DROP, 0.5F).set(LEGS, 0.15F).set(HX, 0.05F)
                        .set(FOLLOW, 0.6F).set(SPIN, 0.4F)),
                key(4.2F, body(-1.55F, 0.2F, 0.95F, -1.25F, -0.2F, -0.95F)                 // spin begins
                        .set(LEAN, 0.12F).set(DROP, 0.5F).set(LEGS, 0.15F).set(FOLLOW, 1.0F).set(SPIN, 1.0F),
                        Ease.OUT),
                key(8.5F, body(-1.3F, 0.4F, 0.8F, -1.1F, -0.4F, -0.8F)                     // through the spin
                        .set(LEAN, 0.1F).set(DROP, 1.0F).set(LEGS, 0.15F).set(FOLLOW, 1.0F).set(SPIN, 1.0F),
                        Ease.LINEAR),
                key(11.0F, body(-0.7F, 0.1F, 0.4F, -0.7F, -0.1F, -0.4F)                    // resolving
                        .set(LEAN, 0.12F).set(DROP, 1.2F).set(LEGS, 0.1F).set(FOLLOW, 0.5F).set(SPIN, 0.5F)),
                key(20.0F, base));                                                         // settle to the stance
        // Twist: wind back, turn a full circle plus half a radian, then ease home.
        float twist;
        // This branch ends at −0.7 at tick 3, exactly where the spin branch begins, so the twist
        // has no jump there.
        if (t < 3.0F) {
            twist = Mth.lerp(smooth(seg(t, 0.0F, 3.0F)), base.v[TWIST], -0.7F);
        } else if (t < 8.0F) {
            // 6.7831855 is 2π + 0.5, so the twist runs from −0.7 to about 6.083, which is −0.2
            // plus a full turn. The branch below starts from −0.2, and once apply wraps the angle
            // the two are the same heading.
            twist = -0.7F + 6.7831855F * spin(seg(t, 3.0F, 8.0F));
        } else {
            twist = Mth.lerp(smooth(seg(t, 8.0F, 14.0F)), -0.2F, base.v[TWIST]);
        }
        // track returns base itself at t ≤ 0, and also after tick 20 where the last key is base.
        // Copying keeps set from writing the twist into the shared idle pose.
        return p.copy().set(TWIST, twist);
    }

    /**
     * Move 4: the blade dance. The arms cross in front, open into a whirl held
     * while the body turns three full circles with an opposed arm sway, then
     * rear back and slam down into a low, crouched hold.
     */
    static Pose bladeDance(Pose base, float t) {
        // Arms crossed in front, body crouched and leaning forward.
        Pose crossed = body(-1.9F, -0.55F, -0.3F, -1.9F, 0.55F, 0.3F)
                .set(LEAN, 0.35F).set(DROP, 2.0F).set(LEGS, 0.3F).set(HX, 0.15F)
                .set(FOLLOW, 1.0F).set(SPIN, 1.0F);
        // Arms spread out and rolled wide for the spinning section.
        Pose whirl = body(-1.5F, 0.15F, 1.0F, -1.5F, -0.15F, -1.0F)
                .set(LEAN, 0.2F).set(DROP, 1.5F).set(LEGS, 0.3F).set(HX, 0.1F)
                .set(FOLLOW, 1.0F).set(SPIN, 1.0F);

        Pose p = track(t,
                key(0, base),                                                              // from the stance
                key(2.5F, crossed),                                                        // arms cross in front
                key(4.0F, whirl), key(24.0F, whirl, Ease.LINEAR),                          // held through the spins
                key(26.5F, body(-2.9F, 0.2F, 0.75F, -2.9F, -0.2F, -0.75F)                  // rear both arms over the head
                        .set(LEAN, -0.15F).set(DROP, -1.0F).set(LEGS, 0.2F).set(HX, -0.15F)
                        .set(FOLLOW, 1.0F).set(SPIN, 1.0F)),
                key(28.8F, body(-0.55F, -0.65F, -0.55F, -0.55F, 0.65F, 0.55F)              // slam down into a deep crouch
                        .set(LEAN, 0.5F).set(DROP, 2.5F).set(LEGS, 0.35F).set(HX, 0.2F)
                        .set(FOLLOW, 1.0F).set(SPIN, 1.0F), Ease.OUT),
                key(30.5F, body(-0.7F, -0.55F, -0.5F, -0.7F, 0.55F, 0.5F)                  // recoil into the hold
                        .set(LEAN, 0.42F).set(DROP, 2.0F).set(LEGS, 0.35F).set(HX, 0.15F)
                        .set(FOLLOW, 1.0F).set(SPIN, 1.0F)));

        // At the held ends track hands back base or a key's own Pose. Copy before add and set so
        // neither is modified.
        p = p.copy();
        // Opposed arm sway while spinning, faded in and out at the ends.
        if (t > 3.0F && t < 24.0F) {
            float k = smooth(seg(t, 3.0F, 5.0F)) * (1.0F - smooth(seg(t, 22.0F, 24.0F)));
            float w = Mth.sin((t - 3.0F) * Mth.PI / 4.0F) * 0.55F * k;
            p.add(RX, w).add(LX, -w);
        }
        // Twist: the idle twist fades out, then three full turns between ticks 3 and 24.
        p.set(TWIST, base.v[TWIST] * (1.0F - seg(t, 0, 2.5F)) + 18.849556F * spin(seg(t, 3, 24)));

        return p;
    }

    // --- composition ----------------------------------------------------------

    static Pose bodyFor(int step, float t, Pose idle) {
        return switch (step) {
            case 1 -> doubleSlash(idle, t);
            case 2 -> returnSlash(idle, t);
            case 3 -> circleSlash(idle, t);
            case 4 -> bladeDance(idle, t);
            default -> idle;
        };
    }

    /** Eased stance-ramp fraction for this frame (0 = relaxed, 1 = demon). */
    static float stance(WeaponState s, float partial) {
        // The ramp is capped at 1 once demonAge plus partial reaches STANCE_TICKS. For example, 3
        // / 6 = 0.5 and smooth(0.5) = 0.5. Outside demon mode the same ramp runs from 1 down to 0.
        float k = smooth(Math.min(1.0F, (s.demonAge + partial) / STANCE_TICKS));
        return s.demonMode ? k : 1.0F - k;
    }

    /** Flourish clock handed to {@link #idleBody}: ticks in, or -1 unless flourishing. */
    static float flourishTime(WeaponState s, float partial) {
        // A counter of 12 maps to tick 0 plus partial, and 1 maps to tick 11. The flourish
        // envelopes are back to 0 by tick 12.
        return s.flourish > 0 ? 12 - s.flourish + partial : -1.0F;
    }

    /**
     * The blended body pose for this frame. A move blends in over
     * {@link #BLEND_IN} ticks; the return to idle over {@link #BLEND_OUT}.
     */
    static Pose bodyPose(WeaponState s, float partial, float age, float limbSwing, float limbAmount) {
        // The flourish only plays at idle; during a move its clock is forced to −1.
        Pose idle = idleBody(stance(s, partial), age, limbSwing, limbAmount,
                s.step == 0 ? flourishTime(s, partial) : -1.0F);
        Pose cur = bodyFor(s.step, s.stepTick + partial, idle);
        // The divisor depends on the move being entered, and a return to idle (step 0) takes
        // BLEND_OUT. With blendAge 3 and partial 0.5 this gives 3.5 / 7 = 0.5 toward idle, but 3.5
        // / 2.5 ≥ 1 into a move, so no blend.
        float blend = (s.blendAge + partial) / (s.step == 0 ? BLEND_OUT : BLEND_IN);
        if (blend < 1.0F) {
            // The previous move keeps running while it fades. Its clock advances from prevStepTick
            // by the ticks spent blending, so it does not freeze.
            Pose prev = bodyFor(s.prevStep, s.prevStepTick + s.blendAge + partial, idle);
            // TWIST is blended as an angle because moves leave it at whole turns, up to 6π. A
            // plain lerp from 6π to 0 would spin the body three times during the blend.
            cur = Pose.lerp(prev, cur, smooth(blend), TWIST);
        }
        return cur;
    }

    /** Pose a third-person humanoid model for the current move. */
    public static void poseThirdPerson(HumanoidModel<?> m, WeaponState s, float partial, float age, float limbSwing, float limbAmount) {
        apply(m, bodyPose(s, partial, age, limbSwing, limbAmount));
    }

    /** Apply a body pose's transforms onto the humanoid's parts. */
    static void apply(HumanoidModel<?> m, Pose p) {
        // TWIST can exceed a full turn, up to 6π. Wrapping it here keeps the cos/sin and the
        // FOLLOW and SPIN shares on an angle in [−π, π), so a partial share never turns more than
        // half a circle.
        float twist = wrap(p.v[TWIST]);
        float lean = p.v[LEAN];
        float cb = Mth.cos(twist);
        float sb = Mth.sin(twist);

        // Pelvis sits ~12px below the torso pivot; the lean pitches the torso
        // around that hip axis, so the upper parts shift down and forward/back.
        float dy = 12.0F * (1.0F - Mth.cos(lean)) + p.v[DROP];
        float dz = -12.0F * Mth.sin(lean);
        // The forward shift is rotated by the twist, so the torso leans toward the way it faces.
        float ox = dz * sb;
        float oz = dz * cb;

        ModelPart body = m.body;
        ModelPart head = m.head;
        ModelPart r = m.rightArm;
        ModelPart l = m.leftArm;
        ModelPart rl = m.rightLeg;
        ModelPart ll = m.leftLeg;

        // Torso turns with the full twist and lean.
        body.yRot += twist;
        body.xRot += lean;
        body.x = ox;
        body.y += dy;
        body.z = oz;
        // The head takes only the FOLLOW share of the twist, plus its own offsets.
        head.yRot += twist * p.v[FOLLOW] + p.v[HY];
        head.xRot += p.v[HX] + lean * 0.35F;
        head.x = ox;
        head.y += dy;
        head.z = oz;

        // Shoulders are placed around the twisted torso; arm angles are absolute.
        r.x = -5.0F * cb + ox;
        r.z = 5.0F * sb + oz;
        r.y += dy;
        l.x = 5.0F * cb + ox;
        l.z = -5.0F * sb + oz;
        l.y += dy;
        r.xRot = p.v[RX] + lean;
        r.yRot = p.v[RY] + twist;
        r.zRot = p.v[RZ];
        l.xRot = p.v[LX] + lean;
        l.yRot = p.v[LY] + twist;
        l.zRot = p.v[LZ];

        // Legs: the hips rotate about the pelvis by the SPIN share of the twist.
        float lt = twist * p.v[SPIN];
        float cl = Mth.cos(lt);
        float sl = Mth.sin(lt);
        // The current z values are read first because rl.z and ll.z are rewritten below. The hip
        // pivots at ±1.9px are rotated about the vertical axis by lt.
        float rz = rl.z;
        float lz = ll.z;
        rl.x = -1.9F * cl + rz * sl;
        rl.z = 1.9F * sl + rz * cl;
        ll.x = 1.9F * cl + lz * sl;
        ll.z = -1.9F * sl + lz * cl;
        rl.yRot += lt;
        ll.yRot += lt;
        // Stance: swing the legs apart in opposition.
        rl.xRot += p.v[LEGS];
        ll.xRot -= p.v[LEGS];

        // This runs last so the hat layer gets the final head transform.
        m.hat.copyFrom(head);
    }

    // --- viewmodel hand transforms ---------------------------------------------

    static Pose hand(float tx, float ty, float tz, float yaw, float pitch, float roll) {
        return new Pose(HAND_N).set(TX, tx).set(TY, ty).set(TZ, tz).set(YAW, yaw).set(PITCH, pitch).set(ROLL, roll);
    }

    /** Mirror a hand pose left ↔ right (negate X offset, yaw and roll). */
    static Pose mirror(Pose p) {
        // This reflects across the vertical plane, so TY, TZ and PITCH are kept.
        return p.copy().set(TX, -p.v[TX]).set(YAW, -p.v[YAW]).set(ROLL, -p.v[ROLL]);
    }

    /** Mirror an entire keyframe track left ↔ right. */
    static Key[] mirror(Key[] keys) {
        Key[] out = new Key[keys.length];
        for (int i = 0; i < keys.length; i++) {
            out[i] = new Key(keys[i].t, mirror(keys[i].pose), keys[i].ease);
        }
        return out;
    }

    /** The viewmodel's idle stance (right hand). */
    static Pose idleHand(float stance, float age, float flourishT) {
        Pose relaxed = hand(0, 0, 0, 0, 0, 0);
        Pose demon = hand(-0.20F, -0.14F, -0.06F, -8, -18, 30);

        Pose p = Pose.lerp(relaxed, demon, stance);
        p.add(TY, Mth.sin(age * 0.08F) * 0.008F);
        // Slow roll drift, with a faster tremor weighted by the stance.
        p.add(ROLL, Mth.sin(age * 0.06F) * 0.8F + Mth.sin(age * 0.7F) * 1.5F * stance);
        p.add(PITCH, Mth.sin(age * 0.05F + 1.0F) * 0.6F);

        if (flourishT >= 0.0F) {
            // The envelope rises over ticks 0–4, holds until tick 8, and is back to 0 by tick 12.
            float f = smooth(seg(flourishT, 0.0F, 4.0F)) * (1.0F - smooth(seg(flourishT, 8.0F, 12.0F)));
            // The yaw is not scaled by f. It reaches 360° by tick 9 and holds there, which is the
            // same orientation as 0°, so dropping back to no turn when the flourish clock returns
            // to −1 cannot be seen.
            p.add(TY, 0.15F * f).add(TZ, -0.1F * f).add(PITCH, -20 * f).add(YAW, 360 * smooth(seg(flourishT, 1.0F, 9.0F)));
        }
        return p;
    }

    // Per-hand motion builders (right hand, first-person). Each pass holds at
    // its base until t0, and the timing between keys is scaled by speed.

    /** One diagonal pass: wind up, cut down and across, hold, then return. */
    static Key[] diagKeys(Pose base, float t0, float speed) {
        // The first two keys hold the base until t0. When t0 is 0 they coincide, which track
        // handles without harm.
        return new Key[]{
                key(0, base),
                key(t0, base),
                key(t0 + 2.0F * speed, hand(0.08F, 0.06F, 0.04F, -12, 22, -28)),             // windup
                key(t0 + 3.0F * speed, hand(-0.28F, -0.02F, -0.55F, 30, -62, 20), Ease.OUT), // committed arc
                key(t0 + 4.3F * speed, hand(-0.62F, -0.26F, -0.45F, 70, -82, 44), Ease.OUT), // impact, center-left
                key(t0 + 5.6F * speed, hand(-0.66F, -0.29F, -0.43F, 72, -85, 46)),           // held
                key(t0 + 13.0F * speed, base)};                                             // return
    }

    /** One rising pass: tucked low toward the center, then driven up. */
    static Key[] riseKeys(Pose base, float t0, float speed) {
        return new Key[]{
                key(0, base),
                key(t0, base),
                key(t0 + 2.0F * speed, hand(-0.36F, -0.28F, -0.20F, 30, -55, 28)),           // tucked low at center
                key(t0 + 3.0F * speed, hand(-0.10F, 0.02F, -0.50F, -10, -25, 0), Ease.OUT),  // drive up
                key(t0 + 4.3F * speed, hand(0.22F, 0.26F, -0.30F, -48, 12, -34), Ease.OUT),  // top of the rise
                key(t0 + 5.6F * speed, hand(0.26F, 0.30F, -0.28F, -52, 15, -38)),            // held
                key(t0 + 13.0F * speed, base)};
    }

    /** A short guard brace held close at center. */
    static Key[] braceKeys(Pose base) {
        // The hand reaches the brace by tick 2.5 and holds it until tick 3.
        return new Key[]{key(0, base),
                key(2.5F, hand(0.05F, 0.04F, 0.0F, -6, 8, -8)),
                key(3.0F, hand(0.05F, 0.04F, 0.0F, -6, 8, -8))};
    }

    /**
     * Move 3: the hand sweeps across the screen, jumps back to the far side to
     * continue the circle, and settles back into guard. Each hand has its own
     * track.
     */
    static Pose circleHand(Pose base, float t, boolean right) {
        // The left hand has its own track rather than a mirrored one. In both tracks the hand
        // leaves one side and reappears on the other within 0.1 tick, with linear easing so the
        // jump is not smoothed.
        if (!right) {
            return track(t,
                    key(0, base),
                    key(3.0F, hand(-0.75F, -0.05F, -0.05F, -70, -10, -25)),                  // wind up
                    key(4.8F, hand(0.45F, 0.08F, -0.40F, 40, -60, -10), Ease.OUT),           // sweep through
                    key(6.0F, hand(1.50F, 0.15F, 0.0F, 120, -30, 0), Ease.LINEAR),           // off the far side
                    key(6.1F, hand(-1.60F, 0.10F, -0.10F, -80, -20, -20), Ease.LINEAR),      // back in from the other side
                    key(8.6F, hand(0.20F, 0.05F, -0.30F, 20, -45, -10), Ease.OUT),           // return toward guard
                    key(10.0F, hand(0.04F, 0.02F, -0.12F, 6, -14, -4)),                      // settled in guard
                    key(14.0F, base));
        }
        return track(t,
                key(0, base),
                key(3.0F, hand(-0.90F, -0.05F, -0.15F, -50, -20, 10)),                       // wind up
                key(4.2F, hand(-0.20F, -0.12F, -0.45F, 20, -70, 15), Ease.OUT),              // sweep begins
                key(5.5F, hand(0.70F, -0.05F, -0.25F, 90, -50, 20), Ease.LINEAR),
                key(6.3F, hand(1.30F, 0.05F, 0.10F, 140, -20, 20), Ease.LINEAR),              // off the far side
                key(6.4F, hand(-1.70F, -0.10F, -0.10F, -70, -30, 10), Ease.LINEAR),          // back in from the other side
                key(8.0F, hand(-0.15F, -0.06F, -0.22F, -10, -35, 5), Ease.OUT),              // hand lowers to guard
                key(9.5F, hand(0.05F, -0.02F, -0.10F, 5, -12, 2)),                            // settled in guard
                key(14.0F, base));
    }

    /**
     * Move 4: the hands cross in front, then alternate compressed diagonal and
     * rising passes until tick 24, before whipping up, slamming down and
     * rebounding into the hold.
     */
    static Pose danceHand(Pose base, float t, boolean right) {
        Pose crossed = hand(-0.45F, 0.18F, -0.15F, 35, -25, 45);
        Pose up = hand(0.22F, 0.24F, -0.10F, -20, 12, -28);
        Pose slam = hand(-0.50F, -0.16F, -0.55F, 60, -78, 50);
        Pose rebound = hand(-0.47F, -0.13F, -0.53F, 58, -75, 48);
        if (!right) {
            crossed = mirror(crossed);
            up = mirror(up);
            slam = mirror(slam);
            rebound = mirror(rebound);
        }

        // Entry and the closing slam.
        if (t >= 24.0F || t < 3.0F) {
            // One track covers both the entry before tick 3 and the close from tick 24 on. The
            // passes replace it in between.
            return track(t,
                    key(0, base),
                    key(2.5F, crossed),                         // cross in front
                    key(24.0F, crossed),
                    key(26.5F, up),                            // tips whip up
                    key(28.8F, slam, Ease.OUT),                // slam down
                    key(30.5F, rebound));                      // rebound into the hold
        }

        // Passes: 8-tick cycles alternating diagonal and rising cuts, the left
        // hand starting later and out of phase with the right.
        float start = right ? 3.0F : 7.0F;
        // The left hand holds the crossed pose from tick 3 until its first pass at 7.
        if (t < start) {
            return crossed;
        }
        float tl = t - start;
        // Each pass gets 8 ticks. At speed 0.58 a pass's last key falls at 13 × 0.58 = 7.54, so it
        // settles on its base before the next pass starts. For example, the right hand at t = 13
        // has tl = 10, cycle 1 and phase 2, which is a rising pass.
        int cycle = (int) (tl / 8.0F);
        float phase = tl % 8.0F;
        // The right hand starts with a diagonal pass and the left with a rising one, and each
        // alternates after that.
        boolean diag = right ? cycle % 2 == 0 : cycle % 2 == 1;
        // Passes return to a slightly lowered and nearer base, not to the idle hand itself.
        Pose lean = (right ? base : mirror(base)).copy().add(TY, -0.04F).add(TZ, -0.05F);
        Key[] keys = diag ? diagKeys(lean, 0, 0.58F) : riseKeys(lean, 0, 0.58F);
        Pose p = track(phase, right ? keys : mirror(keys));
        if (cycle == 0) {                                // first cut eases out of the cross
            p = Pose.lerp(crossed, p, smooth(seg(phase, 0.0F, 1.5F)));
        }
        // The passes ease back into the cross over the last two ticks, where the closing track resumes.
        p = Pose.lerp(p, crossed, smooth(seg(t, 22.0F, 24.0F)));
        return p;
    }

    static Pose handFor(int step, float t, Pose idle, boolean right) {
        return switch (step) {
            case 1 -> right ? track(t, diagKeys(idle, 0, 1.0F))
                    : track(t, concat(mirror(braceKeys(mirror(idle))), mirror(diagKeys(mirror(idle), 5, 1.0F))));
            // The left hand's rising pass starts 3 ticks after the right's.
            case 2 -> right ? track(t, riseKeys(idle, 0, 1.0F))
                    : track(t, mirror(riseKeys(mirror(idle), 3, 1.0F)));
            case 3 -> circleHand(idle, t, right);
            case 4 -> danceHand(idle, t, right);
            default -> idle;
        };
    }

    /** Concatenate two keyframe tracks, dropping the first two keys of the second. */
    static Key[] concat(Key[] a, Key[] b) {
        // b needs at least two keys, and its third key must come after a's last key for the times
        // to stay ascending.
        Key[] out = new Key[a.length + b.length - 2];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 2, out, a.length, b.length - 2);
        return out;
    }

    static Pose handPose(WeaponState s, boolean right, float partial, float age) {
        Pose idleR = idleHand(stance(s, partial), age, s.step == 0 ? flourishTime(s, partial) : -1.0F);
        Pose idle = right ? idleR : mirror(idleR);
        Pose cur = handFor(s.step, s.stepTick + partial, idle, right);
        float blend = (s.blendAge + partial) / (s.step == 0 ? BLEND_OUT : BLEND_IN);
        if (blend < 1.0F) {
            Pose prev = handFor(s.prevStep, s.prevStepTick + s.blendAge + partial, idle, right);
            // Hand angles are degrees and wrap works in radians, so no index is passed as angular
            // here.
            cur = Pose.lerp(prev, cur, smooth(blend));
        }
        return cur;
    }

    // --- viewmodel --------------------------------------------------------------

    /** Apply the sword transform onto the first-person item pose stack. */
    public static void transformFirstPerson(PoseStack pose, HumanoidArm arm, WeaponState s, float partial, float equipProcess, float age) {
        boolean right = arm == HumanoidArm.RIGHT;
        // side flips the base X offset for the left hand. An equipProcess of 1 lowers the hand by
        // a further 0.60.
        float side = right ? 1.0F : -1.0F;

        // Base hand position for this side, lowered by the equip progress.
        pose.translate(side * 0.56F, -0.52F + equipProcess * -0.60F, -0.72F);

        Pose p = handPose(s, right, partial, age);
        pose.translate(p.v[TX], p.v[TY], p.v[TZ]);
        // Rotations stack yaw, then pitch, then roll, and reordering them changes the final
        // orientation.
        pose.mulPose(Axis.YP.rotationDegrees(p.v[YAW]));
        pose.mulPose(Axis.XP.rotationDegrees(p.v[PITCH]));
        pose.mulPose(Axis.ZP.rotationDegrees(p.v[ROLL]));
    }
}
