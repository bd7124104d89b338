package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * Shared nameplate for the NPCs: a raised name hovering over the head, drawn once
 * see-through and once normally.
 */
public final class NpcNameplate {

    /** Maximum distance at which the plate is drawn. */
    public static final double RANGE = 32.0;

    /**
     * Opaque ARGB text colour for the normal pass. THROUGH shares its RGB.
     */
    private static final int TEXT = 0xFFF4E8CC;
    /** {@link #TEXT} at ~60% alpha, used for the see-through pass. */
    private static final int THROUGH = 0x99F4E8CC;

    private NpcNameplate() {}

    /** Whether this entity, this close, is worth drawing a plate for. */
    public static boolean visible(Entity entity, EntityRenderDispatcher dispatcher) {
        Minecraft mc = Minecraft.getInstance();
        // Not drawn for the camera's own entity, for entities invisible to the player, or beyond
        // RANGE. Compared as squares, within 1024 (32 * 32).
        return Minecraft.renderNames()
                && mc.player != null
                && entity != mc.getCameraEntity()
                && !entity.isInvisibleTo(mc.player)
                && dispatcher.distanceToSqr(entity) <= RANGE * RANGE;
    }

    /** The custom name if one is set; otherwise the translated label key. */
    public static Component text(Entity entity, String labelKey) {
        return entity.hasCustomName() ? entity.getCustomName() : Component.translatable(labelKey);
    }

    /**
     * Render {@code label} {@code height + 0.225} above the entity's origin, facing the camera.
     */
    public static void render(Entity entity, Component label, double height, PoseStack poseStack,
                              MultiBufferSource buffers, EntityRenderDispatcher dispatcher, Font font) {
        poseStack.pushPose();

        // The 0.225 lift sits on top of the caller's height, so a height of 2.5 puts the text at
        // 2.725.
        poseStack.translate(0.0, height + 0.225, 0.0);
        poseStack.mulPose(dispatcher.cameraOrientation());

        // Flip Y so the text reads upright.
        poseStack.scale(0.025f, -0.025f, 0.025f);

        Matrix4f pose = poseStack.last().pose();
        // Opacity is scaled to 0-255 and moved into the alpha byte. An opacity of 0.25 gives 63,
        // i.e. 0x3F000000.
        int backing = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25f) * 255) << 24;

        // Half the text width to the left centres the name on the entity.
        float x = -font.width(label) / 2f;

        // The dim see-through pass with backing goes first so the name shows through walls. The
        // normal pass then draws full-colour text over it with no backing.
        font.drawInBatch(label, x, 0, THROUGH, false, pose, buffers,
                Font.DisplayMode.SEE_THROUGH, backing, LightTexture.FULL_BRIGHT);

        font.drawInBatch(label, x, 0, TEXT, false, pose, buffers,
                Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);

        poseStack.popPose();
    }
}
