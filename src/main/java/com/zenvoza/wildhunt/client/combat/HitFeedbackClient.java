package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.ClientConfig;
import com.zenvoza.wildhunt.WildHunt;
import com.zenvoza.wildhunt.network.HitFeedbackPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of the hit feedback: plays the local hit confirmation and keeps a
 * small pool of floating damage numbers that rise, pop and fade in the world.
 *
 * <p>Damage numbers are optional and toggled through
 * {@link ClientConfig#DAMAGE_NUMBERS}; the zone sounds and particles are
 * controlled separately by {@link ClientConfig#HITZONE_FEEDBACK}.
 *
 * <p>All rendering is immediate and driven by {@link RenderLevelStageEvent}.
 */
@EventBusSubscriber(modid = "wildhunt", value = Dist.CLIENT)
public final class HitFeedbackClient {

    /** Toggle floating damage numbers on/off at runtime (persisted into the config). */
    public static final KeyMapping TOGGLE_NUMBERS = new KeyMapping(
            "key.wildhunt.damage_numbers", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.wildhunt");

    /** One floating number in the pool. {@code born} is in client ticks. */
    private record Number(double x, double y, double z, String text, int color,
                          float scale, long born, double driftX, double driftZ) {}

    /**
     * Lifetime in client ticks. A number is removed once it is more than 28 ticks old, so it shows
     * for 29 ticks.
     */
    private static final int LIFE = 28;
    private static final List<Number> NUMBERS = new ArrayList<>();
    /**
     * Advances only while a level is loaded and the game is not paused, so numbers hold still
     * during a pause.
     */
    private static long tick;

    private HitFeedbackClient() {}

    /** Handles a hit confirmation sent by the server. */
    public static void handle(final HitFeedbackPayload p) {
        final Minecraft mc = Minecraft.getInstance();
        // Payloads that arrive with no level loaded are dropped.
        if (mc.level == null) return;

        WildHunt.LOGGER.debug("hit feedback: zone {} damage {} at {} {} {}",
                p.zone(), p.damage(), p.x(), p.y(), p.z());

        final RandomSource rng = mc.level.random;

        // -------- Zone sounds and particles (configurable) --------
        final boolean feedback = ClientConfig.HITZONE_FEEDBACK.get();
        // Zone 1 is a weak spot and -1 a blocked hit. Any other zone gets no sound or particles.
        if (feedback && p.zone() == 1) {
            mc.level.playLocalSound(p.x(), p.y(), p.z(), SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS, 0.9f, 1.35f, false);
            mc.level.playLocalSound(p.x(), p.y(), p.z(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 1.2f, 1.6f, false);
            for (int i = 0; i < 10; i++) {
                mc.level.addParticle(ParticleTypes.CRIT, p.x(), p.y(), p.z(),
                        (rng.nextDouble() - 0.5) * 0.6, rng.nextDouble() * 0.4,
                        (rng.nextDouble() - 0.5) * 0.6);
            }
            for (int i = 0; i < 4; i++) {
                mc.level.addParticle(ParticleTypes.END_ROD, p.x(), p.y(), p.z(),
                        (rng.nextDouble() - 0.5) * 0.25, rng.nextDouble() * 0.15,
                        (rng.nextDouble() - 0.5) * 0.25);
            }
        } else if (feedback && p.zone() == -1) {
            mc.level.playLocalSound(p.x(), p.y(), p.z(), SoundEvents.ANVIL_LAND,
                    SoundSource.PLAYERS, 0.3f, 1.9f, false);
            for (int i = 0; i < 5; i++) {
                mc.level.addParticle(ParticleTypes.WAX_OFF, p.x(), p.y(), p.z(),
                        (rng.nextDouble() - 0.5) * 0.4, rng.nextDouble() * 0.2,
                        (rng.nextDouble() - 0.5) * 0.4);
            }
        }

        // -------- Floating numbers (optional, toggleable) ---
        if (!ClientConfig.DAMAGE_NUMBERS.get()) return;

        // The numbers check comes after the zone effects, so turning numbers off keeps the sounds.
        // Below 10 the text shows one decimal (7.46 becomes "7.5"); from 10 up it is rounded (12.6
        // becomes "13").
        final float dmg = p.damage();
        final String text = dmg < 10f ? String.format("%.1f", dmg) : Integer.toString(Math.round(dmg));
        // Light grey for body, orange for a weak spot, grey-blue for a blocked hit.
        final int color = p.zone() == 1 ? 0xFFB347 : (p.zone() == -1 ? 0x9A9AA6 : 0xF4F4F4);
        // Heavy hits read slightly larger.
        final float scale = 1f + Math.min(1.4f, dmg / 35f) + (p.zone() == 1 ? 0.25f : 0f);

        // Scale runs from 1 up to 2.4 and reaches its cap at 49 damage (35 damage gives 2.0); a
        // weak spot adds 0.25. The spawn point is jittered up to 0.2 blocks sideways and set 0.2
        // above the hit. Drift reaches up to 0.25 blocks over the life.
        NUMBERS.add(new Number(
                p.x() + (rng.nextDouble() - 0.5) * 0.4, p.y() + 0.2,
                p.z() + (rng.nextDouble() - 0.5) * 0.4,
                text, color, scale, tick,
                (rng.nextDouble() - 0.5) * 0.5, (rng.nextDouble() - 0.5) * 0.5));
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;
        tick++;

        final Iterator<Number> it = NUMBERS.iterator();
        while (it.hasNext()) {
            if (tick - it.next().born > LIFE) it.remove();
        }

        // Flip the toggle, persist it, and say what it now does.
        while (TOGGLE_NUMBERS.consumeClick()) {
            // Each queued click flips the setting and saves it, so an even number of presses
            // within one tick ends where it started.
            final boolean on = !ClientConfig.DAMAGE_NUMBERS.get();
            ClientConfig.DAMAGE_NUMBERS.set(on);
            ClientConfig.SPEC.save();
            // true sends the message to the action bar, not to chat.
            if (mc.player != null) mc.player.displayClientMessage(
                    Component.translatable(on ? "hud.wildhunt.damage_numbers_on" : "hud.wildhunt.damage_numbers_off")
                            .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.GRAY), true);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(final RenderLevelStageEvent event) {
        // Drawn once per frame, after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || NUMBERS.isEmpty()) return;

        final Minecraft mc = Minecraft.getInstance();
        final Camera camera = event.getCamera();
        final Vec3 cam = camera.getPosition();
        final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        final PoseStack pose = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        final Font font = mc.font;

        pose.pushPose();
        for (final Number n : NUMBERS) {
            // Partial tick makes age grow smoothly between ticks.
            final float age = (tick - n.born) + partial;
            final float f = age / LIFE;                       // 0 → 1 over its lifetime
            // Example: at f = 0.5 the rise is 0.9 * 0.75 = 0.675 blocks; it tops out at 0.9.
            final float rise = 0.9f * (1f - (1f - f) * (1f - f)); // ease-out rise
            // Quick pop at birth, then settle.
            final float pop = age < 3f ? 1f + (3f - age) * 0.25f : 1f;
            // Hold opaque for the first part of life, then fade.
            final float alpha = f < 0.7f ? 1f : Mth.clamp((1f - f) / 0.3f, 0f, 1f);

            // Pop starts at 1.75 and eases to 1 by age 3. Alpha stays full until f = 0.7 (about
            // 19.6 ticks), then falls linearly to 0 at f = 1.
            pose.pushPose();
            // The camera position is subtracted, so the number is placed relative to the camera.
            pose.translate(n.x + n.driftX * f - cam.x, n.y + rise - cam.y, n.z + n.driftZ * f - cam.z);
            // Applying the camera rotation turns the text to face the viewer.
            pose.mulPose(camera.rotation());
            final float s = 0.032f * n.scale * pop;
            // Y is negated so the font's downward Y axis points up in the world.
            pose.scale(s, -s, s);

            final float w = font.width(n.text);
            // Alpha is kept at 8 or more. The font renderer treats near-zero alpha as fully
            // opaque, so this stops the last frames from flashing solid.
            final int argb = (Math.max(8, Math.round(alpha * 255f)) << 24) | n.color;
            font.drawInBatch(n.text, -w / 2f, 0f, argb, true, pose.last().pose(),
                    buffers, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            pose.popPose();
        }
        // Flushes the batched text now, while this frame's pose is still current.
        buffers.endBatch();
        pose.popPose();
    }
}
