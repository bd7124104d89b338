/*
 * Draws the ice arrow from the ice_arrow GeckoLib model. It replaces the default entity rotations
 * with the arrow's own yaw, pitch and spin.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.entity.projectile.IceArrowEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The ice arrow: pointed along its flight and tumbling about its own axis. */
public class IceArrowRenderer extends GeoEntityRenderer<IceArrowEntity> {

    public IceArrowRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<IceArrowEntity>(
                ResourceLocation.fromNamespaceAndPath("wildhunt", "ice_arrow"), false));
    }

    @Override
    protected void applyRotations(IceArrowEntity arrow, PoseStack poseStack, float ageInTicks, float rotationYaw,
                                  float partialTick, float nativeScale) {
        // Yaw and pitch are each blended between the last tick and this one by partialTick, so the
        // arrow turns smoothly between ticks. The 90-degree offset lines the model up with the
        // flight direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(Mth.lerp(partialTick, arrow.yRotO, arrow.getYRot()) - 90f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(partialTick, arrow.xRotO, arrow.getXRot())));
        // The spin is applied last, so it turns the already aimed arrow about its own long axis.
        poseStack.mulPose(Axis.XP.rotationDegrees(arrow.getSpin(partialTick)));
    }
}
