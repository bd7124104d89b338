// Stand-in for Minecraft 1.21.1: ArmorStandRenderer, the stock armor-stand renderer (a biped model with the worn-armor layer).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;

public class ArmorStandRenderer extends LivingEntityRenderer<ArmorStand, HumanoidModel<ArmorStand>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/armorstand/wood.png");

    public ArmorStandRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(LayerDefinition.create(
                HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64).bakeRoot()), 0.0F);
        // Only the worn-armor layer is added; the game's renderer also adds held-item, elytra and
        // head layers.
        addLayer(new HumanoidArmorLayer<>(this));
    }

    @Override
    public ResourceLocation getTextureLocation(ArmorStand entity) {
        return TEXTURE;
    }
}
