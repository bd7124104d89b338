package com.zenvoza.wildhunt.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;
import com.zenvoza.wildhunt.network.CutscenePayload;
import com.zenvoza.wildhunt.story.StoryData;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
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
 * Client controller for story cutscenes — the twin of {@link CinematicController} for story beats: it takes over
 * the camera on a sequence of shots, strips the HUD, and draws cinematic bars with the shot's title/subtitle.
 *
 * <p>The camera is anchored to role-resolved entities (the player, or the nearest Guild Receptionist / Smithy)
 * with offsets in body-relative coordinates, re-resolved per frame.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class CutsceneController {
    private CutsceneController() {}

    private static boolean active;
    /**
     * Never null; it is an empty list until a cutscene starts.
     */
    private static List<StoryData.Shot> shots = List.of();
    private static int shotIndex;
    private static int shotTick;
    private static int totalTicks;
    private static int elapsed;
    private static @Nullable CameraType previousCamera;

    public static boolean isActive() {
        return active;
    }

    public static void start(CutscenePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // An empty shot list is refused, so shots.get(shotIndex) always has a shot to return while
        // active.
        if (payload.shots().isEmpty()) return;
        active = true;
        shots = payload.shots();
        shotIndex = 0;
        shotTick = 0;
        elapsed = 0;
        totalTicks = 0;
        // Sum of all shot lengths, used only for fading the bars across the whole sequence.
        for (StoryData.Shot s : shots) totalTicks += s.ticks();
        if (previousCamera == null && !CinematicController.isActive()) previousCamera = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Any open screen is closed first. Otherwise a non-pausing screen would end the cutscene
        // on its first tick.
        if (mc.screen != null) mc.setScreen(null);
    }

    private static void end() {
        active = false;
        Minecraft mc = Minecraft.getInstance();
        if (previousCamera != null) {
            mc.options.setCameraType(previousCamera);
            previousCamera = null;
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            end();
            return;
        }
        // A non-pausing screen ends the cutscene; the pause menu lets it run on.
        if (mc.screen != null && !mc.isPaused()) {
            end();
            return;
        }
        shotTick++;
        elapsed++;
        // A shot of 0 ticks still lasts one tick, because shotTick is at least 1 here.
        if (shotTick >= shots.get(shotIndex).ticks()) {
            shotIndex++;
            shotTick = 0;
            // Past the last shot, shotIndex equals shots.size(), and the pose and GUI code check
            // for this before reading a shot.
            if (shotIndex >= shots.size()) end();
        }
    }

    /** Local movement off while the cutscene owns the camera. */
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

    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * The anchor entity for a role: the nearest Guild Receptionist or Smithy within 40 blocks for those roles,
     * otherwise (or when none is found) the local player.
     */
    private static @Nullable Entity anchor(String role) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return null;
        if ("receptionist".equals(role) || "smithy".equals(role)) {
            Class<? extends Entity> type = "receptionist".equals(role)
                    ? GuildReceptionistEntity.class : SmithyEntity.class;
            // The search is a box reaching 40 blocks along each axis around the player, not a
            // sphere. The nearest match by squared distance wins.
            AABB box = mc.player.getBoundingBox().inflate(40.0);
            Entity best = null;
            double bestD = Double.MAX_VALUE;
            for (Entity e : mc.level.getEntitiesOfClass(type, box)) {
                double d = e.distanceToSqr(mc.player);
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
            if (best != null) return best;
        }
        return mc.player; // any other role, or no matching NPC nearby
    }

    /** World position for body-relative {@code {right, up, forward}} anchored at the entity's lerped position. */
    private static Vec3 local(Entity anchor, float partial, float[] v) {
        float yaw = anchor instanceof LivingEntity living
                ? Mth.rotLerp(partial, living.yBodyRotO, living.yBodyRot)
                : anchor.getYRot();
        Vec3 forward = Vec3.directionFromRotation(0, yaw);
        // The horizontal right-hand side of forward. Yaw 0 faces +z, which gives forward (0, 0, 1)
        // and right (−1, 0, 0).
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        return anchor.getPosition(partial)
                .add(right.scale(v[0]))
                .add(0, v[1], 0)
                .add(forward.scale(v[2]));
    }

    /** The camera pose {@code {x, y, z, yaw, pitch}} for this frame, or {@code null} when inactive. */
    public static double @Nullable [] cameraPose(float partial) {
        if (!active || shotIndex >= shots.size()) return null;
        StoryData.Shot shot = shots.get(shotIndex);
        // The anchor is looked up again every frame, so the camera follows a moving NPC and falls
        // back to the player if the NPC is gone.
        Entity a = anchor(shot.anchor());
        if (a == null) return null;
        // Math.max(1, ...) keeps zero-tick shots from dividing by zero.
        float f = ease((shotTick + partial) / Math.max(1, shot.ticks()));
        Vec3 from = local(a, partial, shot.from());
        Vec3 to = local(a, partial, shot.to());
        Vec3 cam = from.lerp(to, f);
        Vec3 look = local(a, partial, shot.look());
        Vec3 d = look.subtract(cam);
        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        float yaw = (float) (Mth.atan2(d.z, d.x) * (180.0 / Math.PI)) - 90f;
        float pitch = (float) -(Mth.atan2(d.y, horiz) * (180.0 / Math.PI));
        return new double[] {cam.x, cam.y, cam.z, yaw, pitch};
    }

    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (active) event.setCanceled(true); // hide the whole HUD for the cutscene's duration
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!active || shotIndex >= shots.size()) return;
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int w = g.guiWidth(), h = g.guiHeight();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        // Progress from 0 to 1 across the whole sequence, driven by elapsed rather than the
        // per-shot clock.
        float total = (elapsed + partial) / Math.max(1, totalTicks);
        // Bars ease in over the opening moments and out over the last stretch of the sequence.
        int bars = Math.round(h * 0.12f * ease(Math.min(1f, total * 8f))
                * (1f - ease(Mth.clamp((total - 0.94f) / 0.06f, 0f, 1f))));
        // The bars are full after the first eighth of the sequence and gone by its end. With h =
        // 240, full bars are 29 pixels.
        g.fill(0, 0, w, bars, 0xFF000000);
        g.fill(0, h - bars, w, h, 0xFF000000);
        // Per-shot title card: fades in over the first stretch, holds, fades out near the cut.
        StoryData.Shot shot = shots.get(shotIndex);
        float sf = (shotTick + partial) / Math.max(1, shot.ticks());
        float alpha = ease(Mth.clamp(sf / 0.15f, 0f, 1f)) * (1f - ease(Mth.clamp((sf - 0.85f) / 0.15f, 0f, 1f)));
        // Within each shot the card is fully shown from 15% to 85% of its length, so a 100-tick
        // shot holds from tick 15 to tick 85.
        int a = Math.round(alpha * 255f);
        // Alpha bytes of 8 or less are skipped rather than drawn nearly invisible.
        if (a <= 8) return;
        // An empty key means this shot has no title.
        if (!shot.titleKey().isEmpty()) {
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(w / 2f, h - bars - 52, 0);
            pose.scale(2.2f, 2.2f, 1f);
            g.drawCenteredString(mc.font, Component.translatable(shot.titleKey()).getString(), 0, 0, 0xE6B84A | (a << 24));
            pose.popPose();
        }
        if (!shot.subtitleKey().isEmpty()) {
            // Lines wrap at the GUI width minus 80 pixels and stack upward in 10-pixel rows, so
            // the last line always ends 12 pixels above the bottom bar.
            List<FormattedCharSequence> lines = mc.font.split(Component.translatable(shot.subtitleKey()), w - 80);
            int y = h - bars - 12 - lines.size() * 10;
            for (FormattedCharSequence line : lines) {
                g.drawCenteredString(mc.font, line, w / 2, y, 0xE8DCC8 | (a << 24));
                y += 10;
            }
        }
    }
}
