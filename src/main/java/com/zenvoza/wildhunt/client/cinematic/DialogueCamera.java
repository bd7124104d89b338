package com.zenvoza.wildhunt.client.cinematic;

import com.zenvoza.wildhunt.entity.npc.GuildNpcEntity;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The soft line-of-sight shot for NPC conversation: the camera eases over the player's shoulder toward the
 * speaker.
 *
 * <p>Deliberately simpler than {@link CutsceneController}: no input lock, no HUD takeover — just a camera pose
 * available between {@link #start} and {@link #stop}.
 */
public final class DialogueCamera {
    private DialogueCamera() {}

    private static boolean active;
    private static String speakerKey = "";
    private static long startedAt;
    private static @Nullable CameraType previousCamera;
    // Last pose (world space), smoothed frame to frame.
    private static @Nullable Vec3 lastCam;
    private static @Nullable Vec3 lastLook;

    public static boolean isActive() {
        return active;
    }

    public static void start(String speaker) {
        Minecraft mc = Minecraft.getInstance();
        // The speaker is set before the active check, so switching speakers mid-conversation
        // retargets the shot without restarting the ease or overwriting the saved camera.
        speakerKey = speaker;
        if (active) return;
        active = true;
        startedAt = System.currentTimeMillis();
        lastCam = null;
        lastLook = null;
        previousCamera = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    public static void stop() {
        if (!active) return;
        active = false;
        Minecraft mc = Minecraft.getInstance();
        if (previousCamera != null) {
            mc.options.setCameraType(previousCamera);
            previousCamera = null;
        }
    }

    /** The nearest Smithy or Guild Receptionist within 10 blocks, chosen by the stored speaker key. */
    private static @Nullable Entity speaker() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return null;
        // Any key containing "smithy" picks the Smithy, and every other key picks the Guild
        // Receptionist.
        Class<? extends GuildNpcEntity> type =
                speakerKey.contains("smithy") ? SmithyEntity.class
                        : GuildReceptionistEntity.class;
        Entity best = null;
        double bestD = Double.MAX_VALUE;
        // A box of 10 blocks along each axis; the nearest NPC by squared distance wins.
        for (Entity e : mc.level.getEntitiesOfClass(type, mc.player.getBoundingBox().inflate(10.0))) {
            double d = e.distanceToSqr(mc.player);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    /** {@code {x, y, z, yaw, pitch}} over-the-shoulder pose, or {@code null} when inactive/no speaker. */
    public static double @Nullable [] cameraPose(float partial) {
        if (!active) return null;
        Minecraft mc = Minecraft.getInstance();
        Entity npc = speaker();
        if (npc == null || mc.player == null) return null;
        Vec3 eye = mc.player.getEyePosition(partial);
        // Just below the speaker's eyes.
        Vec3 face = npc.getEyePosition(partial).add(0, -0.05, 0);
        Vec3 dir = face.subtract(eye);
        Vec3 flat = new Vec3(dir.x, 0, dir.z);
        // When the speaker is within 0.01 blocks horizontally, straight above or below, there is
        // no facing to build a shoulder offset from.
        if (flat.lengthSqr() < 1.0E-4) return null;
        flat = flat.normalize();
        Vec3 right = new Vec3(-flat.z, 0, flat.x);
        // Over the right shoulder, a step behind.
        Vec3 wanted = eye.add(right.scale(0.75)).add(0, 0.2, 0).subtract(flat.scale(0.9));
        Vec3 wantedLook = face.add(right.scale(0.15));
        // Wall-clock time, so this ease runs at the same speed while the game is paused.
        float ease = Mth.clamp((System.currentTimeMillis() - startedAt) / 350f, 0f, 1f);
        ease = ease * ease * (3f - 2f * ease);
        // Only the first frame after start eases from the eye. After that, each frame closes 25%
        // of the remaining gap, so about 42% is left after three frames.
        Vec3 cam = lastCam == null ? eye.lerp(wanted, ease) : lastCam.lerp(wanted, 0.25);
        Vec3 look = lastLook == null ? face : lastLook.lerp(wantedLook, 0.25);
        lastCam = cam;
        lastLook = look;
        Vec3 d = look.subtract(cam);
        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0 / Math.PI)) - 90f;
        float pitch = (float) -(Mth.atan2(d.y, horiz) * (180.0 / Math.PI));
        return new double[] {cam.x, cam.y, cam.z, yaw, pitch};
    }
}
