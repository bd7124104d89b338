package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenvoza.wildhunt.client.geo.SmithyGeoModel;
import com.zenvoza.wildhunt.entity.npc.SmithyEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer for the Smithy NPC, with a held-item layer and a shared nameplate.
 */
public class SmithyGeoRenderer extends GeoEntityRenderer<SmithyEntity> {
    /** Height of the nameplate above the entity's origin. */
    private static final double LABEL_HEIGHT = 2.5;

    public SmithyGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new SmithyGeoModel());
        this.shadowRadius = 0.45f;
        this.addRenderLayer(new NpcItemLayer<>(this));
    }

    // Raised, see-through nameplate drawn by NpcNameplate.
    @Override
    public boolean shouldShowName(SmithyEntity entity) {
        // Visibility is delegated so every NPC shares the same range and invisibility rules.
        return NpcNameplate.visible(entity, entityRenderDispatcher);
    }

    @Override
    protected void renderNameTag(SmithyEntity entity, Component displayName, PoseStack poseStack,
                                 MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // A custom name wins over the translated label. The text sits at LABEL_HEIGHT plus the
        // plate's 0.225 lift.
        NpcNameplate.render(entity, NpcNameplate.text(entity, "npc.wildhunt.smithy.nameplate"),
                LABEL_HEIGHT, poseStack, bufferSource, entityRenderDispatcher, getFont());
    }

    /**
     * The hammer is drawn in one place or the other, never both: in hand while
     * working with an empty main hand, on the belt otherwise. Bone visibility is
     * set on every pass.
     */
    @Override
    public void preRender(PoseStack poseStack, SmithyEntity animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // In hand for forging and inspecting; belted otherwise.
        String anim = animatable.getWorkAnim();
        // Any main-hand item sends the hammer back to the belt, even during forge or inspect.
        boolean handHeld = ("forge".equals(anim) || "inspect".equals(anim))
                && animatable.getMainHandItem().isEmpty();
        // Both bones are set together on every call, so exactly one hammer shows. A missing bone
        // is skipped.
        model.getBone("hammer").ifPresent(bone -> bone.setHidden(!handHeld));
        model.getBone("hammer_belt").ifPresent(bone -> bone.setHidden(handHeld));
        // Visibility is set before super.preRender so this pass draws the updated bones.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }
}
