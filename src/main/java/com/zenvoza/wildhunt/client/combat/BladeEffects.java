/*
 * Drives client-only Dual Blades effects from the weapon states held by ClientWeaponState. Two
 * viewport handlers read only the local player's state and add camera roll, pitch, yaw and FOV
 * offsets keyed by combo step and tick. They smooth those offsets with the frame's partial tick,
 * and they do nothing unless that player is in first person with Dual Blades in the main hand. The
 * client tick handler walks every tracked state. It emits demon-mode smoke and, while attacking,
 * spawns trail particles along the static Arc tables for the current step.
 */
package com.zenvoza.wildhunt.client.combat;

import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.combat.WeaponState;
import com.zenvoza.wildhunt.item.DualBladesItem;
import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

/**
 * Dual Blades client effects: first-person camera roll/pitch/yaw and FOV
 * synced to the combo steps (see {@link DualBladesAnimator}), plus blade
 * trail particles and demon-mode smoke, all driven by the replicated
 * {@code WeaponState} so remote players show their effects too.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class BladeEffects {
    private BladeEffects() {}

    /**
     * Fractional time within the current step: the state's whole ticks plus the frame's partial
     * tick, so the offsets move smoothly between ticks.
     */
    private static float cycleTick(WeaponState s, float partial) {
        return s.stepTick + partial;
    }

    // --- Camera: roll/nod synced to the combo steps ---

    /** Scale applied to the camera roll, pitch, yaw and FOV offsets. */
    private static final float CAMERA_SCALE = 1.0f;

    /** Active only while holding the blades in first person. */
    private static boolean firstPersonWithBlades(Minecraft mc) {
        // Checks for a null player before reading its items; third-person views get none of the
        // camera or FOV offsets.
        return mc.player != null && mc.options.getCameraType().isFirstPerson()
                && mc.player.getMainHandItem().getItem() instanceof DualBladesItem;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (!firstPersonWithBlades(mc)) return;
        WeaponState s = ClientWeaponState.local();
        float t = cycleTick(s, (float) event.getPartialTick());

        // Offsets in degrees.
        float roll = 0f, pitch = 0f, yaw = 0f;
        switch (s.step) {
            case 1 -> {
                // Roll leans one way over the first pulse window (ticks 2 to 5) and back the
                // opposite way over the second (5 to 8).
                roll = -2.5f * DualBladesAnimator.pulse(t, 2f, 5f)
                        + 2.5f * DualBladesAnimator.pulse(t, 5f, 8f);
            }
            case 2 -> {
                // Mirrors step 1's roll; pitch shifts the same way in both windows instead of
                // rocking.
                roll = 2.5f * DualBladesAnimator.pulse(t, 2f, 5f)
                        - 2.5f * DualBladesAnimator.pulse(t, 5f, 8f);
                pitch = -1.0f * DualBladesAnimator.pulse(t, 2f, 5f)
                        - 1.0f * DualBladesAnimator.pulse(t, 5f, 8f);
            }
            case 3 -> {
                // k runs the spin over ticks 3 to 8.5. Yaw covers a full sine period, so it swings
                // out and returns to zero, while roll uses half a period and peaks at 2 degrees
                // midway.
                float k = DualBladesAnimator.seg(t, 3f, 8.5f);
                yaw = 5f * Mth.sin(k * Mth.TWO_PI);           // one full yaw sweep
                roll = 2f * Mth.sin(k * Mth.PI);              // roll through the spin
            }
            case 4 -> {
                // The guard limits the rocking roll to the dance window. The envelope ramps in
                // over ticks 3 to 5 and out over 22 to 24, and sin((t - 3)π/4) rocks with an
                // 8-tick period; for example, t = 5 puts the sine at its peak of 1.
                if (t > 3f && t < 24f) {
                    float k = DualBladesAnimator.smooth(DualBladesAnimator.seg(t, 3f, 5f))
                            * (1f - DualBladesAnimator.smooth(DualBladesAnimator.seg(t, 22f, 24f)));
                    roll = 1.6f * Mth.sin((t - 3f) * Mth.PI / 4f) * k;   // rocking roll through the dance
                }
                // Two pitch pulses follow the dance; the second window, 28.3 to 32, is the same
                // one the FOV handler uses for its finisher narrowing.
                pitch += 1.2f * DualBladesAnimator.pulse(t, 24f, 27.5f);
                pitch -= 3f * DualBladesAnimator.pulse(t, 28.3f, 32f);
            }
        }
        // The flourish roll plays only when no combo step is active. ft treats flourish as a
        // countdown from 12, so flourish 11 gives ft = 1 plus the partial tick, the start of the 1
        // to 9 arc.
        if (s.step == 0 && s.flourish > 0) {
            float ft = 12 - s.flourish + (float) event.getPartialTick();
            roll += 3f * Mth.sin(DualBladesAnimator.seg(ft, 1f, 9f) * Mth.PI);
        }

        // Offsets are added to the event's current angles rather than replacing them, so
        // adjustments made by other listeners are kept.
        event.setRoll(event.getRoll() + roll * CAMERA_SCALE);
        event.setPitch(event.getPitch() + pitch * CAMERA_SCALE);
        event.setYaw(event.getYaw() + yaw * CAMERA_SCALE);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        Minecraft mc = Minecraft.getInstance();
        // Only adjusts the configured-FOV pass.
        if (!event.usedConfiguredFov() || !firstPersonWithBlades(mc)) return;
        WeaponState s = ClientWeaponState.local();
        float t = cycleTick(s, (float) event.getPartialTick());
        float fov = 0f;
        // Step 4 widens the FOV by up to 4 through the dance, ramping in over ticks 3 to 5 and out
        // over 22 to 25. It then narrows the FOV in the same finisher window the pitch pulse uses.
        if (s.step == 4) {
            fov += 4f * DualBladesAnimator.smooth(DualBladesAnimator.seg(t, 3f, 5f))
                    * (1f - DualBladesAnimator.smooth(DualBladesAnimator.seg(t, 22f, 25f)));
            fov -= 3f * DualBladesAnimator.pulse(t, 28.3f, 32f);
        }
        // The stance widens the FOV slightly.
        fov += 1.5f * DualBladesAnimator.stance(s, (float) event.getPartialTick());
        // Added to the incoming FOV, like the camera offsets, so earlier changes survive.
        event.setFOV(event.getFOV() + fov * CAMERA_SCALE);
    }

    // --- World: blade-trail particles along the arcs ---

    /**
     * A swing arc in world space around the actor's eye:
     * horizontal sweep (degrees, relative to facing) and vertical
     * height (blocks) between {@code t0} and {@code t1}.
     */
    private record Arc(float t0, float t1, float a0, float a1, float h0, float h1) {
        /**
         * Emits particles only for the part of [from, to] that overlaps this arc's [t0, t1]; an
         * empty overlap returns with nothing spawned. The three samples sit at the midpoints of
         * equal thirds of the overlap: from 2.5 to 3.5 on a 2 to 4 arc gives t of about 2.67, 3.0
         * and 3.33.
         */
        void spawn(LivingEntity e, WeaponState s, ParticleOptions particle,
                   float from, float to) {
            float lo = Math.max(from, t0), hi = Math.min(to, t1);
            if (lo >= hi) return;
            Vec3 eye = e.getEyePosition();
            float yaw = e.getYRot();
            int n = 3;
            for (int i = 0; i < n; i++) {
                float t = Mth.lerp((i + 0.5f) / n, lo, hi);
                float k = DualBladesAnimator.seg(t, t0, t1);
                float ang = yaw + Mth.lerp(k, a0, a1);
                float h = Mth.lerp(k, h0, h1);
                double rad = Math.toRadians(ang);
                // (dx, dz) is the horizontal unit direction for yaw ang in Minecraft's convention,
                // where yaw 0 faces +Z. Each point sits 1.35 blocks out from the eye at height
                // offset h, and the particle drifts outward along that same direction.
                double dx = -Math.sin(rad), dz = Math.cos(rad);
                double r = 1.35;
                double x = eye.x + dx * r;
                double y = eye.y + h;
                double z = eye.z + dz * r;
                e.level().addParticle(particle, x, y, z, dx * 0.06, 0.01, dz * 0.06);
            }
        }
    }

    /**
     * Steps 1 and 2 each have two mirrored slashes matching the camera roll windows; angles are
     * degrees from facing and heights are blocks from the eye.
     */
    private static final Arc[] STEP1 = {
            new Arc(2f, 4f, 70f, -55f, 0.35f, -0.45f),
            new Arc(5f, 7f, -70f, 55f, 0.35f, -0.45f),
    };
    private static final Arc[] STEP2 = {
            new Arc(2f, 4f, -55f, 70f, -0.55f, 0.4f),
            new Arc(5f, 7f, 55f, -70f, -0.55f, 0.4f),
    };
    /**
     * Step 3 sweeps 390 degrees over ticks 3 to 8, with the second arc 180 degrees opposite and
     * slightly higher, tracing the spin on both sides.
     */
    private static final Arc[] STEP3 = {
            new Arc(3f, 8f, -60f, 330f, -0.15f, -0.05f),
            new Arc(3f, 8f, 120f, 510f, 0.1f, 0.15f),
    };
    private static final Arc[] STEP4 = buildDance();

    /** Six alternating-side slashes at alternating heights, then two
     *  simultaneous crossing slashes as the finisher. */
    private static Arc[] buildDance() {
        Arc[] a = new Arc[8];
        // Slash i starts at 3.5 + 3.5i and lasts 2.5 ticks, so the slashes cover 3.5 to 23.5 with
        // one-tick gaps. Even i sweep 80 to -60 degrees and odd i the reverse. Slashes with i % 4
        // < 2 (i = 0, 1, 4, 5) run high to low, while i = 2 and 3 run low to high.
        for (int i = 0; i < 6; i++) {
            float t0 = 3.5f + i * 3.5f;
            boolean right = i % 2 == 0;
            a[i] = new Arc(t0, t0 + 2.5f,
                    right ? 80f : -80f, right ? -60f : 60f,
                    (i % 4 < 2) ? 0.3f : -0.5f,
                    (i % 4 < 2) ? -0.5f : 0.3f);
        }
        // The two finisher arcs share one interval and mirror each other in angle, both falling
        // from 0.6 above to 0.6 below eye height.
        a[6] = new Arc(26.8f, 29f, 60f, -25f, 0.6f, -0.6f);
        a[7] = new Arc(26.8f, 29f, -60f, 25f, 0.6f, -0.6f);
        return a;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is nowhere to spawn particles; pausing also stops the trails and
        // smoke.
        if (mc.level == null || mc.isPaused()) return;
        ClientWeaponState.forEach((id, s) -> {
            // States that are neither attacking nor in demon mode have nothing to show.
            if (!s.isAttacking() && !s.demonMode) return;
            Entity e = mc.level.getEntity(id);
            // An id with no loaded entity yields null, which fails the instanceof check and is
            // skipped; the main-hand check drops actors not holding the blades.
            if (!(e instanceof LivingEntity living)
                    || !(living.getMainHandItem().getItem() instanceof DualBladesItem)) return;

            // Demon Mode: smoke rising off the actor every third tick.
            if (s.demonMode && living.tickCount % 3 == 0) {
                Vec3 p = living.position();
                mc.level.addParticle(ParticleTypes.SMOKE,
                        p.x + (mc.level.random.nextDouble() - 0.5) * 0.7,
                        p.y + 0.9 + mc.level.random.nextDouble() * 0.7,
                        p.z + (mc.level.random.nextDouble() - 0.5) * 0.7,
                        0.0, 0.03, 0.0);
            }

            // Demon mode alone stops here, after the smoke, with no trail.
            if (!s.isAttacking()) return;
            // Trail particle: drain, thunder, demon mode and Ashfang each have
            // their own; otherwise a plain crit trail.
            boolean ashfang = living.getMainHandItem().is(ModItems.DUAL_BLADES_ASHFANG.get())
                    || living.getMainHandItem().is(ModItems.DUAL_BLADES_ASHFANG_PLUS.get());
            boolean thunder = living.getMainHandItem().getItem() instanceof DualBladesItem db && db.isThunder();
            boolean drain = living.getMainHandItem().getItem() instanceof DualBladesItem db2 && db2.isDrain();
            // The order sets the priority: drain over thunder, thunder over demon mode, demon mode
            // over Ashfang, and CRIT as the fallback.
            ParticleOptions particle = drain ? DRAIN_TRAIL
                    : thunder ? ParticleTypes.ELECTRIC_SPARK
                    : s.demonMode ? ParticleTypes.FLAME
                    : ashfang ? ParticleTypes.SMALL_FLAME
                    : ParticleTypes.CRIT;
            Arc[] arcs = switch (s.step) {
                case 1 -> STEP1;
                case 2 -> STEP2;
                case 3 -> STEP3;
                case 4 -> STEP4;
                default -> null;
            };
            // Step 0 and unknown steps have no arcs.
            if (arcs == null) return;
            // The band covers (stepTick - 1, stepTick], so at stepTick 3 an arc from 2 to 4 spawns
            // its samples between 2 and 3. Bands for consecutive tick values meet end to end, so
            // each arc's particles are spread across the ticks it spans.
            float to = s.stepTick, from = to - 1f; // this tick's time band
            for (Arc arc : arcs) arc.spawn(living, s, particle, from, to);
        });
    }

    /** Red dust trail for draining blades. */
    private static final ParticleOptions DRAIN_TRAIL =
            new DustParticleOptions(new Vector3f(1f, 0.3f, 0.2f), 0.7f);
}
