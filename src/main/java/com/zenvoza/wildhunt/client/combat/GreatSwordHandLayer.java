package com.zenvoza.wildhunt.client.combat;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zenvoza.wildhunt.client.ClientWeaponState;
import com.zenvoza.wildhunt.item.GreatSwordItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the held great sword on players, positioned by the shared
 * {@link GreatSwordAnimator}.
 */
public class GreatSwordHandLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public GreatSwordHandLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Pitch (deg) of the blade axis after the item's third-person display
     * rotation, so the layer can compensate for where the blade points inside
     * the hand.
     */
    private static float displayBladePitch(Minecraft mc, AbstractClientPlayer player,
                                           ItemStack stack, boolean left) {
        // Resolves the stack's model with seed 0 so the display rotation read here matches the
        // model renderItem draws.
        BakedModel model = mc.getItemRenderer().getModel(stack, player.level(), player, 0);
        ItemTransform t = model.getTransforms().getTransform(left
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        Vector3f rot = t.rotation; // degrees per axis
        // Rotate the model's blade axis (+Y) by the display rotation.
        Vector3f d = new Vector3f(0f, 1f, 0f).rotate(
                new Quaternionf().rotationXYZ(
                        rot.x * ((float) Math.PI / 180f),
                        rot.y * ((float) Math.PI / 180f),
                        rot.z * ((float) Math.PI / 180f)));
        // Example: with no display rotation the blade axis stays (0, 1, 0), so this returns
        // atan2(-1, 0) = -90 degrees.
        return (float) Math.toDegrees(Math.atan2(-d.y, d.z));
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack sword = player.getMainHandItem();
        // Only a great sword in the main hand is drawn, and invisible players get nothing.
        if (!(sword.getItem() instanceof GreatSwordItem) || player.isInvisible()) return;

        Minecraft mc = Minecraft.getInstance();
        HumanoidArm arm = player.getMainArm();
        boolean left = arm == HumanoidArm.LEFT;
        // Mirrors the X offset into the fist and the roll for left-handed players.
        float side = left ? -1f : 1f;

        float[] blade = GreatSwordAnimator.bladeAbsolute(
                ClientWeaponState.get(player.getId()), partialTick, ageInTicks);

        // The arm is posed by the model; the blade is composed against the actual
        // arm angle so it stays attached. Arm forward pitch = -model pitch.
        float armForwardDeg = -(left ? getParentModel().leftArm : getParentModel().rightArm).xRot
                * (180f / (float) Math.PI);
        // Blade pitch relative to the hand: the animator's absolute pitch minus the
        // arm pitch and the item's own display pitch.
        float displayPitch = displayBladePitch(mc, player, sword, left);
        // renderItem applies the display rotation again, which is why its pitch is taken out here.
        float pitch =  blade[0] - armForwardDeg - displayPitch;
        float roll  = blade[1];

        // Push and pop keep the hand and blade transforms out of later layers.
        pose.pushPose();
        getParentModel().translateToHand(arm, pose);

        // Align the item with the arm, then offset it into the fist.
        pose.mulPose(Axis.XP.rotationDegrees(-90f));
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        pose.translate(side / 16f, 0.125f, -0.625f);

        // Roll goes on before pitch, so the pitch turns about the already-rolled X axis.
        pose.mulPose(Axis.ZP.rotationDegrees(-side * roll));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));

        mc.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(
                player, sword,
                left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                     : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                left, pose, buffer, packedLight);
        pose.popPose();
    }
}
