/*
 * Draws the hunter through its GeckoLib model and attaches the held weapon to the arm bones
 * through an item layer. The layer's first lambda decides which stack each bone carries. The
 * main-hand item goes on the right arm, and it also goes on the left arm when it is dual blades,
 * so both blades show. The overridden draw step rotates and offsets that stack in the bone's
 * space, then hands it to the vanilla item renderer.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.client.geo.HunterGeoModel;
import com.zenvoza.wildhunt.entity.npc.HunterNpcEntity;
import com.zenvoza.wildhunt.item.DualBladesItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class HunterRenderer extends GeoEntityRenderer<HunterNpcEntity> {
    public HunterRenderer(EntityRendererProvider.Context context) {
        super(context, new HunterGeoModel());
        this.shadowRadius = 0.45f;
        addRenderLayer(new BlockAndItemGeoLayer<>(this,
                (bone, animatable) -> {
                    // Both arms read the same main-hand stack, so dual blades draw one stack twice
                    // rather than needing an off-hand item.
                    ItemStack main = animatable.getMainHandItem();
                    if ("arm_r".equals(bone.getName())) return main;
                    if ("arm_l".equals(bone.getName()) && main.getItem() instanceof DualBladesItem) return main;
                    // Any other bone carries nothing, and the second lambda attaches no block to
                    // any bone.
                    return ItemStack.EMPTY;
                },
                (bone, animatable) -> null
        ) {
            // Called per bone with whatever the selector returned, after GeckoLib has moved the
            // pose stack into that bone's space.
            @Override
            protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
                                              HunterNpcEntity animatable, MultiBufferSource bufferSource,
                                              float partialTick, int packedLight, int packedOverlay) {
                // Bones that were given EMPTY draw nothing.
                if (stack.isEmpty()) return;
                boolean left = "arm_l".equals(bone.getName());

                poseStack.pushPose();
                // The two rotations turn the bone's frame so the item lies along the arm as a held
                // item would.
                poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
                poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));

                // The sideways offset is mirrored in x, so each blade sits on the outside of its
                // own arm.
                poseStack.translate(left ? 0.0625D : -0.0625D, 0.125D, -0.625D);

                Minecraft.getInstance().getItemRenderer().renderStatic(
                        stack,
                        left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                        packedLight,
                        packedOverlay,
                        poseStack,
                        bufferSource,
                        animatable.level(),
                        0
                );
                // The pop matches the push above, so these transforms do not carry into later
                // bones.
                poseStack.popPose();
            }
        });
    }
}
