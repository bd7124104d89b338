/*
 * Draws the companion's equipped gear on top of its own GeckoLib model. For each bone the renderer
 * visits, renderForBone checks whether that bone is mapped to a gear slot. If so, it fetches the
 * item in that slot and the item's baked model from the GeckoLib cache, then renders that model at
 * the current pose stack. It draws once with a cutout texture and again full-bright if the item
 * glows. Afterwards it requests the companion's own render type from the buffer source again.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zenvoza.wildhunt.entity.companion.VargrimEntity;
import com.zenvoza.wildhunt.item.VargrimGearItem;

import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Layers the companion's equipped gear onto a fixed set of named .geo bones:
 * each equipped slot item contributes its own baked model, drawn at the bone's
 * transform.
 */
public class CompanionGearLayer extends GeoRenderLayer<VargrimEntity> {

    /** .geo bone name → equipment slot drawn there. */
    private static final Map<String, VargrimGearItem.Slot> BONES = Map.of(
            "saddle", VargrimGearItem.Slot.SADDLE,
            "collar", VargrimGearItem.Slot.COLLAR,
            "charm", VargrimGearItem.Slot.CHARM);

    public CompanionGearLayer(GeoRenderer<VargrimEntity> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(PoseStack poseStack, VargrimEntity animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                              int packedLight, int packedOverlay) {
        // Bones not listed in BONES return here, so gear is drawn only on the saddle, collar and
        // charm bones.
        VargrimGearItem.Slot slot = BONES.get(bone.getName());
        if (slot == null) {
            return;
        }
        ItemStack stack = animatable.gear(slot);
        // An empty slot, or an item that is not gear, draws nothing.
        if (!(stack.getItem() instanceof VargrimGearItem gear)) {
            return;
        }
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(gear.modelPath());
        // If no baked model is cached under the gear's path, the bone is skipped instead of
        // failing.
        if (model == null) {
            return;
        }
        RenderType gearCutout = RenderType.entityCutoutNoCull(gear.texturePath());
        VertexConsumer gearBuffer = bufferSource.getBuffer(gearCutout);
        for (GeoBone top : model.topLevelBones()) {
            // Each top-level bone of the gear model is drawn recursively with the companion's
            // current pose stack, so the gear sits at this bone's transform. A colour of -1 sets
            // every ARGB bit, which means opaque white with no tint.
            renderer.renderRecursively(poseStack, animatable, top, gearCutout, bufferSource, gearBuffer,
                    true, partialTick, packedLight, packedOverlay, -1);
        }
        if (gear.glow()) {
            // Full-bright pass for the gear's emissive texture.
            RenderType gearGlow = RenderType.entityTranslucentEmissive(gear.glowPath());
            VertexConsumer glowBuffer = bufferSource.getBuffer(gearGlow);
            for (GeoBone top : model.topLevelBones()) {
                renderer.renderRecursively(poseStack, animatable, top, gearGlow, bufferSource, glowBuffer,
                        true, partialTick, LightTexture.FULL_BRIGHT, packedOverlay, -1);
            }
        }
        // Restore the companion's buffer for the next layer.
        bufferSource.getBuffer(renderType);
    }
}
