package com.zenvoza.wildhunt.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.entity.boss.ashfang.AshfangEntity;
import com.zenvoza.wildhunt.entity.boss.kharzul.KharzulEntity;
import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;
import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Client controller for the boss-kill finale.
 *
 * <p>While active it:
 * <ul>
 *   <li>provides the camera pose orbiting the boss;</li>
 *   <li>zeroes local movement input;</li>
 *   <li>hides the HUD and draws cinematic letterbox bars and the boss-name title card.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class CinematicController {
    private CinematicController() {}

    /**
     * All state is static, so there is one finale at a time, and every handler below does nothing
     * unless active is set.
     */
    private static boolean active;
    private static int entityId;
    private static int ticks;
    private static int total;
    private static @Nullable CameraType previousCamera;

    public static boolean isActive() {
        return active;
    }

    /**
     * Does nothing unless a player, a level and the target entity are all present on the client,
     * so a finale never starts without its boss.
     */
    public static void start(int targetEntityId, int durationTicks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.level.getEntity(targetEntityId) == null) return;
        active = true;
        entityId = targetEntityId;
        ticks = 0;
        // The shot is at least 40 ticks, so a zero or negative duration still plays and total is
        // never zero as a divisor. A duration of 10 becomes 40.
        total = Math.max(40, durationTicks);
        if (previousCamera == null && !CutsceneController.isActive()) previousCamera = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
    }

    private static void end() {
        active = false;
        Minecraft mc = Minecraft.getInstance();
        // The saved camera is cleared once it is restored, so a second end() leaves the current
        // camera alone.
        if (previousCamera != null) {
            mc.options.setCameraType(previousCamera);
            previousCamera = null;
        }
    }

    private static @Nullable Entity target() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : mc.level.getEntity(entityId);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        Entity t = target();
        // The finale also stops when the boss dies, despawns or leaves the client level, or when
        // the world is gone.
        if (t == null || !t.isAlive() || mc.player == null || mc.level == null) {
            end();
            return;
        }
        // A non-pausing screen ends the finale; the pause menu lets it run on.
        if (mc.screen != null && !mc.isPaused()) {
            end();
            return;
        }
        ticks++;
        if (ticks >= total) end();
    }

    /** Freeze walking: zero the local input impulses every tick the finale runs. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!active) return;
        Input in = event.getInput();
        in.forwardImpulse = 0;
        in.leftImpulse = 0;
        in.right = false;
        in.left = false;
        in.down = false;
        in.up = false;
        in.jumping = false;
        in.shiftKeyDown = false;
    }

    /**
     * Smoothstep 3t² − 2t³ on t clamped to [0, 1], with zero slope at both ends. For example, 0.25
     * gives 0.15625 and 0.5 gives 0.5.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * The camera pose for the current frame as {@code {x, y, z, yaw, pitch}}, or {@code null} when inactive.
     */
    public static double @Nullable [] cameraPose(float partialTick) {
        if (!active) return null;
        Entity t = target();
        if (t == null) return null;
        float f = ease((ticks + partialTick) / total);
        float bodyYaw = t instanceof LivingEntity living
                ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot)
                : t.getYRot();
        // Swing behind/around the boss, pulling in and rising — the kill camera.
        float around = Mth.lerp(f, 150f, 35f);
        // The angle runs from 150° to 35° off the body facing, the distance from 18 to 11 blocks
        // and the height from 1.5 to 5.5 above mid-body. Halfway (f = 0.5) gives 92.5°, 14.5
        // blocks and 3.5 up.
        double dist = Mth.lerp(f, 18f, 11f);
        double height = Mth.lerp(f, 1.5f, 5.5f);
        Vec3 centre = t.getPosition(partialTick).add(0, t.getBbHeight() * 0.5, 0);
        Vec3 dir = Vec3.directionFromRotation(0, bodyYaw + around);
        Vec3 cam = centre.add(dir.scale(dist)).add(0, height, 0);
        // Look at the boss's mouth, or the eyes for any other entity.
        Vec3 look = t instanceof AshfangEntity a ? a.getMouthPosition().add(0, 0.5, 0)
                : t instanceof SkarnEntity s ? s.getMouthPosition().add(0, 0.3, 0)
                : t instanceof VorrathEntity v ? v.getMouthPosition().add(0, 0.4, 0)
                : t instanceof KharzulEntity k ? k.getMouthPosition().add(0, 0.4, 0)
                : t.getEyePosition(partialTick);
        Vec3 d = look.subtract(cam);
        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        // Minecraft yaw is 0 when facing +z, hence atan2 minus 90°: a look straight along +z gives
        // 90 − 90 = 0. Pitch is negated because looking up is negative pitch.
        float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0 / Math.PI)) - 90f;
        float pitch = (float) -(Mth.atan2(d.y, horiz) * (180.0 / Math.PI));
        return new double[] {cam.x, cam.y, cam.z, yaw, pitch};
    }

    /** Hide the whole in-game HUD for the duration of the finale. */
    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (active) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        Entity t = target();
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        float f = (ticks + event.getPartialTick().getGameTimeDeltaPartialTick(true)) / total;
        // Letterbox bars ease in over the first stretch of the shot.
        int bars = Math.round(h * 0.12f * ease(Math.min(1f, f * 6f)));
        g.fill(0, 0, w, bars, 0xFF000000);
        g.fill(0, h - bars, w, h, 0xFF000000);
        // Title card fades in, holds, then fades out near the end.
        float alpha = ease(Mth.clamp((f - 0.25f) / 0.15f, 0f, 1f)) * (1f - ease(Mth.clamp((f - 0.85f) / 0.12f, 0f, 1f)));
        // The title fades in between f = 0.25 and 0.40 and is gone at 0.97. Skipping alpha below
        // 0.02 also keeps the packed alpha out of the near-zero range that vanilla Font draws
        // fully opaque.
        if (alpha <= 0.02f || t == null) return;
        int a = (Math.round(alpha * 255f)) << 24;
        String title = t.getDisplayName().getString().toUpperCase();
        // Localized subtitle per entity type; Skarn's Fulgur form has its own line.
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(t.getType());
        // An entity type with registry path p looks up cinematic.wildhunt.p.
        String subKey = "cinematic.wildhunt." + type.getPath();
        if (t instanceof SkarnEntity s && s.isFulgur()) subKey = "cinematic.wildhunt.skarn_fulgur";
        String subtitle = Component.translatable(subKey).getString();
        // A missing translation comes back as the key itself, and that means no subtitle line.
        if (subtitle.equals(subKey)) subtitle = "";
        PoseStack pose = g.pose();
        pose.pushPose();
        // The title is drawn at 3× scale 46 GUI pixels above the bottom bar, and the subtitle 16
        // pixels above it, so both move with the bar height.
        pose.translate(w / 2f, h - bars - 46, 0);
        pose.scale(3f, 3f, 1f);
        g.drawCenteredString(mc.font, title, 0, 0, 0xE6B84A | a);
        pose.popPose();
        if (!subtitle.isEmpty()) {
            g.drawCenteredString(mc.font, subtitle, w / 2, h - bars - 16, 0xE8DCC8 | a);
        }
        // Optional narration line near the top, shown only when "<subtitle key>.narration" is translated.
        String narrationKey = subKey + ".narration";
        String narration = Component.translatable(narrationKey).getString();
        if (!narration.equals(narrationKey)) {
            // The narration fades in between f = 0.45 and 0.60 and is gone at 0.98. An alpha byte
            // of 8 or less is not drawn.
            float na = ease(Mth.clamp((f - 0.45f) / 0.15f, 0f, 1f)) * (1f - ease(Mth.clamp((f - 0.88f) / 0.10f, 0f, 1f)));
            int naa = Math.round(na * 255f);
            if (naa > 8) {
                g.drawCenteredString(mc.font, narration, w / 2, bars + 10, 0xC8BFAE | (naa << 24));
            }
        }
    }
}
