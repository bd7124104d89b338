package com.zenvoza.wildhunt.client;

import com.zenvoza.wildhunt.network.ScreenShakePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Camera shake. Each source sits at a world position and decays over its
 * duration and with distance from the viewer. The shake only offsets the
 * rendered camera angles, never the player's actual rotation.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class ScreenShake {

    private ScreenShake() {}

    /** Strength multiplier, 0 (off) to 1 (full). */
    public static float scale = 1.0F;

    private static final class Shake {
        final Vec3 pos;
        final float strength;
        final float radius;
        final int duration;
        /**
         * A random 0 to 100 phase offset keeps overlapping shakes from moving in step.
         */
        final float seed;
        int age;

        Shake(Vec3 pos, float strength, int duration, float radius, float seed) {
            this.pos = pos;
            this.strength = strength;
            this.duration = duration;
            this.radius = radius;
            this.seed = seed;
        }
    }

    private static final List<Shake> ACTIVE = new ArrayList<>();

    public static void add(ScreenShakePayload payload) {
        add(new Vec3(payload.x(), payload.y(), payload.z()),
                payload.strength(), payload.duration(), payload.radius());
    }

    /** Adds a shake centred on the given position. */
    public static void add(Vec3 pos, float strength, int duration, float radius) {
        // The size is checked before the add, so the list holds at most 25 and the oldest source
        // goes first.
        if (ACTIVE.size() > 24) {
            ACTIVE.remove(0); // a flood of sources must not grow the list
        }
        // Duration is at least 1, so the life fraction below never divides by zero.
        ACTIVE.add(new Shake(pos, strength, Math.max(1, duration), radius,
                (float) (Math.random() * 100.0)));
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops every shake, so none carries into the next one.
        if (mc.level == null) {
            ACTIVE.clear();
            return;
        }
        if (mc.isPaused()) {
            return;
        }
        // Age rises before the compare, so a one-tick shake is gone after its first unpaused tick.
        ACTIVE.removeIf(s -> ++s.age >= s.duration);
    }

    @SubscribeEvent
    public static void onCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (ACTIVE.isEmpty() || mc.player == null || scale <= 0.0F) {
            return;
        }
        float partial = (float) event.getPartialTick();
        Vec3 eye = mc.player.getEyePosition(partial);
        // Tick count plus partial tick keeps the wobble phase continuous from frame to frame.
        float time = mc.player.tickCount + partial;

        float pitch = 0, yaw = 0, roll = 0;
        for (Shake s : ACTIVE) {
            float dist = (float) eye.distanceTo(s.pos);
            // Full strength applies within a quarter of the radius and fades linearly to zero at
            // the radius. With radius 16: full up to 4 blocks, 0.5 at 10, none at 16.
            float falloff = 1.0F - Mth.clamp((dist - s.radius * 0.25F) / (s.radius * 0.75F), 0.0F, 1.0F);
            if (falloff <= 0.0F) {
                continue;
            }
            // The partial tick makes the fade smooth between ticks. Life runs from 1 down toward
            // 0.
            float life = 1.0F - (s.age + partial) / s.duration;
            float trauma = s.strength * falloff * life;
            // For example, strength 1 at the source when fresh gives 2.5; at half life it gives
            // 0.625.
            float amp = trauma * trauma * 2.5F; // sharp at the source, quick to nothing
            // Incommensurate frequencies: no visible loop at any duration.
            float t = time * 1.9F + s.seed;
            pitch += amp * (Mth.sin(t * 7.3F) * 0.6F + Mth.sin(t * 13.1F + 1.0F) * 0.4F);
            yaw += amp * (Mth.sin(t * 6.1F + 2.0F) * 0.6F + Mth.sin(t * 11.7F + 0.5F) * 0.4F);
            roll += amp * 0.7F * (Mth.sin(t * 5.3F + 4.0F) * 0.5F + Mth.sin(t * 9.9F + 3.0F) * 0.5F);
        }
        float max = 6.0F; // degrees — rattle, never whiplash
        // Each axis is clamped before the user scale, so stacked sources never exceed 6 degrees
        // times scale.
        event.setPitch(event.getPitch() + Mth.clamp(pitch, -max, max) * scale);
        event.setYaw(event.getYaw() + Mth.clamp(yaw, -max, max) * scale);
        event.setRoll(event.getRoll() + Mth.clamp(roll, -max, max) * scale);
    }
}
