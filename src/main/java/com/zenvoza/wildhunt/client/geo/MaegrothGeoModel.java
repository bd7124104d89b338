/*
 * Renders the Maegroth boss, switching to an enraged texture while the entity reports it. After
 * the library's own animation pass, setCustomAnimations eases a per-entity tracking weight and
 * scales the clamped look angles by it. It then hides the bones of broken parts and writes the
 * head_track and tail_track rotations last, overwriting whatever those bones held.
 */
package com.zenvoza.wildhunt.client.geo;

import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class MaegrothGeoModel extends DefaultedEntityGeoModel<MaegrothEntity> {

    private static final ResourceLocation TEXTURE_ENRAGED =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "textures/entity/maegroth_enraged.png");

    /**
     * Tracking limits in degrees; look angles beyond them are clamped before they are converted to
     * radians.
     */
    private static final float MAX_YAW = 35.0F;
    private static final float MAX_PITCH = 20.0F;

    /** The weight each entity's easing starts from. */
    private float trackWeight = 1.0F;
    // Eased weight kept per entity, so it carries across frames without being shared.
    private final Map<MaegrothEntity, float[]> trackWeights = new WeakHashMap<>();

    public MaegrothGeoModel() {
        super(ResourceLocation.fromNamespaceAndPath("wildhunt", "maegroth"), false);
    }

    @Override
    public ResourceLocation getTextureResource(MaegrothEntity animatable) {
        return animatable.isEnraged() ? TEXTURE_ENRAGED : super.getTextureResource(animatable);
    }

    @Override
    public void setCustomAnimations(MaegrothEntity animatable, long instanceId, AnimationState<MaegrothEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        float pt = animationState.getPartialTick();

        // Head tracking eases in while idle and out during attacks or incapacitation.
        boolean idle = animatable.getAttackState() == 0
                && !animatable.isIncapacitated();
        // Each call moves the weight 6% of the way toward 1 when idle or 0 otherwise. From 1.0
        // while attacking it goes to 0.94, then about 0.884, so the head drifts back to neutral
        // instead of snapping.
        float[] weight = trackWeights.computeIfAbsent(animatable, e -> new float[] {this.trackWeight});
        weight[0] += ((idle ? 1.0F : 0.0F) - weight[0]) * 0.06F;
        float trackWeight = weight[0];

        float yaw = 0.0F;
        float pitch = 0.0F;
        EntityModelData modelData = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // Without model data, or with the weight under 0.01, yaw and pitch stay 0 and only the
        // flinch layer moves the head. Example: a netHeadYaw of 50 clamps to 35 degrees, about
        // 0.611 rad, and at weight 0.5 gives about 0.305 rad.
        if (modelData != null && trackWeight > 0.01F) {
            yaw = Mth.clamp(Mth.wrapDegrees(modelData.netHeadYaw()), -MAX_YAW, MAX_YAW)
                    * Mth.DEG_TO_RAD * trackWeight;
            pitch = Mth.clamp(modelData.headPitch(), -MAX_PITCH, MAX_PITCH)
                    * Mth.DEG_TO_RAD * trackWeight;
        }

        // Part indices 0 to 10 map to bones here, and index 3 covers both cage bones.
        hide("crown", animatable.isPartBroken(0));
        hide("horn_r", animatable.isPartBroken(1));
        hide("horn_l", animatable.isPartBroken(2));
        boolean cage = animatable.isPartBroken(3);
        hide("cage_r", cage);
        hide("cage_l", cage);
        hide("wing_r_hand", animatable.isPartBroken(4));
        hide("wing_l_hand", animatable.isPartBroken(5));
        hide("claw_r", animatable.isPartBroken(6));
        hide("claw_l", animatable.isPartBroken(7));
        hide("tail_club", animatable.isPartBroken(8));
        hide("dorsal_a", animatable.isPartBroken(9));
        hide("dorsal_b", animatable.isPartBroken(10));

        // Flinch twitch on head and tail, layered over the look-at pose.
        float t = animatable.tickCount + pt;
        float head = animatable.getHeadFlinch(pt);
        // Squaring fades weak flinches quickly: a flinch of 0.5 gives a recoil of 0.25, so the
        // head twitch peaks at 0.14 * 0.25 = 0.035 rad.
        float headRecoil = head * head;
        float headTwitch = Mth.sin(t * 2.6F) * 0.14F * headRecoil;
        // These copies exist because yaw and pitch are reassigned, and the lambda can capture only
        // effectively final locals.
        float yawLayer = yaw;
        float pitchLayer = pitch;
        getBone("head_track").ifPresent(b -> {
            b.setRotX(pitchLayer + headRecoil * 0.06F);
            b.setRotY(yawLayer + headTwitch);
            b.setRotZ(headTwitch * 0.5F);
        });

        float tail = animatable.getTailFlinch(pt);
        float tailRecoil = tail * tail;
        float tailTwitch = Mth.sin(t * 2.2F) * 0.20F * tailRecoil;
        getBone("tail_track").ifPresent(b -> {
            // Only Y carries the tail twitch; X and Z are reset to 0 on every call.
            b.setRotX(0.0F);
            b.setRotY(tailTwitch);
            b.setRotZ(0.0F);
        });
    }

    /**
     * Sets both the bone's hidden flag and its children's, and does nothing if no bone has that
     * name.
     */
    private void hide(String boneName, boolean hidden) {
        getBone(boneName).ifPresent(b -> {
            b.setHidden(hidden);
            b.setChildrenHidden(hidden);
        });
    }
}
