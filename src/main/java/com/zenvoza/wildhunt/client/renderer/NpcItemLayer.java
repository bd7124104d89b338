/*
 * Adds the item in a guild NPC's main hand to its GeckoLib model, drawn on the bone named arm_r;
 * no bone is given a block.
 */
package com.zenvoza.wildhunt.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.entity.npc.GuildNpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

/** A guild NPC's main-hand item (what presentItem hands over) held in the right hand. */
public class NpcItemLayer<T extends GuildNpcEntity> extends BlockAndItemGeoLayer<T> {

    public NpcItemLayer(GeoRenderer<T> renderer) {
        // The item function returns the main-hand stack only for arm_r and EMPTY for every other
        // bone. The block function returns null for all of them.
        super(renderer, (bone, npc) -> "arm_r".equals(bone.getName()) ? npc.getMainHandItem() : ItemStack.EMPTY,
                (bone, npc) -> null);
    }

    @Override
    protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack, T animatable,
                                      MultiBufferSource bufferSource, float partialTick, int packedLight, int packedOverlay) {
        // Returns before touching the pose stack for the bones given EMPTY and for NPCs with empty
        // hands.
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        // Bone space into the held-item orientation, as for the hired hunters.
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f));
        // Small offsets of a sixteenth, an eighth and five eighths of a block move the item from
        // the bone's pivot into the fist. The push and pop keep this offset from carrying over to
        // later bones.
        poseStack.translate(-0.0625D, 0.125D, -0.625D);
        Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                packedLight, packedOverlay, poseStack, bufferSource, animatable.level(), 0);
        poseStack.popPose();
    }
}
