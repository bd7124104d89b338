/*
 * Draws a severed part as its display item, turned by the entity's yaw, laid flat and scaled by
 * the part's own scale, with a half-block shadow.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.carve.SeveredPartEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** A severed part: its display item lying on the ground, at the part's scale and turn. */
public class SeveredPartRenderer extends EntityRenderer<SeveredPartEntity> {
    private final ItemRenderer itemRenderer;

    public SeveredPartRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.5f;
    }

    @Override
    public void render(SeveredPartEntity part, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float scale = part.getScale();
        poseStack.pushPose();
        // Yaw is applied before the flat tilt, so the part turns about the vertical axis. The sign
        // is negated so the item faces the same way as the entity.
        poseStack.mulPose(Axis.YP.rotationDegrees(-part.getYRot()));
        // Laid flat on the ground.
        poseStack.mulPose(Axis.XP.rotationDegrees(90f));
        // The scale is uniform and applied after both turns, so a scale of 2 doubles the item in
        // every direction.
        poseStack.scale(scale, scale, scale);
        // The entity id is the seed, so each part keeps the same look from frame to frame.
        itemRenderer.renderStatic(part.getItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, bufferSource, part.level(), part.getId());
        poseStack.popPose();
        // Called after the pop, so the base render, such as a name tag, is neither tilted nor
        // scaled.
        super.render(part, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(SeveredPartEntity part) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
