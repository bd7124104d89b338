/*
 * Renders the Vorrath boss, using a charged texture while it is vigorous. setCustomAnimations
 * eases a per-entity tracking weight and scales the clamped look angles by it. It then hides the
 * bones of broken tail, crest and chain parts. Finally it writes the head_track and tail_track
 * rotations after the library's own pass, so flinch twitches sit on top of the look pose.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.boss.vorrath.VorrathEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class VorrathGeoModel extends DefaultedEntityGeoModel<VorrathEntity> {

    /**
     * Selected only while isVigorous is true.
     */
    private static final ResourceLocation TEXTURE_CHARGED =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/vorrath_charged.png");

    private static final float MAX_YAW = 40.0F;
    private static final float MAX_PITCH = 25.0F;

    private float trackWeight = 1.0F;
    // Eased weight kept per entity, each starting at trackWeight.
    private final Map<VorrathEntity, float[]> trackWeights = new WeakHashMap<>();

    public VorrathGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "vorrath"), false);
    }

    @Override
    public ResourceLocation getTextureResource(VorrathEntity animatable) {
        return animatable.isVigorous() ? TEXTURE_CHARGED : super.getTextureResource(animatable);
    }

    @Override
    public void setCustomAnimations(VorrathEntity animatable, long instanceId, AnimationState<VorrathEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        float pt = animationState.getPartialTick();

        // Head tracking eases in while idle and out during attacks or incapacitation.
        boolean idle = animatable.getAttackState() == 0
                && !animatable.isIncapacitated();
        float[] weight = trackWeights.computeIfAbsent(animatable, e -> new float[] {this.trackWeight});
        // Moves 8% toward 1 when idle or 0 otherwise on every call, with no per-frame guard. From
        // 1.0 during an attack it goes to 0.92, then about 0.846.
        weight[0] += ((idle ? 1.0F : 0.0F) - weight[0]) * 0.08F;
        float trackWeight = weight[0];

        float yaw = 0.0F;
        float pitch = 0.0F;
        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without model data, or with the weight under 0.01, the head keeps only the flinch layer.
        // Example: a yaw of 60 clamps to 40 degrees, about 0.698 rad.
        if (modelData != null && trackWeight > 0.01F) {
            yaw = Mth.clamp(Mth.wrapDegrees(modelData.netHeadYaw()), -MAX_YAW, MAX_YAW)
                    * Mth.DEG_TO_RAD * trackWeight;
            pitch = Mth.clamp(modelData.headPitch(), -MAX_PITCH, MAX_PITCH)
                    * Mth.DEG_TO_RAD * trackWeight;
        }

        hide("tail3", animatable.isTailBroken());
        hide("crest", animatable.isCrestBroken());
        // True selects the right chain bone and false the left.
        hide("chain_r_6", animatable.isChainBroken(true));
        hide("chain_l_6", animatable.isChainBroken(false));

        // Secondary flinch reaction over the base look-at pose.
        float t = animatable.tickCount + pt;
        float head = animatable.getHeadFlinch(pt);
        float headRecoil = head * head;
        // A flinch of 0.5 squares to 0.25, so the twitch peaks at 0.18 * 0.25 = 0.045 rad.
        float headTwitch = Mth.sin(t * 2.8F) * 0.18F * headRecoil;
        float yawLayer = yaw;
        float pitchLayer = pitch;
        getBone("head_track").ifPresent(b -> {
            b.setRotX(pitchLayer + headRecoil * 0.08F);
            b.setRotY(yawLayer + headTwitch);
            b.setRotZ(headTwitch * 0.5F);
        });

        float tail = animatable.getTailFlinch(pt);
        float tailRecoil = tail * tail;
        // The tail swings up to 0.25 rad at full flinch; X and Z are reset to 0 each call.
        float tailTwitch = Mth.sin(t * 2.4F) * 0.25F * tailRecoil;
        getBone("tail_track").ifPresent(b -> {
            b.setRotX(0.0F);
            b.setRotY(tailTwitch);
            b.setRotZ(0.0F);
        });
    }

    /**
     * Hides or shows a bone together with its children, and is skipped when no bone has that name.
     */
    private void hide(String boneName, boolean hidden) {
        getBone(boneName).ifPresent(b -> {
            b.setHidden(hidden);
            b.setChildrenHidden(hidden);
        });
    }
}
