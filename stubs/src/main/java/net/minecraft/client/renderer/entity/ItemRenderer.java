// Stand-in for Minecraft 1.21.1: ItemRenderer, resolves an item's model (no model assets ship, so no display transforms) and hands items with a custom renderer (GeckoLib items) to it; plain items draw nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class ItemRenderer {
    private static final BakedModel MISSING = () -> ItemTransforms.NO_TRANSFORMS;

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return MISSING;
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay,
                             PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        BlockEntityWithoutLevelRenderer custom = GeoRenderProvider.of(stack.getItem()).getGeoItemRenderer();
        if (custom == null) return;
        pose.pushPose();
        pose.translate(-0.5F, -0.5F, -0.5F);
        custom.renderByItem(stack, context, pose, buffers, packedLight, packedOverlay);
        pose.popPose();
    }
}
