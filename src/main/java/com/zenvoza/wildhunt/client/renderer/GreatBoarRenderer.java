/*
 * Renders the great boar with the block model baked from GreatBoarModel's layer, one fixed texture
 * and a shadow radius of 1.4. scale enlarges the whole model while the boar is enraged.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenvoza.wildhunt.client.model.GreatBoarModel;
import com.zenvoza.wildhunt.entity.GreatBoarEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GreatBoarRenderer extends MobRenderer<GreatBoarEntity, GreatBoarModel<GreatBoarEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "wildhunt", "textures/entity/great_boar.png");

    public GreatBoarRenderer(EntityRendererProvider.Context context) {
        // bakeLayer looks up the mesh by LAYER_LOCATION, so the definition from createBodyLayer
        // has to be registered under that key.
        super(context, new GreatBoarModel<>(context.bakeLayer(GreatBoarModel.LAYER_LOCATION)), 1.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(GreatBoarEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(GreatBoarEntity entity, PoseStack poseStack, float partialTick) {
        // The factor is applied uniformly to the pose stack before the model draws. For example,
        // the 28-unit body length becomes about 30.2 units while enraged.
        float scale = entity.isEnraged() ? 1.08F : 1.0F;
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public void render(GreatBoarEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
