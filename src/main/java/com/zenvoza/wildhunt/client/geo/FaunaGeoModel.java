package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.fauna.FaunaEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Geo model for all fauna. Resolves the per-species model by rig id and turns
 * the {@code head_track} bone toward the look direction. Species whose rig
 * omits {@code head_track} simply don't track.
 */
public class FaunaGeoModel<T extends FaunaEntity> extends DefaultedEntityGeoModel<T> {

    public FaunaGeoModel(String rig) {
        // false disables the parent's head turning; setCustomAnimations turns head_track itself.
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", rig), false);
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {
        // Null for rigs without head_track, which then skip the whole method.
        GeoBone head = getAnimationProcessor().getBone("head_track");
        if (head == null) return;

        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Limits in degrees, converted to radians below.
        float yaw   = Mth.clamp(data.netHeadYaw(), -50f, 50f);
        float pitch = Mth.clamp(data.headPitch(), -35f, 35f);
        // Head tracking is damped while grazing.
        float scale = animatable.isGrazing() ? 0.3f : 1f;
        // Sets rather than adds. Example: yaw clamped to 50° while grazing becomes 15°, about 0.26
        // rad.
        head.setRotX(pitch * Mth.DEG_TO_RAD * scale);
        head.setRotY(yaw * Mth.DEG_TO_RAD * scale);
    }
}
