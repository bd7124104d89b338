/*
 * Renders the Vargrim companion, aiming its head_track bone along the entity's look direction. It
 * clamps the look angles and scales them down while the companion carries a rider. It does not
 * call the library's setCustomAnimations first.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.companion.VargrimEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class VargrimGeoModel extends DefaultedEntityGeoModel<VargrimEntity> {

    public VargrimGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "vargrim"), false);
    }

    @Override
    public void setCustomAnimations(VargrimEntity animatable, long instanceId,
                                    AnimationState<VargrimEntity> animationState) {
        GeoBone head = this.getAnimationProcessor().getBone("head_track");
        // If the model has no head_track bone, the method returns without changing anything.
        if (head == null) return;

        EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);

        // Head follows the look direction less while ridden.
        float scale = animatable.isVehicle() ? 0.35F : 1.0F;
        // Example: a netHeadYaw of 80 clamps to 55 degrees; while ridden that becomes 19.25
        // degrees, about 0.336 rad. Yaw here is not wrapped before clamping.
        float yaw = Mth.clamp(data.netHeadYaw(), -55.0F, 55.0F) * scale;
        float pitch = Mth.clamp(data.headPitch(), -35.0F, 35.0F) * scale;

        head.setRotX(pitch * Mth.DEG_TO_RAD);
        head.setRotY(yaw * Mth.DEG_TO_RAD);
    }
}
