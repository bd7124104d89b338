/*
 * Renders the Skarn boss, with a fulgur form that swaps both texture and geometry, and a charged
 * texture otherwise. setCustomAnimations eases a per-entity tracking weight and scales the clamped
 * look angles by it. It then hides the broken tail and horns and writes head and tail flinch
 * twitches over the look pose after the library's own pass.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.boss.skarn.SkarnEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class SkarnGeoModel extends DefaultedEntityGeoModel<SkarnEntity> {

    private static final ResourceLocation TEXTURE_CHARGED =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/skarn_charged.png");
    /**
     * The fulgur form is checked first, so it wins over the charged texture when both are set.
     */
    private static final ResourceLocation TEXTURE_FULGUR =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/skarn_fulgur.png");
    private static final ResourceLocation MODEL_FULGUR =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "geo/entity/skarn_fulgur.geo.json");

    private static final float MAX_YAW = 40.0F;
    private static final float MAX_PITCH = 25.0F;

    private float trackWeight = 1.0F;

    // Per-entity easing weight and the frame time it was last advanced at.
    private final Map<SkarnEntity, float[]> trackStates = new WeakHashMap<>();

    public SkarnGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "skarn"), false);
    }

    @Override
    public ResourceLocation getTextureResource(SkarnEntity animatable) {
        if (animatable.isFulgur()) return TEXTURE_FULGUR;
        return animatable.isCharged() ? TEXTURE_CHARGED : super.getTextureResource(animatable);
    }

    @Override
    public ResourceLocation getModelResource(SkarnEntity animatable) {
        return animatable.isFulgur() ? MODEL_FULGUR : super.getModelResource(animatable);
    }

    @Override
    public void setCustomAnimations(SkarnEntity animatable, long instanceId, AnimationState<SkarnEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        float pt = animationState.getPartialTick();

        // Head tracking eases in while idle and out during attacks or incapacitation.
        boolean idle = animatable.getAttackState() == 0
                && !animatable.isIncapacitated();
        // Slot 0 holds the weight and slot 1 the frame time of the last easing. The NaN start
        // never equals a frame time, so the first call always eases.
        float[] track = trackStates.computeIfAbsent(animatable, k -> new float[] {this.trackWeight, Float.NaN});
        float frame = animatable.tickCount + pt;
        // This guard eases only once per distinct tickCount + partialTick, so repeat calls in the
        // same frame leave the weight unchanged. At 8% per frame the weight falls from 1.0 to
        // 0.92, then to about 0.846 while not idle.
        if (track[1] != frame) {
            track[0] += ((idle ? 1.0F : 0.0F) - track[0]) * 0.08F;
            track[1] = frame;
        }
        float trackWeight = track[0];

        float yaw = 0.0F;
        float pitch = 0.0F;
        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Example: a headPitch of 40 clamps to 25 degrees, about 0.436 rad, and at weight 0.92
        // gives about 0.401 rad.
        if (modelData != null && trackWeight > 0.01F) {
            yaw = Mth.clamp(Mth.wrapDegrees(modelData.netHeadYaw()), -MAX_YAW, MAX_YAW)
                    * Mth.DEG_TO_RAD * trackWeight;
            pitch = Mth.clamp(modelData.headPitch(), -MAX_PITCH, MAX_PITCH)
                    * Mth.DEG_TO_RAD * trackWeight;
        }

        // Only each bone's own hidden flag is set here; nothing calls setChildrenHidden, unlike
        // the other boss models.
        getBone("tail3").ifPresent(b -> b.setHidden(animatable.isTailBroken()));
        getBone("horns").ifPresent(b -> b.setHidden(animatable.isHornBroken()));

        // Secondary flinch reaction over the base look-at pose.
        float t = animatable.tickCount + pt;
        float head = animatable.getHeadFlinch(pt);
        // Squaring means a flinch of 0.5 gives a recoil of 0.25, so the head twitch peaks at 0.045
        // rad.
        float headRecoil = head * head;
        float headTwitch = Mth.sin(t * 2.8F) * 0.18F * headRecoil;
        // These copies are needed because the lambda can capture only effectively final locals.
        float yawLayer = yaw;
        float pitchLayer = pitch;
        getBone("head_track").ifPresent(b -> {
            b.setRotX(pitchLayer + headRecoil * 0.08F);
            b.setRotY(yawLayer + headTwitch);
            b.setRotZ(headTwitch * 0.5F);
        });

        float tail = animatable.getTailFlinch(pt);
        float tailRecoil = tail * tail;
        float tailTwitch = Mth.sin(t * 2.4F) * 0.25F * tailRecoil;
        getBone("tail_track").ifPresent(b -> {
            b.setRotX(0.0F);
            b.setRotY(tailTwitch);
            b.setRotZ(0.0F);
        });
    }
}
