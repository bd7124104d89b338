// Stand-in for Minecraft 1.21.1: HumanoidArmorLayer, the worn armor pass of a biped: each armor piece in its slot is drawn with its GeckoLib armor renderer when the item has one (vanilla armor models need textures, which are not loaded: nothing is drawn for them).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD};

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) continue;
            HumanoidModel<?> model = GeoRenderProvider.of(stack.getItem()).getGeoArmorRenderer(entity, stack, slot,
                    getParentModel());
            if (!(model instanceof GeoArmorRenderer<?> geo)) continue;
            geo.prepForRender(entity, stack, slot, getParentModel());
            // No buffer: the GeckoLib pass takes the one of its own render type.
            geo.renderToBuffer(pose, null, packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
    }
}
