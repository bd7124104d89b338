package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenvoza.wildhunt.client.geo.BowgunGeoModel;
import com.zenvoza.wildhunt.item.BowgunItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Renderer for the bowguns. Plays the geo animations in first person and
 * shows the model's rest pose in every other perspective.
 */
public class BowgunGeoRenderer extends GeoItemRenderer<BowgunItem> {

    /**
     * Only variants that have a glowmask texture should pass glows; otherwise no glow layer is
     * added.
     */
    public BowgunGeoRenderer(String modelName, String geoName, boolean glows) {
        super(new BowgunGeoModel(modelName, geoName));
        if (glows) {
            addRenderLayer(new AutoGlowingGeoLayer<>(this));
        }
    }

    @Override
    public void renderRecursively(PoseStack poseStack, BowgunItem animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        // Outside first person, put the bone back to the rest pose after the animations have
        // been applied and before it is drawn. Every drawn bone passes through here, so each
        // resets only itself.
        if (renderPerspective != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && renderPerspective != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            resetBone(bone);
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    /**
     * The rest pose is zero rotation, zero offset and unit scale.
     */
    private static void resetBone(GeoBone bone) {
        bone.updateRotation(0, 0, 0);
        bone.updatePosition(0, 0, 0);
        bone.updateScale(1, 1, 1);
    }
}
